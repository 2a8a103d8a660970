/*
 * Serializable bean reused for two response shapes, so in any instance only some fields are
 * filled; the rest stay null or 0.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One class for both shapes: a hospital record detail {type, opDesc, pictures} and a health
 * profile category {name, opDesc, values}.
 */
public class Detail implements Serializable {
    /**
     * type belongs to the record-detail shape; in a profile category it stays 0.
     */
    private int type;
    private String name;
    private String opDesc;
    /**
     * pictures and values stay null when the shape lacks them, so check for null before iterating.
     */
    private List<Picture> pictures;
    private List<Value> values;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpDesc() {
        return opDesc;
    }

    public void setOpDesc(String opDesc) {
        this.opDesc = opDesc;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    public List<Value> getValues() {
        return values;
    }

    public void setValues(List<Value> values) {
        this.values = values;
    }
}
