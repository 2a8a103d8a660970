/*
 * Names List<Kid> as the entity type, so onParse reads successful data into a list of Kid.
 */
package brileno.forzadata.com.brileno_patient.utils.http.callback;

import brileno.forzadata.com.brileno_patient.domain.Kid;
import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;
import java.util.List;

public abstract class KidListCallBack extends HttpCallBack<List<Kid>> {
}
