/*
 * First step of creating or editing a medical record. It collects the visit date, hospital,
 * department, doctor name and first or subsequent visit into a HospitalProfile. It then hands that
 * profile, with kid_id and the edit flag, to AddRecordDescActivity. The caller's extras choose the
 * mode: with "boolean" true the profile comes from the "profile" extra and pre-fills the form;
 * otherwise a fresh HospitalProfile is used. The visit field alone drives both the toggles' look
 * and the visitStatus sent onward.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.HospitalProfile;
import brileno.forzadata.com.brileno_patient.utils.DateUtil;
import brileno.forzadata.com.brileno_patient.utils.Utils;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 新增病例
 */
public class AddRecordActivity extends KJActivity implements View.OnClickListener {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(click = true, id = R.id.time)
    private TextView time;
    @BindView(id = R.id.hospital)
    private EditText hospital;
    @BindView(id = R.id.department)
    private EditText department;
    @BindView(id = R.id.name)
    private EditText name;
    @BindView(click = true, id = R.id.first_visit)
    private TextView first_visit;
    @BindView(click = true, id = R.id.subsequent_visit)
    private TextView subsequent_visit;
    @BindView(id = R.id.layout)
    private LinearLayout layout;
    /**
     * The same object is updated and resent on every next() call, so repeated taps on the next
     * button carry the latest form values.
     */
    private HospitalProfile profile;
    /**
     * Read from the kid_id extra; when it is 0, next() replaces it with the profile's account id.
     */
    private long kid_id;
    private boolean isEdit;
    /**
     * false means first visit and true means subsequent; initVisit paints the two toggles from it,
     * and next() turns it into visitStatus 0 or 1.
     */
    private boolean visit = false;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_add_record);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager manager = (InputMethodManager) AddRecordActivity.this
                        .getSystemService(AddRecordActivity.this.getApplicationContext().INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(hospital.getWindowToken(), 0);
                manager.hideSoftInputFromWindow(department.getWindowToken(), 0);
                manager.hideSoftInputFromWindow(name.getWindowToken(), 0);
                return false;
            }
        });
        // getExtras() is dereferenced directly, so callers must always pass a bundle; missing keys
        // fall back to false and 0.
        isEdit = getIntent().getExtras().getBoolean("boolean");
        kid_id = getIntent().getExtras().getLong("kid_id");
        if (isEdit) {
            initDatas();
        } else
            profile = new HospitalProfile();
        initTitle();
        initVisit();
    }

    private void initDatas() {
        profile = (HospitalProfile) getIntent().getExtras().getSerializable("profile");
        time.setText(DateUtil.fortmat2yyyy_MM_dd(new Date(profile.getVisitTime())));
        hospital.setText(profile.getHospital());
        department.setText(profile.getDepartment());
        name.setText(profile.getDocName());
        // Any visitStatus other than 0 counts as a subsequent visit, so 2 selects the subsequent
        // toggle just as 1 does.
        if (profile.getVisitStatus() == 0)
            visit = false;
        else
            visit = true;
        initVisit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.time:
                // Opens the date dialog seeded with the current text; the dialog writes its result
                // back into the time view, which next() later validates.
                ViewInject.create().getDateDialog(time.getText().toString(), "", time, true);
                break;
            case R.id.first_visit:
                visit = false;
                initVisit();
                break;
            case R.id.subsequent_visit:
                visit = true;
                initVisit();
                break;
        }
    }

    private void initVisit() {
        if (!visit) {
            first_visit.setBackground(getResources().getDrawable(R.drawable.shape_button_15dp));
            first_visit.setTextColor(getResources().getColor(R.color.white));
            subsequent_visit.setBackground(null);
            subsequent_visit.setTextColor(getResources().getColor(R.color.text_color_666));
        } else {
            first_visit.setBackground(null);
            first_visit.setTextColor(getResources().getColor(R.color.text_color_666));
            subsequent_visit.setBackground(getResources().getDrawable(R.drawable.shape_button_15dp));
            subsequent_visit.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.BOTH_BUTTONS);
        titleBar.setTitle("新增病例");
        titleBar.setRightText("下一步");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also finishes AddRecordDescActivity if it is still on the stack, since next()
                // may have left it alive and only reordered it to the front.
                if (KJActivityStack.create().findActivity(AddRecordDescActivity.class) != null)
                    KJActivityStack.create().findActivity(AddRecordDescActivity.class).finish();
                finish();
            }
        });
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next() {
        String timeStr = time.getText().toString();
        String hospitalStr = hospital.getText().toString();
        String departmentStr = department.getText().toString();
        String nameStr = name.getText().toString();
        // Checks run in the order date, hospital, department, and the first failure shows its
        // toast; the doctor name may stay empty.
        if (StringUtils.isValidDate(timeStr)) {
            if (!StringUtils.isEmpty(hospitalStr)) {
                if (!StringUtils.isEmpty(departmentStr)) {
                    final int visitStatus;
                    if (visit) {
                        visitStatus = 1;
                    } else
                        visitStatus = 0;
                    Bundle bundle = new Bundle();
                    profile.setVisitTime(Utils.getTimestamp(timeStr));
                    profile.setHospital(hospitalStr);
                    profile.setDepartment(departmentStr);
                    profile.setDocName(nameStr);
                    profile.setVisitStatus(visitStatus);
                    bundle.putSerializable("profile", profile);
                    // For example, an edit opened with kid_id 0 and a profile whose accId is 42
                    // sends kid_id 42 onward and keeps 42 for later taps.
                    if (kid_id == 0)
                        kid_id = profile.getAccId();
                    bundle.putLong("kid_id", kid_id);
                    bundle.putBoolean("boolean", isEdit);
                    Intent intent = new Intent(aty, AddRecordDescActivity.class);
                    // Reorder-to-front brings an existing AddRecordDescActivity forward instead of
                    // creating another one, so going back here and pressing next again reuses that
                    // screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else
                    ViewInject.toast(aty, "请输入科室");
            } else
                ViewInject.toast(aty, "请输入医院");
        } else
            ViewInject.toast(aty, "请输入时间");
    }
}
