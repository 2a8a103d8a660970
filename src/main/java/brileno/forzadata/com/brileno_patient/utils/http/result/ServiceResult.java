/*
 * Bean wrapping a list of Services, the same element type DoctorInfoResult holds next to its
 * Doctor.
 */
package brileno.forzadata.com.brileno_patient.utils.http.result;

import brileno.forzadata.com.brileno_patient.domain.Services;

import java.util.List;

public class ServiceResult {
    private List<Services> services;

    public List<Services> getServices() {
        return services;
    }

    public void setServices(List<Services> services) {
        this.services = services;
    }
}
