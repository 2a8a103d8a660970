/*
 * Pulls resultStatus and result out of the raw pay string by finding key={ and cutting up to the
 * next }; or the last }. A null input or a missing key gives null.
 */
package brileno.forzadata.com.brileno_patient.alipay.sign;

/**
 * Parses the string that PayTask.pay returns: resultStatus={9000};result={...};memo={...}.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        resultStatus = value(rawResult, "resultStatus");
        result = value(rawResult, "result");
    }

    private static String value(String raw, String key) {
        int start = raw == null ? -1 : raw.indexOf(key + "={");
        if (start < 0) return null;
        // Skips the key and the two characters ={. In resultStatus={9000};result={} the value
        // starts at 9, ends before the following };, and gives 9000. Searching for result={ does
        // not match resultStatus={, because an S follows result there.
        start += key.length() + 2;
        int end = raw.indexOf("};", start);
        // When no }; follows, as for the last field, the value ends at the final }.
        return raw.substring(start, end < 0 ? raw.lastIndexOf('}') : end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
