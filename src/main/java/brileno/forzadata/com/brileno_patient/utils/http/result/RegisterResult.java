/*
 * Bean holding one string, accessToken, which stays null until setAccessToken is called.
 */
package brileno.forzadata.com.brileno_patient.utils.http.result;

public class RegisterResult {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
