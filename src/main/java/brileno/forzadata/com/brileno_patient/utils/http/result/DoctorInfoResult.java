/*
 * Serializable bean pairing one Doctor with a list of Services. Java serialization of an instance
 * succeeds only if Doctor, Services and the list implementation are serializable as well, since
 * both fields are written out.
 */
package brileno.forzadata.com.brileno_patient.utils.http.result;

import brileno.forzadata.com.brileno_patient.domain.Doctor;
import brileno.forzadata.com.brileno_patient.domain.Services;

import java.io.Serializable;
import java.util.List;

public class DoctorInfoResult implements Serializable {
    private Doctor doctor;
    private List<Services> services;

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public List<Services> getServices() {
        return services;
    }

    public void setServices(List<Services> services) {
        this.services = services;
    }
}
