/*
 * Holds one service order as a plain bean: id and timestamps, a numeric and a text status, service
 * name, price, patient phone, location, three ratings, and two Doctor references. Which reference
 * is filled depends on the response the object came from. Nothing here checks any value; unset
 * numbers stay 0 and unset references stay null.
 */
package brileno.forzadata.com.brileno_patient.domain;

/**
 * The order lists send doctor {photo, name}; the order detail sends doctorDetail {name, job}.
 */
public class Deal {
    private long id;
    /**
     * Both timestamps are raw longs; no unit or conversion is applied in this class.
     */
    private long createdTs;
    private long appointmentTs;
    /**
     * statusInt and status are independent fields; setting one leaves the other unchanged.
     */
    private int statusInt;
    private String status;
    private String serviceName;
    /**
     * Kept as a double, so an amount like 99.5 survives; formatting is left to whoever displays
     * it.
     */
    private double price;
    private String patientPhone;
    private String location;
    /**
     * Unset ratings stay 0, so a 0 cannot be told apart from no rating.
     */
    private int rateDoctor;
    private int rateEnvironment;
    private int rateBrileno;
    /**
     * Per the class comment, list responses fill doctor and the detail response fills
     * doctorDetail. Code reading a Deal must check which one is non-null.
     */
    private Doctor doctor;
    private Doctor doctorDetail;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreatedTs() {
        return createdTs;
    }

    public void setCreatedTs(long createdTs) {
        this.createdTs = createdTs;
    }

    public long getAppointmentTs() {
        return appointmentTs;
    }

    public void setAppointmentTs(long appointmentTs) {
        this.appointmentTs = appointmentTs;
    }

    public int getStatusInt() {
        return statusInt;
    }

    public void setStatusInt(int statusInt) {
        this.statusInt = statusInt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getRateDoctor() {
        return rateDoctor;
    }

    public void setRateDoctor(int rateDoctor) {
        this.rateDoctor = rateDoctor;
    }

    public int getRateEnvironment() {
        return rateEnvironment;
    }

    public void setRateEnvironment(int rateEnvironment) {
        this.rateEnvironment = rateEnvironment;
    }

    public int getRateBrileno() {
        return rateBrileno;
    }

    public void setRateBrileno(int rateBrileno) {
        this.rateBrileno = rateBrileno;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public Doctor getDoctorDetail() {
        return doctorDetail;
    }

    public void setDoctorDetail(Doctor doctorDetail) {
        this.doctorDetail = doctorDetail;
    }
}
