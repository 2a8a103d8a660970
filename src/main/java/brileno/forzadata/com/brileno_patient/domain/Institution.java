/*
 * Bean for a community institution: id, name, remark, three picture URLs and the Kindergarton
 * entries under it. It is not Serializable, so it cannot go into an Intent extra as a Serializable
 * as it stands.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.util.List;

public class Institution {
    private long id;
    private String name;
    private String remark;
    /**
     * pic1 is the image InstitutionAdapter loads for list rows. pic2 and pic3 are separate fields,
     * not a list, so a fourth picture needs a new field.
     */
    private String pic1;
    private String pic2;
    private String pic3;
    /**
     * Stays null when the response omits it.
     */
    private List<Kindergarton> kindergartons;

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPic1() {
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    public List<Kindergarton> getKindergartons() {
        return kindergartons;
    }

    public void setKindergartons(List<Kindergarton> kindergartons) {
        this.kindergartons = kindergartons;
    }
}
