/*
 * Bean wrapping a list of Doctor objects; getDoctors returns the stored list itself, which is null
 * until setDoctors runs.
 */
package brileno.forzadata.com.brileno_patient.utils.http.result;

import brileno.forzadata.com.brileno_patient.domain.Doctor;

import java.util.List;

public class DoctorResult {
    private List<Doctor> doctors;

    public List<Doctor> getDoctors() {
        return doctors;
    }

    public void setDoctors(List<Doctor> doctors) {
        this.doctors = doctors;
    }
}
