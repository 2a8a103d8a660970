/*
 * Sets List of Classes as the entity type, so onParse reads data as a JSON array of Classes.
 */
package brileno.forzadata.com.brileno_patient.utils.http.callback;

import brileno.forzadata.com.brileno_patient.domain.Classes;
import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;
import java.util.List;

public abstract class ClassCallBack extends HttpCallBack<List<Classes>> {
}
