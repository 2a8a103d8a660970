/*
 * Sets AddHao as the entity type, so onParse reads the envelope's data as one AddHao.
 */
package brileno.forzadata.com.brileno_patient.utils.http.callback;

import brileno.forzadata.com.brileno_patient.domain.AddHao;
import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;

public abstract class AddHaoCallBack extends HttpCallBack<AddHao> {
}
