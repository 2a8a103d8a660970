/*
 * Sets List of CustomPicture as the entity type, so onParse reads data as an array of pictures.
 */
package brileno.forzadata.com.brileno_patient.utils.http.callback;

import brileno.forzadata.com.brileno_patient.domain.CustomPicture;
import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;
import java.util.List;

public abstract class CustomPictureCallBack extends HttpCallBack<List<CustomPicture>> {
}
