/*
 * Callback contract with one no-argument method, gotItClicked, for implementers to handle.
 */
package brileno.forzadata.com.brileno_patient.view.showtips;

public interface ShowTipsViewInterface {
    void gotItClicked();
}
