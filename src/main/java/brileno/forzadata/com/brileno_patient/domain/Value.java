/*
 * Serializable pair of a name and an isCheck flag, read through getIsCheck and written through
 * setIsCheck. A new Value starts unchecked.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;

public class Value implements Serializable {
    private String name;
    private boolean isCheck;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
