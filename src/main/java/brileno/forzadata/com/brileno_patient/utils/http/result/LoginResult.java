/*
 * Bean holding two strings, X_AUTH_TOKEN and accid, both null until set.
 */
package brileno.forzadata.com.brileno_patient.utils.http.result;

public class LoginResult {
    /**
     * The field keeps its upper-case, underscored name, so its accessors are getX_AUTH_TOKEN and
     * setX_AUTH_TOKEN.
     */
    private String X_AUTH_TOKEN;
    private String accid;

    public String getX_AUTH_TOKEN() {
        return X_AUTH_TOKEN;
    }

    public void setX_AUTH_TOKEN(String X_AUTH_TOKEN) {
        this.X_AUTH_TOKEN = X_AUTH_TOKEN;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }
}
