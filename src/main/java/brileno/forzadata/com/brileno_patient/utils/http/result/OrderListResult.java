/*
 * Bean wrapping the list of Deal objects; getDeals returns the stored list itself, null until set.
 */
package brileno.forzadata.com.brileno_patient.utils.http.result;

import brileno.forzadata.com.brileno_patient.domain.Deal;

import java.util.List;

public class OrderListResult {
    private List<Deal> deals;

    public List<Deal> getDeals() {
        return deals;
    }

    public void setDeals(List<Deal> deals) {
        this.deals = deals;
    }
}
