/*
 * Names SearchDoctorResult as the entity type, so onParse reads a successful answer's data into
 * one result.
 */
package brileno.forzadata.com.brileno_patient.utils.http.callback;

import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.SearchDoctorResult;

public abstract class SearchDoctorCallBack extends HttpCallBack<SearchDoctorResult> {
}
