/*
 * Names PatientInfo as the entity type, so onParse reads successful data into a PatientInfo.
 */
package brileno.forzadata.com.brileno_patient.utils.http.callback;

import brileno.forzadata.com.brileno_patient.domain.PatientInfo;
import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;

public abstract class PatientInfoCallBack extends HttpCallBack<PatientInfo> {
}
