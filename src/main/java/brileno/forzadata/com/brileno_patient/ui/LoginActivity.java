/*
 * Login screen that validates the phone number and password, asks the server what kind of account
 * the phone belongs to, then either sends the user to account activation or logs in. checkAccount
 * posts the phone to Constant.AUTH_PHONE. A reply of 2 opens AccountActivationActivity with the
 * phone. Any other reply, including null, calls login(), which hands the phone as id, the password
 * and type 1 to LoginHelper.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.LoginHelper;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.IntegerCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 登录：先查询账号类型，学校代建且未设置密码的账号（类型2）去激活，其余用手机号和密码登录
 */
public class LoginActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.phone)
    private EditText phone;
    @BindView(id = R.id.password)
    private EditText password;
    @BindView(id = R.id.login, click = true)
    private Button login;
    @BindView(id = R.id.register, click = true)
    private TextView register;
    @BindView(id = R.id.forget_pwd, click = true)
    private TextView forget_pwd;

    /**
     * Captured in checkAccount before the request, so login() sends the values that passed
     * validation even if the fields are edited while the request is pending.
     */
    private String phoneStr;
    private String pwdStr;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_login);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle("登录");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume and cleared in onPause, so code reading this static flag sees true only
        // while this screen is in front.
        Constant.ISLOGINACTIVITY = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Constant.ISLOGINACTIVITY = false;
    }

    @Override
    public void widgetClick(View v) {
        // The three views bound with click = true arrive here. Login validates the input first,
        // while register and forget_pwd only open their screens.
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.login:
                checkAccount();
                break;
            case R.id.register:
                showActivity(aty, RegisterActivity.class);
                break;
            case R.id.forget_pwd:
                showActivity(aty, ForgetPwdActivity.class);
                break;
        }
    }

    /**
     * 查询账号类型：1 普通账号，2 学校为家长创建、尚未设置密码的账号
     */
    private void checkAccount() {
        phoneStr = phone.getText().toString();
        pwdStr = password.getText().toString();
        // The checks run in order: empty phone, empty password, then phone format. The first
        // failure shows its toast and nothing is sent. For example, a blank phone with a blank
        // password reports only the empty phone.
        if (StringUtils.isEmpty(phoneStr))
            ViewInject.toast(getString(R.string.empty_phone));
        else if (StringUtils.isEmpty(pwdStr))
            ViewInject.toast(getString(R.string.empty_password));
        else if (!StringUtils.isPhone(phoneStr))
            ViewInject.toast(getString(R.string.phone_error));
        else {
            // The dialog is kept in the shared Constant.PROGRESS_DIALOG rather than in a field of
            // this activity.
            Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(
                    aty, getString(R.string.send_request), false);
            JSONObject value = new JSONObject();
            try {
                // org.json's put throws only for a null key or a non-finite number, and neither
                // can occur here, so the catch only logs.
                value.put("phone", phoneStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHttp.getInstance().postJson(Constant.AUTH_PHONE, value, new IntegerCallBack() {
                @Override
                public void onSuccess(Integer entity) {
                    // The null test guards the unboxing in entity == 2; a null reply falls through
                    // to login() the same as any non-2 value.
                    if (entity != null && entity == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putString(AccountActivationActivity.PHONE, phoneStr);
                        showActivity(aty, AccountActivationActivity.class, bundle);
                    } else {
                        login();
                    }
                }

                @Override
                public void onFailed(String message) {
                    // The server's message is shown and login() is not attempted.
                    ViewInject.toast(message);
                }
            });
        }
    }

    /**
     * 登入
     */
    private void login() {
        Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(
                aty, getString(R.string.send_request), false);
        JSONObject value = new JSONObject();
        try {
            value.put("id", phoneStr);
            value.put("pwd", pwdStr);
            // Both the type field and LoginHelper's last argument are fixed at 1 on this
            // phone-and-password path.
            value.put("type", 1);
            // Called inside the try, so LoginHelper is skipped if building the JSON throws.
            LoginHelper.login(aty, value, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
