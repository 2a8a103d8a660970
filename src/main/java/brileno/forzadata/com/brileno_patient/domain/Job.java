/*
 * A doctor's job data in Serializable form, so a Doctor that holds one can be serialized; a
 * non-serializable field would make that fail. PersonDoctorAdapter copies all three strings into
 * row views.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;

/**
 * A doctor's post: title, hospital and department.
 */
public class Job implements Serializable {
    private String title;
    private String hospital;
    private String department;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }
}
