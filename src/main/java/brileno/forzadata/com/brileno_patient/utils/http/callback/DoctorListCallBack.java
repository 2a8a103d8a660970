/*
 * Sets List of Doctor as the entity type, so onParse reads the envelope's data as an array of
 * doctors.
 */
package brileno.forzadata.com.brileno_patient.utils.http.callback;

import brileno.forzadata.com.brileno_patient.domain.Doctor;
import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;
import java.util.List;

public abstract class DoctorListCallBack extends HttpCallBack<List<Doctor>> {
}
