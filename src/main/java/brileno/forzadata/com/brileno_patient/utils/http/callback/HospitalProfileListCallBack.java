/*
 * Sets List of HospitalProfile as the entity type, so onParse reads data as an array of hospital
 * profiles.
 */
package brileno.forzadata.com.brileno_patient.utils.http.callback;

import brileno.forzadata.com.brileno_patient.domain.HospitalProfile;
import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;
import java.util.List;

public abstract class HospitalProfileListCallBack extends HttpCallBack<List<HospitalProfile>> {
}
