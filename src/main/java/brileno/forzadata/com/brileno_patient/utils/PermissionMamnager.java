package brileno.forzadata.com.brileno_patient.utils;

import java.util.Map;

import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.domain.Patient;
import brileno.forzadata.com.brileno_patient.domain.PatientInfo;

/**
 * What the logged-in user may manage, read from the session's Patient:
 * idjson holds per institution id the kindergartens the user runs ({kindergartenId: kindergartenId}),
 * classjson per kindergarten id the classes the user teaches ({classId: classId}). Without a loaded
 * PatientInfo the user may manage nothing.
 */
public class PermissionMamnager {
    private static final PermissionMamnager instance = new PermissionMamnager();

    public static PermissionMamnager getPermissionMamnager() {
        return instance;
    }

    private Patient patient() {
        PatientInfo info = SessionManager.getInstance().getPatientInfo();
        return info == null ? null : info.getPatient();
    }

    /**
     * Community orders are for staff: users who run a kindergarten or teach a class.
     */
    public boolean hasPermissionForCreateOrder() {
        Patient p = patient();
        if (p == null) return false;
        if (p.getIdjson() != null && !p.getIdjson().isEmpty()) return true;
        if (p.getClassjson() != null) {
            for (Map<String, String> classes : p.getClassjson().values()) {
                if (classes != null && !classes.isEmpty()) return true;
            }
        }
        return false;
    }

    public boolean hasPermissionForKindergarton(long kindergartonId) {
        Patient p = patient();
        if (p == null || p.getIdjson() == null) return false;
        for (Map<String, String> kindergartons : p.getIdjson().values()) {
            if (kindergartons != null && kindergartons.containsKey("" + kindergartonId)) return true;
        }
        return false;
    }

    /**
     * The kindergarten's head has every class; a teacher has the classes listed for them.
     */
    public boolean hasPermissionForClass(long kindergartonId, long classId) {
        if (hasPermissionForKindergarton(kindergartonId)) return true;
        Patient p = patient();
        if (p == null || p.getClassjson() == null) return false;
        Map<String, String> classes = p.getClassjson().get("" + kindergartonId);
        return classes != null && classes.containsKey("" + classId);
    }
}
