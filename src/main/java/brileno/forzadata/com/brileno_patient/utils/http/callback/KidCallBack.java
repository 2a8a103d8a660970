/*
 * Names Kid as the entity type, so onParse reads successful data into a Kid.
 */
package brileno.forzadata.com.brileno_patient.utils.http.callback;

import brileno.forzadata.com.brileno_patient.domain.Kid;
import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;

public abstract class KidCallBack extends HttpCallBack<Kid> {
}
