/*
 * Serializable wrapper for one picture URL. It is the element type of Detail's pictures list, so a
 * Detail with pictures stays serializable.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;

public class Picture implements Serializable {
    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
