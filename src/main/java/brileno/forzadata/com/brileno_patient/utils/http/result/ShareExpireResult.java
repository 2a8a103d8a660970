/*
 * Bean holding one int, expire, which reads 0 until setExpire is called.
 */
package brileno.forzadata.com.brileno_patient.utils.http.result;

public class ShareExpireResult {
    private int expire;

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }
}
