/*
 * Names LoginResult as the entity type; LoginHelper's onSuccess receives the parsed data as a
 * LoginResult.
 */
package brileno.forzadata.com.brileno_patient.utils.http.callback;

import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.LoginResult;

public abstract class LoginCallBack extends HttpCallBack<LoginResult> {
}
