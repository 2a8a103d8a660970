package brileno.forzadata.com.brileno_patient.domain;

/**
 * Plain bean that pairs a doctor's name with a department and a hospital, all strings. It does not
 * implement Serializable, so it cannot be put into an Intent as a Serializable extra.
 */
public class Surgeon {
    private String doctorName;
    private String department;
    private String hospital;

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }
}
