/*
 * Lets a user whose phone number arrives in the intent set a password. The number is shown
 * read-only, and the get-code button requests an SMS verification code for it. The set-password
 * button posts the phone, the code and the new password to the reset endpoint. On success the
 * phone and password are written to preferences, and login() reads them back to sign in, so the
 * saves must happen first. Each request stores its progress dialog in Constant.PROGRESS_DIALOG.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.utils.CleanableEditText;
import brileno.forzadata.com.brileno_patient.utils.CodeCountTimer;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.LoginHelper;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.StringCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.VoidCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 账号激活
 */
public class AccountActivationActivity extends KJActivity {

    /**
     * Intent extra key under which callers pass the phone number; initIntent reads it.
     */
    public static final String PHONE = "PHONE";
    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.get_code)
    private Button get_code;
    @BindView(id = R.id.layout)
    private LinearLayout layout;
    @BindView(id = R.id.set_new_pwd)
    private Button set_new_pwd;
    @BindView(id = R.id.username)
    private CleanableEditText username;
    @BindView(id = R.id.code)
    private CleanableEditText code;
    @BindView(id = R.id.password)
    private CleanableEditText password;
    /**
     * Built in initWidget with the get-code button, 60000 and 1000, and started only after a code
     * request succeeds.
     */
    private CodeCountTimer time;
    /**
     * Set only in initIntent from the PHONE extra; initWidget copies it into the disabled username
     * field, so initIntent must have run first for the field to show the number.
     */
    private String phone;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_forget_pwd);
    }


    @Override
    public void initWidget() {
        super.initWidget();
        initTitle();
        time = new CodeCountTimer(get_code, 60000, 1000);
        username.setText(phone);
        // The number is fixed by the caller, so the user cannot edit it; both requests still read
        // the value back from this field rather than from the phone field.
        username.setEnabled(false);
        get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked again before requesting a code; a value that fails isPhone
                // only shows the phone_error toast and sends nothing.
                if (StringUtils.isPhone(username.getText().toString()))
                    getCode();
                else
                    ViewInject.toast(getString(R.string.phone_error));
            }
        });
        set_new_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initNewPwd();
            }
        });
    }

    @Override
    protected boolean initIntent() {
        // A missing extra gives null here, and the method returns whatever StringUtils.isPhone
        // reports for that value.
        phone = getIntent().getStringExtra(PHONE);
        return StringUtils.isPhone(phone);
    }

    /**
     * 设置密码，成功后保存手机号和密码并重新登录
     */
    private void initNewPwd() {
        Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty,
                getResources().getString(R.string.send_request), false);
        JSONObject value = new JSONObject();
        // The keys are literal strings, so put is not expected to throw; if it did, the exception
        // is only printed and the request is still sent with the fields added so far.
        try {
            value.put("phone", username.getText().toString());
            value.put("phonePin", code.getText().toString());
            value.put("password", password.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.RESET_PWD, value, new VoidCallBack() {
            @Override
            public void onSuccess(Void entity) {
                // Saved before login() because login builds its request from these preference
                // values, not from the input fields.
                PreferenceUtils.setPhone(aty, username.getText().toString());
                PreferenceUtils.setPassword(aty, password.getText().toString());
                login();
            }

            @Override
            public void onFailed(String message) {

                ViewInject.toast(message);
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty,
                getResources().getString(R.string.get_code), false);
        JSONObject value = new JSONObject();
        try {
            value.put("phone", username.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.FORGETPWD_GET_CODE, value, new StringCallBack() {
            @Override
            public void onSuccess(String entity) {
                // The timer starts and the button is disabled only on success; after a failure the
                // button stays usable for another try.
                time.start();
                get_code.setEnabled(false);
                ViewInject.toast(entity);
            }

            @Override
            public void onFailed(String message) {
                ViewInject.toast(message);
            }
        });
    }

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle("设置密码");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 密码登录
     */
    private void login() {
        // Sends the saved phone as id, the saved password as pwd and type 1 to LoginHelper.login
        // with 3 as the last argument; the call sits inside the try, so a JSONException would skip
        // the login.
        Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty,
                getResources().getString(R.string.get_code), false);
        JSONObject value = new JSONObject();
        try {
            value.put("id", PreferenceUtils.getPhone(aty));
            value.put("pwd", PreferenceUtils.getPassword(aty));
            value.put("type", 1);
            LoginHelper.login(aty, value, 3);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
