/*
 * Lets a signed-in user change their password. The submit button validates three fields locally,
 * then submit() posts the old and new passwords to UPDATE_PWD. On success the new password and the
 * returned token replace the stored ones and the screen closes; on failure the server message is
 * toasted. The three String fields are filled in the click handler and read later by submit() and
 * its callback, so they must be set before submit() runs.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.LoginCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.LoginResult;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends KJActivity {
    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.old_pwd)
    private EditText old_pwd;
    @BindView(id = R.id.new_pwd)
    private EditText new_pwd;
    @BindView(id = R.id.new_pwd_again)
    private EditText new_pwd_again;
    @BindView(id = R.id.submit)
    private TextView submit;
    /**
     * These are snapshots of the inputs taken when Submit is clicked. The success callback stores
     * newPwd from here, not from the text field.
     */
    private String oldPwd;
    private String newPwd;
    private String newPwdAgain;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_change_password);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTitle();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPwd = old_pwd.getText().toString();
                newPwd = new_pwd.getText().toString();
                newPwdAgain = new_pwd_again.getText().toString();
                if (!StringUtils.isEmpty(oldPwd, newPwd, newPwdAgain)) {
                    // Equality is checked before length. So "abc" and "abd" report the mismatch
                    // and clear both new-password fields. "abc" and "abc" reach the length check
                    // and fail it, since 3 is below 6.
                    if (newPwd.equals(newPwdAgain)) {
                        if (newPwd.length() >= 6) {
                            submit();
                        } else {
                            ViewInject.toast(aty, getString(R.string.change_password_length));
                        }

                    } else {
                        ViewInject.toast(aty, "两次输入的新密码不一致，请重新输入");
                        new_pwd.setText("");
                        new_pwd_again.setText("");
                    }

                } else {
                    // When some field is empty, only the first empty one is named, in the order
                    // old, new, confirm.
                    if (StringUtils.isEmpty(oldPwd)) {
                        ViewInject.toast(aty, "请输入您的旧密码");
                    } else if (StringUtils.isEmpty(newPwd)) {
                        ViewInject.toast(aty, "请输入您的新密码");
                    } else if (StringUtils.isEmpty(newPwdAgain)) {
                        ViewInject.toast(aty, "请确认您的新密码");
                    }
                }
            }
        });
    }

    private void submit() {
        // 发送修改密码请求
        JSONObject value = new JSONObject();
        try {
            value.put("freshPwd", newPwd);
            value.put("oldPwd", oldPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.UPDATE_PWD, value, new LoginCallBack() {
            @Override
            public void onSuccess(LoginResult entity) {
                //将新密码存入preference
                PreferenceUtils.setPassword(aty, newPwd);
                ViewInject.toast(aty, "修改成功");
                // The successful response carries a fresh token. It replaces both the in-memory
                // Constant.TOKEN and the preference copy, which keeps the two in step.
                Constant.TOKEN = entity.getX_AUTH_TOKEN();
                //保存token
                PreferenceUtils.setToken(aty, Constant.TOKEN);
                finish();
            }

            @Override
            public void onFailed(String message) {
                ViewInject.toast(aty, message);
            }
        });
    }

    private void initTitle() {
        // There is only a left button, and it closes the screen without sending anything.
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle("修改密码");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
