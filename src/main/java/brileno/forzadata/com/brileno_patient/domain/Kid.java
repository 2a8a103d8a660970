/*
 * Serializable bean for a child: two ids, name, photo URL, gender text and the parents as Patient
 * entries. ChooseKidGridViewAdapter shows only the name and photo.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;
import java.util.List;

public class Kid implements Serializable {
    /**
     * id and kidId are separate longs with no link kept between them here; callers must pick the
     * one their request expects.
     */
    private long id;
    private long kidId;
    private String name;
    private String photo;
    private String gender;
    /**
     * Patient must also be Serializable for a Kid with parents to serialize.
     */
    private List<Patient> parents;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getKidId() {
        return kidId;
    }

    public void setKidId(long kidId) {
        this.kidId = kidId;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public List<Patient> getParents() {
        return parents;
    }

    public void setParents(List<Patient> parents) {
        this.parents = parents;
    }
}
