/*
 * Runs the patient sign-up screen, with its views bound by annotation. The get-code button posts
 * the phone number and, on success, starts the code timer and disables the button. The register
 * button validates the fields, posts phone, code, password and invite code, then stores the
 * returned token and phone and logs in. register() must run before login(), because login() reads
 * the phone saved by the register callback and the pwdStr field set by register(). Tapping the
 * background layout takes focus from the inputs and hides the soft keyboard.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.utils.CleanableEditText;
import brileno.forzadata.com.brileno_patient.utils.CodeCountTimer;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.LoginHelper;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.RegisterCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.StringCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.RegisterResult;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

public class RegisterActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;    //标题栏
    @BindView(id = R.id.phone)
    private CleanableEditText phone;    //手机号
    @BindView(id = R.id.code)
    private EditText code;    //验证码
    @BindView(id = R.id.get_code)
    private Button get_code;    //获得验证码
    @BindView(id = R.id.password)
    private CleanableEditText password; //密码
    @BindView(id = R.id.invite_code)
    private EditText invite_code;    //邀请码
    @BindView(id = R.id.terms)
    private TextView terms; //用户协议
    @BindView(id = R.id.register)
    private Button register;
    @BindView(id = R.id.layout)
    private LinearLayout layout;

    /**
     * Bound to the get_code button and created once in initWidget, so each successful code request
     * starts this same instance.
     */
    private CodeCountTimer time;    //计时器
    /**
     * The four strings are captured on each register tap, so the callback and login() see the
     * values that were sent.
     */
    private String phoneStr;
    private String codeStr;
    private String pwdStr;
    private String inviteStr;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_register);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Built before any click listener exists, so getCode's success callback never finds it
        // null.
        time = new CodeCountTimer(get_code, 60000, 1000);   //初始化计时器
        initTitleBar(); //初始化标题栏

        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Making the layout focusable and requesting focus pulls focus out of whichever
                // edit text held it.
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                // The keyboard is hidden against each input's window token, covering phone, code
                // and password; the invite code field is not listed.
                imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so the layout's normal touch
                // handling still runs.
                return false;
            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle= new Bundle();//创建Bundle对象
                mBundle.putString("title", "用户协议");
                // WebViewActivity receives its page title under the key "title".
                showActivity(aty, WebViewActivity.class, mBundle);
            }
        });

        get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   //验证手机号是否正确
                // Only a number that passes StringUtils.isPhone triggers a request; otherwise a
                // toast is shown and nothing is sent.
                if (StringUtils.isPhone(phone.getText().toString()))
                    getCode();  //获取验证码
                else
                    ViewInject.toast(getString(R.string.phone_error));
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /**
     * 注册
     */
    private void register(){
        phoneStr = phone.getText().toString();
        codeStr = code.getText().toString();
        pwdStr = password.getText().toString();
        inviteStr = invite_code.getText().toString();
        // Checks run in order (empty phone, empty code, empty password, phone format, password
        // format), and only the first failure is toasted. The invite code is never checked, so an
        // empty one is sent as an empty string.
        if (StringUtils.isEmpty(phoneStr))
            ViewInject.toast(getString(R.string.empty_phone));
        else if (StringUtils.isEmpty(codeStr))
            ViewInject.toast(getString(R.string.empty_code));
        else if (StringUtils.isEmpty(pwdStr))
            ViewInject.toast(getString(R.string.empty_password));
        else if (!StringUtils.isPhone(phoneStr))
            ViewInject.toast(getString(R.string.phone_error));
        else if (!StringUtils.isPassword(pwdStr))
            ViewInject.toast(getString(R.string.password_error));
        else{
            // The dialog is stored in the shared Constant.PROGRESS_DIALOG field and is not
            // dismissed in this class.
            Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(
                    aty, getResources().getString(R.string.send_request), false);
            JSONObject value = new JSONObject();
            try {
                value.put("phone", phoneStr);
                value.put("phonePin", codeStr);
                value.put("password", pwdStr);
                value.put("inviteCode", inviteStr);
            } catch (JSONException e) {
                // If put throws, the trace is printed and the request is still posted with
                // whatever keys were added.
                e.printStackTrace();
            }

            VolleyHttp.getInstance().postJson(Constant.REGISTER, value, new RegisterCallBack() {
                @Override
                public void onSuccess(RegisterResult entity) {
                    // The token is kept in memory in Constant.TOKEN and also persisted. The logout
                    // flag is cleared before login() starts.
                    Constant.TOKEN = entity.getAccessToken();    //获得身份令牌
                    PreferenceUtils.setToken(aty, Constant.TOKEN);
                    PreferenceUtils.setPhone(aty, phoneStr);
                    PreferenceUtils.setLogoutStatus(aty, false);
                    // Login starts only after registration succeeds. On failure, only the server
                    // message is toasted.
                    login();
                }

                @Override
                public void onFailed(String message) {
                    ViewInject.toast(message);
                }
            });
        }
    }

    /**
     * 登入
     */
    private void login(){
        Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(
                aty, getResources().getString(R.string.get_code), false);
        JSONObject value = new JSONObject();
        try {
            // The id is the phone number read back from preferences, where the success callback
            // wrote it just before this call. The password comes from the pwdStr field.
            value.put("id", PreferenceUtils.getPhone(aty));
            value.put("pwd", pwdStr);
            value.put("type", 1);
            // The put calls sit inside the try, so a JSONException skips the login call entirely.
            LoginHelper.login(aty, value, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码
     */
    private void getCode(){
        Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(
                aty, getResources().getString(R.string.get_code), false);
        JSONObject value = new JSONObject();
        try {
            // The phone is read again from the field rather than from phoneStr, which is set only
            // on register.
            value.put("phone", phone.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyHttp.getInstance().postJson(Constant.REGISTER_GET_CODE, value, new StringCallBack() {
            @Override
            public void onSuccess(String entity) {
                // The timer starts only on a successful reply. After a failure the button stays
                // enabled so the user can retry.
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

    /**
     * 返回
     */
    View.OnClickListener leftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes this screen without sending any request.
            finish();
        }
    };

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // Left-button mode shows only the back button, which is wired to leftOnClickListener
        // below.
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);    //仅返回按钮
        titleBar.setTitle("注册");
        titleBar.setLeftOnClickListener(leftOnClickListener);   //返回监听
    }
}
