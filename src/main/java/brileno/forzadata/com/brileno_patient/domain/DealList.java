/*
 * Serializable bean holding only a phone string, so it can travel in an Intent extra or a Bundle.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;

public class DealList implements Serializable {
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
