/*
 * Serializable health profile: a name, an age kept as a String, and Detail entries in their
 * profile-category shape (name, opDesc, values). The list stays null if it is never set.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;
import java.util.List;

public class HealthProfile implements Serializable {
    private String name;
    private String age;
    private List<Detail> details;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public List<Detail> getDetails() {
        return details;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }
}
