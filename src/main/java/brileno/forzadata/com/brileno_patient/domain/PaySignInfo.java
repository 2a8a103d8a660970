/*
 * Bean for a payment request's signing parameters: app id, merchant id, prepay id, nonce string,
 * timestamp and a sign key. No field is filled, ordered or checked here.
 */
package brileno.forzadata.com.brileno_patient.domain;

public class PaySignInfo {
    private String appId;
    private String mchId;
    private String prepayId;
    private String nonceStr;
    /**
     * The only numeric field; no unit is fixed in this class.
     */
    private long timestamp;
    /**
     * Holds signing material as a plain String; keep it out of logs and toString output.
     */
    private String signKey;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }
}
