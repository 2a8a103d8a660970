/*
 * Bean for a kindergarten under an Institution: id, name, address, picture URL and phone, a
 * keeper, the healthWather list of Patient entries, and its classes. It holds no logic and is not
 * Serializable.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.util.List;

public class Kindergarton {
    private long id;
    private String name;
    private String address;
    private String pic;
    private String phone;
    /**
     * A single Patient, null when absent.
     */
    private Patient keeper;
    /**
     * If the bean is filled by field name, renaming healthWather changes the key that is read.
     */
    private List<Patient> healthWather;
    /**
     * Holds Classes entries; null when the response omits it.
     */
    private List<Classes> classes;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Patient getKeeper() {
        return keeper;
    }

    public void setKeeper(Patient keeper) {
        this.keeper = keeper;
    }

    public List<Patient> getHealthWather() {
        return healthWather;
    }

    public void setHealthWather(List<Patient> healthWather) {
        this.healthWather = healthWather;
    }

    public List<Classes> getClasses() {
        return classes;
    }

    public void setClasses(List<Classes> classes) {
        this.classes = classes;
    }
}
