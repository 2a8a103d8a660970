/*
 * Names List<SearchDoctorResult> as the entity type, so onParse reads successful data into a list
 * of SearchDoctorResult.
 */
package brileno.forzadata.com.brileno_patient.utils.http.callback;

import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.SearchDoctorResult;
import java.util.List;

public abstract class SearchDoctorListCallBack extends HttpCallBack<List<SearchDoctorResult>> {
}
