/*
 * Bean carrying the pieces of one order's details: an int service type, the Deal, a Surgeon, a
 * list of OfficeDoctor and a single Doctor. Nothing in this class links the service type to which
 * of the doctor fields is filled, so a reader must check each for null. Every object field stays
 * null until its setter runs.
 */
package brileno.forzadata.com.brileno_patient.utils.http.result;

import brileno.forzadata.com.brileno_patient.domain.Deal;
import brileno.forzadata.com.brileno_patient.domain.Doctor;
import brileno.forzadata.com.brileno_patient.domain.OfficeDoctor;
import brileno.forzadata.com.brileno_patient.domain.Surgeon;

import java.util.List;

public class OrderDetailResult {
    /**
     * A primitive int, so an unset service type reads 0 rather than null.
     */
    private int serviceType;
    private Deal deal;
    private Surgeon surgeon;
    private List<OfficeDoctor> officeDoctors;
    private Doctor doctor;

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public Deal getDeal() {
        return deal;
    }

    public void setDeal(Deal deal) {
        this.deal = deal;
    }

    public Surgeon getSurgeon() {
        return surgeon;
    }

    public void setSurgeon(Surgeon surgeon) {
        this.surgeon = surgeon;
    }

    public List<OfficeDoctor> getOfficeDoctors() {
        return officeDoctors;
    }

    /**
     * Stores the caller's list reference as given; later changes to that list show through
     * getOfficeDoctors.
     */
    public void setOfficeDoctors(List<OfficeDoctor> officeDoctors) {
        this.officeDoctors = officeDoctors;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }
}
