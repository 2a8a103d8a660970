/*
 * Bean that groups a Deal with two signing objects, an AlipaySignInfo and a PaySignInfo, each with
 * a plain getter and setter. All three fields start null and nothing here requires any of them to
 * be set.
 */
package brileno.forzadata.com.brileno_patient.utils.http.result;

import brileno.forzadata.com.brileno_patient.alipay.AlipaySignInfo;
import brileno.forzadata.com.brileno_patient.domain.Deal;
import brileno.forzadata.com.brileno_patient.domain.PaySignInfo;

public class ComfirmPaymentResult {
    private Deal deal;
    /**
     * Either sign-info field may stay null while the other is set, so callers should test the one
     * they use before reading it.
     */
    private AlipaySignInfo alipaySignInfo;
    private PaySignInfo paySignInfo;

    public Deal getDeal() {
        return deal;
    }

    public void setDeal(Deal deal) {
        this.deal = deal;
    }

    public AlipaySignInfo getAlipaySignInfo() {
        return alipaySignInfo;
    }

    public void setAlipaySignInfo(AlipaySignInfo alipaySignInfo) {
        this.alipaySignInfo = alipaySignInfo;
    }

    public PaySignInfo getPaySignInfo() {
        return paySignInfo;
    }

    public void setPaySignInfo(PaySignInfo paySignInfo) {
        this.paySignInfo = paySignInfo;
    }
}
