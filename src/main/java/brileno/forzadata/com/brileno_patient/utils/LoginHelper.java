package brileno.forzadata.com.brileno_patient.utils;

import android.app.Activity;

import org.json.JSONObject;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.ui.ViewInject;

import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.ui.LoginActivity;
import brileno.forzadata.com.brileno_patient.utils.http.callback.LoginCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.LoginResult;

/**
 * 登录并保存登录状态
 */
public class LoginHelper {

    /**
     * @param body {id: phone, pwd, type: 1}
     * @param from 1 = LoginActivity itself, 2 = after register, 3 = after reset or activation.
     *             On success aty is finished, and LoginActivity under it too, so the screen the
     *             user came from shows again.
     */
    public static void login(final Activity aty, final JSONObject body, final int from) {
        VolleyHttp.getInstance().postJson(Constant.LOGIN, body, false, new LoginCallBack() {
            @Override
            public void onSuccess(LoginResult entity) {
                Constant.TOKEN = entity.getX_AUTH_TOKEN();
                PreferenceUtils.setToken(aty, Constant.TOKEN);
                SessionManager.getInstance().refreshPatientInfo();
                Constant.AccountId = entity.getAccid();
                PreferenceUtils.setAccid(aty, Constant.AccountId);
                PreferenceUtils.setPhone(aty, body.optString("id"));
                PreferenceUtils.setLogoutStatus(aty, false);
                YunXinUtil.login();
                if (from != 1) {
                    Activity login = KJActivityStack.create().findActivity(LoginActivity.class);
                    if (login != null) login.finish();
                }
                aty.finish();
            }

            @Override
            public void onFailed(String message) {
                ViewInject.toast(message);
            }
        });
    }
}
