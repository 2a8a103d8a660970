/*
 * Collects a real name and an ID card number, checks them locally, and posts them to the
 * certification endpoint. initWidget sets up the touch handler and the phone label, then calls
 * initTitle. initTitle binds Submit to submit() and Skip to skip(), and fills the phone label from
 * the session, or from preferences when there is no patient info. A true response records
 * certification in Constant and in preferences, then leaves through skip(). skip() either opens
 * MainActivity or just finishes, depending on Constant.BEFORE_CERTI.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.utils.CleanableEditText;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.IdcardUtils;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.BooleanCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

public class CertificationActivity extends KJActivity {
    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.phone)
    private TextView phone;
    @BindView(id = R.id.name)
    private EditText name;
    @BindView(id = R.id.id_card)
    private CleanableEditText id_card;
    @BindView(id = R.id.layout)
    private LinearLayout layout;
    /**
     * Set only in initTitle, and submit never reads it. It holds the patient's phone, or the
     * third-party label when there is no session and the stored value fails the phone check.
     */
    private String phone_num;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_certification);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Touching the background layout moves focus onto the layout and hides the keyboard for
        // both inputs. Returning false lets the touch go on to other handlers.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager imm = (InputMethodManager) CertificationActivity.this
                        .getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(id_card.getWindowToken(), 0);
                return false;
            }
        });
        // This is a first value taken from preferences; initTitle, called just below, may
        // overwrite the text.
        phone.setText(PreferenceUtils.getPhone(aty));
        initTitle();
    }

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.RIGHT_BUTTON);
        titleBar.setTitle(getString(R.string.user_id) + getString(R.string.certification));
        titleBar.setRightText(getString(R.string.submit));
        titleBar.setLeftText(getString(R.string.skip));
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        titleBar.setLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        // There are three outcomes. A third-party session shows a label. A normal session shows
        // the patient's phone. With no session the stored phone is used unless StringUtils.isPhone
        // rejects it, for example an empty stored value, in which case the label is shown instead.
        if (SessionManager.getInstance().getPatientInfo() != null) {
            if (SessionManager.getInstance().getPatientInfo().getIsThirdParty()) {
                phone.setText("第三方登录");
            } else {
                phone_num = SessionManager.getInstance().getPatientInfo().getPatient().getPhone();
                phone.setText(phone_num);
            }
        } else {
            phone_num = PreferenceUtils.getPhone(aty);
            if (!StringUtils.isPhone(phone_num)) {
                phone_num = "第三方登录";
            }
            phone.setText(phone_num);
        }
    }

    private void submit() {
        String nameStr = name.getText().toString();
        String id_cardStr = id_card.getText().toString();
        // The checks run in order and stop at the first failure: empty name, then empty ID, then
        // IdcardUtils.validateCard. Only input that passes all three reaches the network.
        if (StringUtils.isEmpty(nameStr)) {
            ViewInject.toast(getString(R.string.empty_name));
        } else if (StringUtils.isEmpty(id_cardStr)) {
            ViewInject.toast(getString(R.string.empty_id_card));
        } else if (!IdcardUtils.validateCard(id_cardStr)) {
            ViewInject.toast(getString(R.string.id_card_error));
        } else {
            Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty, getResources().getString(R.string.send_request), false);
            JSONObject value = new JSONObject();
            try {
                value.put("name", nameStr);
                value.put("identiti", id_cardStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyHttp.getInstance().postJson(Constant.CERTIFICATION, value, new BooleanCallBack() {

                @Override
                public void onSuccess(Boolean entity) {
                    // A false result keeps the user on this screen so they can retry. Only true
                    // sets the certification flag, both in memory and in preferences, before
                    // leaving.
                    if (entity) {
                        ViewInject.toast(aty, "认证成功");
                        Constant.isCertification = true;
                        PreferenceUtils.setIsCertification(aty, Constant.isCertification);
                        skip();
                    } else {
                        ViewInject.toast(aty, "认证失败请重试");
                    }
                }

                @Override
                public void onFailed(String message) {
                    ViewInject.toast(message);
                }
            });
        }
    }

    private void skip() {
        // When Constant.BEFORE_CERTI is set, SHOWHOME is raised and MainActivity is opened before
        // this screen closes. Otherwise the screen just finishes and returns to whatever started
        // it.
        if (Constant.BEFORE_CERTI) {
            Constant.SHOWHOME = true;
            showActivity(aty, MainActivity.class);
            finish();
        } else {
            finish();
        }

    }
}
