/*
 * Bean holding one token string; getToken returns null until setToken runs.
 */
package brileno.forzadata.com.brileno_patient.utils.http.result;

public class YunXinResult {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
