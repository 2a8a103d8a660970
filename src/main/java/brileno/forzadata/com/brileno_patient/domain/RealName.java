/*
 * Mutable Serializable bean holding two strings, a name and an identiti value, each with a plain
 * getter and setter.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;

public class RealName implements Serializable {
    private String name;
    private String identiti;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentiti() {
        return identiti;
    }

    public void setIdentiti(String identiti) {
        this.identiti = identiti;
    }
}
