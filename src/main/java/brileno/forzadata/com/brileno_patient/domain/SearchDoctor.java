/*
 * Mutable bean for one doctor entry: a long account id, an advanced flag, and name, title,
 * hospital, department and photo strings, each with a plain getter and setter.
 */
package brileno.forzadata.com.brileno_patient.domain;

public class SearchDoctor {
    /**
     * accountId and advanced are primitives, so a new instance reads 0 and false until set; the
     * string fields start as null.
     */
    private long accountId;
    private boolean advanced;
    private String name;
    private String title;
    private String hospital;
    private String department;
    private String photo;

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    /**
     * The boolean getter uses the is-prefix bean form, while every other field uses get.
     */
    public boolean isAdvanced() {
        return advanced;
    }

    public void setAdvanced(boolean advanced) {
        this.advanced = advanced;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
