/*
 * Serializable hospital visit record read by HealthRecordAdapter. visitTime becomes the row date,
 * visitStatus picks first or follow-up visit, and hospital, department and docName fill the other
 * text. details holds Detail entries in their record shape.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;
import java.util.List;

public class HospitalProfile implements Serializable {
    private long id;
    /**
     * accId is an int, while id is a long.
     */
    private int accId;
    /**
     * Epoch milliseconds: HealthRecordAdapter passes this straight to new Date.
     */
    private long visitTime;
    /**
     * 0 is displayed as a first visit, and every other value as a follow-up.
     */
    private int visitStatus;
    private String hospital;
    private String department;
    private String docName;
    private int hospitalProfileType;
    private List<Detail> details;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAccId() {
        return accId;
    }

    public void setAccId(int accId) {
        this.accId = accId;
    }

    public long getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(long visitTime) {
        this.visitTime = visitTime;
    }

    public int getVisitStatus() {
        return visitStatus;
    }

    public void setVisitStatus(int visitStatus) {
        this.visitStatus = visitStatus;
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

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public int getHospitalProfileType() {
        return hospitalProfileType;
    }

    public void setHospitalProfileType(int hospitalProfileType) {
        this.hospitalProfileType = hospitalProfileType;
    }

    public List<Detail> getDetails() {
        return details;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }
}
