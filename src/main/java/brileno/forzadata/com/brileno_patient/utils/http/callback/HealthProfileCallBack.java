/*
 * Sets HealthProfile as the entity type, so onParse reads the envelope's data into one
 * HealthProfile.
 */
package brileno.forzadata.com.brileno_patient.utils.http.callback;

import brileno.forzadata.com.brileno_patient.domain.HealthProfile;
import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;

public abstract class HealthProfileCallBack extends HttpCallBack<HealthProfile> {
}
