package brileno.forzadata.com.brileno_patient.utils.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.kymjs.kjframe.ui.ViewInject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the server envelope {"success": true|false, "message": "...", "data": <entity>}. On
 * success, data is read into the entity type that the typed subclass names (XCallBack extends
 * HttpCallBack<Entity>); Void gives null. Every answer closes the progress dialog that ViewInject
 * showed last, whether or not the screen kept it in Constant.PROGRESS_DIALOG.
 */
public abstract class HttpCallBack<T> {

    public abstract void onSuccess(T entity);

    public abstract void onFailed(String message);

    public void onParse(String body) {
        ViewInject.dismissProgressDialog();
        JSONObject json = JSON.parseObject(body);
        if (!json.getBooleanValue("success")) {
            onFailed(json.getString("message"));
            return;
        }
        Type type = entityType();
        T entity = null;
        if (type != Void.class) entity = json.getObject("data", type);
        onSuccess(entity);
    }

    /**
     * The body was not JSON.
     */
    public void onError(String msg) {
        ViewInject.dismissProgressDialog();
        onFailed(msg);
    }

    private Type entityType() {
        Class<?> c = getClass();
        while (true) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == HttpCallBack.class) {
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
            c = c.getSuperclass();
        }
    }
}
