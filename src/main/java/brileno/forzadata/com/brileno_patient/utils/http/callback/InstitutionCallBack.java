/*
 * Sets Institution as the entity type, so onParse reads the envelope's data into one Institution.
 */
package brileno.forzadata.com.brileno_patient.utils.http.callback;

import brileno.forzadata.com.brileno_patient.domain.Institution;
import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;

public abstract class InstitutionCallBack extends HttpCallBack<Institution> {
}
