/*
 * Sets List of Institution as the entity type, so onParse reads data as an array of institutions.
 */
package brileno.forzadata.com.brileno_patient.utils.http.callback;

import brileno.forzadata.com.brileno_patient.domain.Institution;
import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;
import java.util.List;

public abstract class InstitutionListCallBack extends HttpCallBack<List<Institution>> {
}
