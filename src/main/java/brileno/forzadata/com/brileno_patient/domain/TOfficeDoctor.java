package brileno.forzadata.com.brileno_patient.domain;

public class TOfficeDoctor {
    private String doctorName;
    private String hospital;

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }
}
