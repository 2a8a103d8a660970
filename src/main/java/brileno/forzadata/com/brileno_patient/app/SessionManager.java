/*
 * Holds the signed-in patient's session in a process-wide singleton. initialized(Context) must run
 * before any getInstance() call, or getInstance() throws. refreshPatientInfo() fetches the profile
 * over HTTP and caches it with setPatientInfo, and isNotSelf checks ids against that cached
 * profile. The patient field is a separate slot that only setPatient writes.
 */
package brileno.forzadata.com.brileno_patient.app;

import android.content.Context;

import brileno.forzadata.com.brileno_patient.domain.Patient;
import brileno.forzadata.com.brileno_patient.domain.PatientInfo;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.PatientInfoCallBack;

import org.kymjs.kjframe.ui.ViewInject;

public class SessionManager {

    private static SessionManager instance;
    Context context;

    private PatientInfo patientInfo;
    private Patient patient;



    /**
     * Never creates an instance, so a call before initialized throws a RuntimeException instead of
     * returning null.
     */
    public synchronized static SessionManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("Please call initialized(Context) to initialize SessionManager.");
        }
        return instance;
    }

    /**
     *  重置获取用户信息
     * */
    public void refreshPatientInfo() {
        VolleyHttp.getInstance().get(Constant.PATIENT_ME, new PatientInfoCallBack() {
            @Override
            public void onSuccess(PatientInfo entity) {
                // The result is stored through getInstance(), so it lands in whichever instance is
                // current when the response arrives. Until then getPatientInfo() still returns the
                // old value, or null on the first load.
                SessionManager.getInstance().setPatientInfo(entity);
            }

            @Override
            public void onFailed(String message) {
                // On failure the cached info is left as it was and only a toast shows the message.
                ViewInject.toast(message);
            }
        });
    }


    /**
     * Each call replaces the singleton, which drops any cached patientInfo and patient.
     */
    public static void initialized(Context context) {
        instance = new SessionManager(context);
    }

    private SessionManager(Context context) {
        super();
        this.context = context;
    }

    private SessionManager() {
    }


    public PatientInfo getPatientInfo() {
        return patientInfo;
    }

    public void setPatientInfo(PatientInfo patientInfo) {
        this.patientInfo = patientInfo;
    }

    /**
     * 判断给定 id 是否不是当前用户；未加载用户信息时也视为不是
     */
    public boolean isNotSelf(long id){
        // Example: with cached patient id 42, passing 42 gives false, while passing 7 gives true.
        // Passing any id before info is loaded also gives true. The int id widens to long for the
        // comparison.
        if(patientInfo==null||patientInfo.getPatient().getId() != id){
            return true;
        }
        return false;
    }



    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient p) {
        this.patient = p;
    }
}
