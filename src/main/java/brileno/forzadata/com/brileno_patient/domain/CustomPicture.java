/*
 * Plain bean that pairs a picture URL with a web URL and an information text, with no logic.
 * Unlike Picture it is not Serializable, so it cannot go into an Intent extra as a Serializable as
 * it stands.
 */
package brileno.forzadata.com.brileno_patient.domain;

public class CustomPicture {
    private String pic_url;
    private String web_url;
    private String information;

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }
}
