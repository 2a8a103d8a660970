/*
 * Serializable doctor bean: id, name, photo URL, an optional Job, a personal-doctor flag, a
 * description and schedule entries. PersonDoctorAdapter shows the name and photo and reads the Job
 * only when it is non-null.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;
import java.util.List;

public class Doctor implements Serializable {
    private long id;
    private String name;
    private String photo;
    /**
     * May be null, as when an order list sends only photo and name.
     */
    private Job job;
    /**
     * The accessors are getIsPersonal and setIsPersonal, so bean-property tools see a property
     * named isPersonal, not personal.
     */
    private boolean isPersonal;
    private String description;
    private List<Schedule> schedules;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public boolean getIsPersonal() {
        return isPersonal;
    }

    public void setIsPersonal(boolean isPersonal) {
        this.isPersonal = isPersonal;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }
}
