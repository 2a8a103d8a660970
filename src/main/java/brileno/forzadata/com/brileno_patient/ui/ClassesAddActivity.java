/*
 * Adds either a class or a teacher to a kindergarten, chosen by the ADD_TYPE extra. initIntent
 * reads the extras and returns false when a required one is missing. initWidget then sets the
 * title and, in teacher mode, locks the name field to the passed class. Save validates the three
 * inputs, disables itself and posts to CLASSES_ADD or TEACHER_ADD. Success posts a
 * KindergartonDetailRefreshEvent and finishes; failure re-enables Save. ADD_TYPE_VALUE is static,
 * so it is shared by all instances and overwritten each time initIntent runs.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.domain.Classes;
import brileno.forzadata.com.brileno_patient.event.KindergartonDetailRefreshEvent;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.BooleanCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.IntegerCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 添加班级和老师
 */
public class ClassesAddActivity extends KJActivity {

    /**
     * Read from the "KindergartonId" extra. The default 0 stands for an absent extra and makes
     * initIntent return false.
     */
    private long kindergartonId;
    /**
     * The class that receives a teacher. It is required only in teacher mode and may be null in
     * class mode.
     */
    public Classes classes;
    public static final String CLASSES = "CLASSES";

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;

    @BindView(id = R.id.classes_add_name)
    private EditText classes_add_name;
    @BindView(id = R.id.classes_add_teachername)
    private EditText classes_add_teachername;
    @BindView(id = R.id.classes_add_phone)
    private EditText classes_add_phone;
    @BindView(id = R.id.classes_add_save, click = true)
    private TextView classes_add_save;
    @BindView(id = R.id.classes_add_cancel, click = true)
    private TextView classes_add_cancel;
    @BindView(id = R.id.classes_add_teacher_type)
    private TextView classes_add_teacher_type;

    /**
     * ADD_TYPE is the extra key. ADD_TYPE_CLASS (1) and ADD_TYPE_TEACHER (2) are the values acted
     * on, and 0 stands for a missing extra.
     */
    public static String ADD_TYPE = "ADD_TYPE";
    public static int ADD_TYPE_VALUE;
    public static int ADD_TYPE_CLASS = 1;
    public static int ADD_TYPE_TEACHER = 2;


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_add_classes);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        if (ADD_TYPE_VALUE == ADD_TYPE_CLASS) {
            titleBar.setTitle("添加班级");
        } else if (ADD_TYPE_VALUE == ADD_TYPE_TEACHER) {
            titleBar.setTitle("添加老师");
            // In teacher mode the class name is prefilled and locked, so the name-required check
            // on Save sees the class's own name.
            classes_add_name.setText(classes.getName());
            classes_add_name.setEnabled(false);

            classes_add_teacher_type.setText("老师姓名：");

        }
        // The title bar's left-button clicks are routed to this activity's onClick.
        titleBar.setLeftOnClickListener(this);
    }

    @Override
    protected boolean initIntent() {
        // initIntent returns false in three cases: no kindergarten id, no add type, or teacher
        // mode without a class. For example, ADD_TYPE=2 with no CLASSES extra returns false.
        kindergartonId = getIntent().getLongExtra("KindergartonId", 0);
        ADD_TYPE_VALUE = getIntent().getIntExtra(ADD_TYPE, 0);
        classes = (Classes) getIntent().getSerializableExtra(CLASSES);

        if (kindergartonId == 0) return false;
        if (ADD_TYPE_VALUE == 0) return false;
        if (ADD_TYPE_VALUE == ADD_TYPE_TEACHER) {
            if (classes == null) return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.classes_add_save:
                final String name = classes_add_name.getText().toString();
                String teacherName = classes_add_teachername.getText().toString();
                String phone = classes_add_phone.getText().toString();

                // The checks stop at the first failure through break: empty class name, empty
                // teacher name, empty phone, then StringUtils.isPhone. For example, an empty name
                // with a valid phone shows only the class-name message.
                if (TextUtils.isEmpty(name)) {
                    ViewInject.toast("班级名字不能为空");
                    break;
                }

                if (TextUtils.isEmpty(teacherName)) {
                    ViewInject.toast("班主任不能为空");
                    break;
                }

                if (TextUtils.isEmpty(phone)) {
                    ViewInject.toast("联系方式名字不能为空");
                    break;
                }

                if (!StringUtils.isPhone(phone)) {
                    ViewInject.toast(getString(R.string.phone_error));
                    break;
                }
                // Save is disabled before the request to block repeat submissions. Every failure
                // path below re-enables it, while the success paths finish instead.
                classes_add_save.setClickable(false);
                Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty, getResources().getString(R.string.send_request), false);
                // Any value other than ADD_TYPE_CLASS takes the teacher branch. initIntent has
                // already ruled out 0.
                if (ADD_TYPE_VALUE == ADD_TYPE_CLASS) {
                    //添加班级
                    JSONObject value = new JSONObject();
                    try {
                        value.put("kindergartonId", kindergartonId);
                        value.put("name", name);
                        value.put("teacherName", teacherName);
                        value.put("phone", phone);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    VolleyHttp.getInstance().postJson(Constant.CLASSES_ADD, value, new IntegerCallBack() {
                        @Override
                        public void onSuccess(final Integer entity) {
                            ViewInject.toast("添加成功");
                            if (SessionManager.getInstance().getPatientInfo() != null) {
                                // Only when a patient is cached, the returned integer is recorded
                                // in that patient's classjson under this kindergarten's key, as
                                // both key and value in string form. For example, 42 is stored as
                                // "42" -> "42".
                                SessionManager.getInstance().getPatientInfo().getPatient().getClassjson().get(kindergartonId + "")
                                        .put("" + entity, entity + "");
                            }
                            // Tells EventBus subscribers of KindergartonDetailRefreshEvent that a
                            // class was added, just before this screen closes.
                            EventBus.getDefault().post(new KindergartonDetailRefreshEvent());
                            finish();
                        }

                        @Override
                        public void onFailed(String message) {
                            classes_add_save.setClickable(true);
                            ViewInject.toast(message);
                        }
                    });
                } else {
                    //添加老师
                    JSONObject value = new JSONObject();
                    try {
                        // The teacher request sends kindergartonId under the key kidClassId, along
                        // with the teacher name and phone. The class name field is not sent.
                        value.put("kidClassId", kindergartonId);
                        value.put("name", teacherName);
                        value.put("phone", phone);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    VolleyHttp.getInstance().postJson(Constant.TEACHER_ADD, value, new BooleanCallBack() {
                        @Override
                        public void onSuccess(Boolean entity) {
                            // A false result is handled like a failure: Save is re-enabled so the
                            // user can try again.
                            if (entity) {
                                ViewInject.toast("添加成功");
                                EventBus.getDefault().post(new KindergartonDetailRefreshEvent());
                                finish();
                            } else {
                                classes_add_save.setClickable(true);
                                ViewInject.toast("添加失败,请重试");
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            classes_add_save.setClickable(true);
                            ViewInject.toast(message);
                        }
                    });

                }


                break;
            // Cancel and img_left both close the form without sending a request.
            case R.id.classes_add_cancel:
                finish();
                break;
            case R.id.img_left:
                finish();
                break;
        }
    }
}
