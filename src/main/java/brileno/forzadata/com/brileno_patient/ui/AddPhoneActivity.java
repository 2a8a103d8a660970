/*
 * Binds a phone number to an account that signed in through another platform. The header greets
 * the user with the saved login way, name and photo. The get-code button requests an SMS code for
 * the typed number, and the title bar's right button submits the number together with the code. A
 * successful bind saves the phone, clears Constant.BEFORE_CERTI and moves on to
 * CertificationActivity. Touching the background layout hides the keyboard for both inputs.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.utils.CodeCountTimer;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.VoidCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.RoundImageView;

/**
 * 绑定手机
 */
public class AddPhoneActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.get_code)
    private Button get_code;
    @BindView(id = R.id.layout)
    private LinearLayout layout;
    @BindView(id = R.id.head_photo)
    private RoundImageView head_photo;
    @BindView(id = R.id.name)
    private TextView name;
    @BindView(id = R.id.phone)
    private EditText phone;
    @BindView(id = R.id.code)
    private EditText code;
    /**
     * Constructed with the get-code button, 60000 and 1000, and started only when a code request
     * succeeds.
     */
    private CodeCountTimer time;


    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_add_phone);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        time = new CodeCountTimer(get_code, 60000, 1000);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Making the layout focusable and requesting focus pulls focus away from the two
                // EditTexts before the keyboard is hidden for each of their windows.
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager manager = (InputMethodManager) AddPhoneActivity.this
                        .getSystemService(AddPhoneActivity.this.getApplicationContext().INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(phone.getWindowToken(), 0);
                manager.hideSoftInputFromWindow(code.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so other handlers still receive it.
                return false;
            }
        });
        initTitle();
        initView();
    }

    private void initView() {
        // Builds the greeting from the saved login way and name: login way X and name Y give
        // 亲爱的X平台用户：Y.
        name.setText("亲爱的" + PreferenceUtils.getLoginWay(aty) + "平台用户：" + PreferenceUtils.getName(aty));
        // The photo is loaded only when a non-empty URL is saved; otherwise head_photo is left as
        // it is.
        if (!StringUtils.isEmpty(PreferenceUtils.getPhoto(aty)))
            ImageLoader.getInstance().displayImage(
                    PreferenceUtils.getPhoto(aty), head_photo);
        get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isPhone(phone.getText().toString()))
                    getCode();
                else
                    ViewInject.toast(getString(R.string.phone_error));

            }
        });
    }

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.BOTH_BUTTONS);
        titleBar.setTitle("填写手机");
        titleBar.setRightText("保存");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The save button calls this without the isPhone check that guards the get-code button; the
     * typed phone and code go to SET_PHONE as they are.
     */
    private void submit() {
        Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty, getString(R.string.send_request), true);
        JSONObject value = new JSONObject();
        // Captured once as a final local, so the callback saves the number that was actually sent,
        // even if the field is edited while the request is in flight.
        final String phoneStr = phone.getText().toString();
        try {
            value.put("phone", phoneStr);
            value.put("phonePin", code.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.SET_PHONE, value, new VoidCallBack() {
            @Override
            public void onSuccess(Void entity) {
                PreferenceUtils.setPhone(aty, phoneStr);
                // Cleared before switching to the certification screen, matching what
                // AccountSettingActivityActivity does before opening CertificationActivity.
                Constant.BEFORE_CERTI = false;
                skipActivity(aty, CertificationActivity.class);
            }

            @Override
            public void onFailed(String message) {
                ViewInject.toast(aty, message);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty,
                getResources().getString(R.string.get_code), false);
        final String phoneStr = phone.getText().toString();
        JSONObject value = new JSONObject();
        try {
            value.put("phone", phoneStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.REGISTER_GET_CODE, value, new VoidCallBack() {
            @Override
            public void onSuccess(Void entity) {
                time.start();
                get_code.setEnabled(false);
                // The phone is saved as soon as a code is sent, before the bind is confirmed;
                // submit saves it again on success.
                PreferenceUtils.setPhone(aty, phoneStr);
            }

            @Override
            public void onFailed(String message) {
                ViewInject.toast(aty, message);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }
}
