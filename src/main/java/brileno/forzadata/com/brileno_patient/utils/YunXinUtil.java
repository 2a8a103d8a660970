/*
 * Logs the app into the NIM SDK. login first loads the stored account and token. If the app holds
 * a backend token, it fetches a NIM token from Constant.YUNXIN through VolleyHttp with the shared
 * error handling off, saves the token with Constant.AccountId, then calls AuthService.login. On
 * success it sets the account, notifications and data cache, and posts MessageListRefreshEvent so
 * message lists reload. The static fields carry account, token and the pending callback between
 * these asynchronous steps.
 */
package brileno.forzadata.com.brileno_patient.utils;

import android.text.TextUtils;

import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.config.preference.UserPreferences;
import com.netease.nim.uikit.cache.DataCacheManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import de.greenrobot.event.EventBus;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.app.AppContext;
import brileno.forzadata.com.brileno_patient.event.MessageListRefreshEvent;
import brileno.forzadata.com.brileno_patient.utils.http.callback.YunXinCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.YunXinResult;

import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class YunXinUtil {
    /**
     * Holds the pending login callback; each of the three outcomes sets it back to null.
     */
    private static RequestCallback<LoginInfo> callback;
    private static String token;
    private static String account;

    public static void login() {
        // Loaded from preferences first; when Constant.TOKEN is empty, nothing else happens.
        account = Preferences.getUserAccount();
        token = Preferences.getUserToken();
        if (!TextUtils.isEmpty(Constant.TOKEN)) {
            // customerListener false means auth, server and no-connection failures of this fetch
            // show no toast and open no relogin dialog; null params add no query string.
            VolleyHttp.getInstance().get(Constant.YUNXIN, true, new YunXinCallBack() {
                @Override
                public void onSuccess(YunXinResult entity) {
                    token = entity.getToken();
                    account = Constant.AccountId;
                    // An empty token ends the flow silently, with no save and no login attempt.
                    if (!StringUtils.isEmpty(token)) {
                        Preferences.saveUserToken(token);
                        Preferences.saveUserAccount(Constant.AccountId);
                        // 登录
                        LoginInfo info = new LoginInfo(account, token);
                        callback = new RequestCallback<LoginInfo>() {

                            @Override
                            public void onSuccess(LoginInfo param) {
                                callback = null;
                                // 设置帐号
                                DemoCache.setAccount(account);
                                // 设置通知
                                NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
                                NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig());
                                // 构建缓存
                                DataCacheManager.buildDataCacheAsync();
                                KJLoger.debug("云信登录成功");
                                EventBus.getDefault().post(new MessageListRefreshEvent());
                            }

                            @Override
                            public void onFailed(int code) {
                                callback = null;
                                // 302 and 404 show the login_failed string resource; any other
                                // code, such as 408, is shown appended to the generic failure
                                // text.
                                if (code == 302 || code == 404) {
                                    ViewInject.toast(AppContext.ctx.getString(R.string.login_failed));
                                } else {
                                    ViewInject.toast("登录失败: " + code);
                                }
                            }

                            @Override
                            public void onException(Throwable exception) {
                                // An exception only clears the callback and shows nothing.
                                callback = null;
                            }
                        };

                        // The result is delivered asynchronously to the callback stored above.
                        NIMClient.getService(AuthService.class).login(info).setCallback(callback);
                    }
                }

                @Override
                public void onFailed(String message) {
                    // Shows whatever message the backend fetch failed with.
                    ViewInject.toast(message);

                }
            }, null, false);
        }
    }
}
