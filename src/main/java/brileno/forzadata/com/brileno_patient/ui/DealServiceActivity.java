/*
 * Lets a patient book one of a doctor's services. Doctor and service details arrive in the
 * launching Intent's extras; the user picks a time and a spinner position and enters a name, phone
 * and description. submit() validates these inputs and packs them into a JSON string passed to
 * ConfirmPaymentActivity with type 2. It makes no network request itself.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.DealServiceSpinnerAdapter;
import brileno.forzadata.com.brileno_patient.utils.Utils;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.RoundImageView;

/***
 * 选择医生提供的服务
 *
 */
public class DealServiceActivity extends KJActivity {
    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.layout)
    private LinearLayout layout;

    @BindView(id = R.id.head_photo)
    private RoundImageView head_photo;
    @BindView(id = R.id.name)
    private TextView txt_name;
    @BindView(id = R.id.hospital)
    private TextView txt_hospital;
    @BindView(id = R.id.department)
    private TextView txt_department;
    @BindView(id = R.id.doctor_title)
    private TextView txt_title;
    @BindView(id = R.id.service_name)
    private TextView txt_service_name;
    @BindView(id = R.id.service_price)
    private TextView txt_service_price;
    @BindView(click = true, id = R.id.time)
    private TextView time;
    @BindView(id = R.id.spinner)
    private Spinner spinner;
    @BindView(id = R.id.username)
    private EditText username;
    @BindView(id = R.id.user_phone)
    private EditText user_phone;
    @BindView(id = R.id.desc)
    private EditText desc;
    @BindView(click = true, id = R.id.submit)
    private Button submit;

    /**
     * Doctor and service details copied from the extras by initBundleData. service_price holds
     * display text rather than a number.
     */
    private long doctorId;
    private String photo;
    private String name;
    private String title;
    private String hospital;
    private String department;
    private int service_id;
    private String service_name;
    private String service_price;
    private String timeStr;
    private String usernameStr;
    private String user_phoneStr;
    private String descStr;
    /**
     * Position of the last spinner item selected, not a value read from the adapter; 0, the first
     * position, until onItemSelected reports otherwise.
     */
    private int locationId = 0;
    /**
     * Recomputed from the time text on every submit through Utils.getTimestamp.
     */
    private long appointmentTs = 0;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_deal_service);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Touching the background takes focus from the fields and hides the keyboard for all three
        // inputs; returning false lets the touch continue.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager imm = (InputMethodManager) aty.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(user_phone.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(desc.getWindowToken(), 0);
                return false;
            }
        });
        // initBundleData must run before initView, because initView displays the fields it fills.
        initBundleData();
        initTitle();
        initView();
        setListener();
    }

    private void setListener() {
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time view itself is passed to the date dialog, seeded with its current text;
                // submit() later reads the chosen time back from that view's text.
                ViewInject.create().getDateDialog(time.getText().toString(), "预约时间", time, false);
            }
        });
        spinner.setAdapter(new DealServiceSpinnerAdapter(aty));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                locationId = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    /**
     * Checks run in the order time, name, phone, and only the first failure is shown; the
     * description may be left empty. When all checks pass, nine values go into one JSON object.
     */
    private void submit() {
        usernameStr = username.getText().toString();
        user_phoneStr = user_phone.getText().toString();
        descStr = desc.getText().toString();
        timeStr = time.getText().toString();
        appointmentTs = Utils.getTimestamp(timeStr);

        if(StringUtils.isEmpty(timeStr)) {
            ViewInject.toast(aty, getString(R.string.empty_time));
        }else if(StringUtils.isEmpty(usernameStr)){
            ViewInject.toast(aty, getString(R.string.input_name));
        }else if(!StringUtils.isPhone(user_phoneStr)){
            ViewInject.toast(aty, "请输入正确的手机号码");
        }else{
            JSONObject value = new JSONObject();
            try {
                value.put("appointmentTs", appointmentTs);
                value.put("doctorId", doctorId);
                value.put("locationId", locationId);
                value.put("patientDesc", descStr);
                value.put("patientName", usernameStr);
                value.put("patientPhone", user_phoneStr);
                // price is the formatted string, for example "50" rather than 50.0. serviceId is
                // the int taken from the extras.
                value.put("price",service_price);
                value.put("serviceId",service_id);
                value.put("serviceName",service_name);
                Bundle bundle = new Bundle();
                // Type 2 and the JSON string under "value" are how this booking reaches
                // ConfirmPaymentActivity.
                bundle.putInt("type", 2);
                bundle.putString("value", value.toString());

                showActivity(aty, ConfirmPaymentActivity.class, bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        // The avatar is loaded only when a photo URL was supplied; otherwise the view keeps
        // whatever the layout gives it.
        if(!StringUtils.isEmpty(photo)) {
            ImageLoader.getInstance().displayImage(photo, head_photo);
        }
        txt_name.setText(name);
        txt_title.setText(title);
        txt_hospital.setText(hospital);
        txt_department.setText(department);
        txt_service_name.setText(service_name);
        txt_service_price.setText(service_price + "元");
    }

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle("发起新预约");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * getExtras() is dereferenced directly, so the activity must be started with a Bundle.
     * getLong, getInt and getDouble return 0 for missing keys.
     */
    private void initBundleData(){
        Bundle bundle = getIntent().getExtras();
        doctorId = bundle.getLong("doctorId");
        photo = bundle.getString("photo");
        name = bundle.getString("name");
        title = bundle.getString("title");
        department = bundle.getString("department");
        hospital = bundle.getString("hospital");
        service_id = bundle.getInt("service_id");
        service_name = bundle.getString("service_name");
        double price = bundle.getDouble("service_price");
        // Whole prices lose the fraction: 50.0 becomes "50" and 49.5 stays "49.5". The result is
        // also what is sent as price.
        if(price - (int)price == 0) {
            service_price = ""+ (int) price;
        }else{
            service_price = ""+price;
        }
    }

    private void clearAllFocusable() {
        username.clearFocus();
        user_phone.clearFocus();
        desc.clearFocus();
    }
}
