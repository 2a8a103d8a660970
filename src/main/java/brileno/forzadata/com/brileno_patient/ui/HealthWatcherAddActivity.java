/*
 * Adds a health worker to a kindergarten from a name and a phone number entered on a form. The
 * kindergarten id arrives as the "KindergartonId" intent extra, and initIntent reports a missing
 * or zero id as false. Every click on this screen goes to a single onClick: the title bar's back
 * button, the cancel button and the save button. Save checks the input, shows a progress dialog,
 * posts a JSON body to the server, and on a true reply broadcasts a refresh event and closes the
 * screen.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.event.KindergartonDetailRefreshEvent;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.BooleanCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 添加保健员的activity
 */
public class HealthWatcherAddActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    /**
     * Kindergarten the new worker belongs to; 0 means the extra was absent, because 0 is the
     * default passed to getLongExtra.
     */
    private long kindergartonId;
    @BindView(id = R.id.healthwather_add_name)
    private EditText healthwather_add_name;
    @BindView(id = R.id.healthwather_add_phone)
    private EditText healthwather_add_phone;
    @BindView(id = R.id.healthwather_add_cancel, click = true)
    private TextView healthwather_add_cancel;
    @BindView(id = R.id.healthwather_add_save, click = true)
    private TextView healthwather_add_save;


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_add_healthwather);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle("添加保健员");
        // The activity itself handles the back button, so its click arrives in onClick as
        // R.id.img_left.
        titleBar.setLeftOnClickListener(this);
    }

    @Override
    protected boolean initIntent() {
        kindergartonId = getIntent().getLongExtra("KindergartonId", 0);
        // Any non-zero id, including a negative one, is accepted as valid.
        if (kindergartonId == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // The base class's click handling runs first, before this screen's own switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
            case R.id.healthwather_add_save:
                String name = healthwather_add_name.getText().toString();
                String phone = healthwather_add_phone.getText().toString();
                // Checks run in this order, name empty, then phone empty, then phone format, and
                // the first failure shows a toast and stops, so at most one message appears per
                // tap.
                if (TextUtils.isEmpty(name)) {
                    ViewInject.toast("名字不能为空");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    ViewInject.toast("联系方式不能为空");
                    return;
                } else if (!StringUtils.isPhone(phone)) {
                    ViewInject.toast(getString(R.string.phone_error));
                    return;
                }
                // The dialog goes into the shared static Constant.PROGRESS_DIALOG, so other code
                // can reach it through that field; false is passed as the third argument.
                Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty, getResources()
                        .getString(R.string
                                .send_request), false);
                JSONObject value = new JSONObject();
                try {
                    // The body carries the kindergarten id together with the name and phone
                    // exactly as typed, with no trimming.
                    value.put("kindergatonId", kindergartonId);
                    value.put("name", name);
                    value.put("phone", phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                VolleyHttp.getInstance().postJson(Constant.HEALTHWATHER_ADD, value, new BooleanCallBack() {
                    @Override
                    public void onSuccess(Boolean entity) {
                        // A reply of false means the server refused the add, so the screen stays
                        // open and the user can try again; only true posts the refresh event and
                        // closes the screen.
                        if (entity) {
                            ViewInject.toast("添加成功");
                            // Subscribers to KindergartonDetailRefreshEvent, such as the
                            // kindergarten detail screen, learn that its list of workers has
                            // changed.
                            EventBus.getDefault().post(new KindergartonDetailRefreshEvent());
                            finish();
                        } else {
                            ViewInject.toast("添加失败,请重试");
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        // The failure message is shown as it is, and the form stays filled in so
                        // the user can tap save again.
                        ViewInject.toast(message);
                    }

                });
                break;
            case R.id.healthwather_add_cancel:
                finish();
                break;
        }
    }
}
