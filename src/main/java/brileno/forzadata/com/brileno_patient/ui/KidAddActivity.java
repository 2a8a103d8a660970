/*
 * Adds a child record in one of two modes chosen by the ADD_TYPE extra. PARENTS (1) picks a gender
 * and optionally a class; TEACHERS (2) enters a phone and uses the CLASSES_ID class passed in.
 * initIntent must run before initWidget, which shows or hides the rows by mode. The class is
 * picked through three chained wheel dialogs (institution, campus, class) that share num and
 * alertDialog. A head picture from camera or gallery is cropped and uploaded, and its URL is
 * stored; submit then validates the form, posts JSON to the mode's endpoint, and on success
 * broadcasts ClassesDetailRefreshEvent and closes.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Classes;
import brileno.forzadata.com.brileno_patient.domain.Institution;
import brileno.forzadata.com.brileno_patient.domain.Kid;
import brileno.forzadata.com.brileno_patient.domain.Kindergarton;
import brileno.forzadata.com.brileno_patient.event.ClassesDetailRefreshEvent;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PhotoUtils;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.UploadFileUtils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.BooleanCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.InstitutionListCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.KidCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;
import brileno.forzadata.com.brileno_patient.view.WheelView;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * Description:在我的界面,家长添加宝宝,学校添加学生
 */
public class KidAddActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;

    @BindView(id = R.id.ll_kid_add_phone)
    private LinearLayout ll_kid_add_phone;
    @BindView(id = R.id.ll_kid_add_sex)
    private LinearLayout ll_kid_add_sex;
    @BindView(id = R.id.ll_kid_choose_class)
    private LinearLayout ll_kid_choose_class;
    @BindView(id = R.id.line)
    private View line;
    @BindView(id = R.id.layout)
    private RelativeLayout layout;
    @BindView(id = R.id.kid_add_headIv, click = true)
    private ImageView kid_add_headIv;
    @BindView(id = R.id.kid_add_headTv, click = true)
    private TextView kid_add_headTv;
    @BindView(id = R.id.kid_add_name)
    private EditText kid_add_name;
    @BindView(id = R.id.kid_add_phone)
    private EditText kid_add_phone;
    @BindView(id = R.id.kid_add_rb_male)
    private RadioButton rb_male;
    @BindView(id = R.id.kid_add_rb_female)
    private RadioButton rb_female;
    @BindView(id = R.id.ll_male, click = true)
    private LinearLayout ll_male;
    @BindView(id = R.id.ll_female, click = true)
    private LinearLayout ll_female;
    @BindView(id = R.id.choose_class, click = true)
    private TextView choose_class;
    @BindView(id = R.id.kid_add_save, click = true)
    private TextView kid_add_save;
    @BindView(id = R.id.kid_add_cancel, click = true)
    private TextView kid_add_cancel;

    /**
     * Mode values for ADD_TYPE, branched on by initIntent, initWidget and submit. Any other value
     * matches none of the switch cases, so submit shows the progress dialog and builds JSON but
     * sends no request.
     */
    public static final int PARENTS = 1;
    public static final int TEACHERS = 2;
    public static final String ADD_TYPE = "ADD_TYPE";
    private int add_type;

    /**
     * Camera target file, named once when the activity is constructed, under the brileno_patient
     * folder of external storage. onActivityResult reads the photo back from this same path.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory()
            + "/brileno_patient", PhotoUtils.getPhotoFileName());
    /**
     * Request codes for the photo flow, routed in onActivityResult. Camera and gallery results
     * both lead to a crop request with code 3, whose result carries the file to upload.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private String tmpImgPath;
    private byte[] imageBytes;
    /**
     * The wheel dialog currently on screen. Each selector step cancels the previous one through
     * this field before replacing it.
     */
    private AlertDialog alertDialog;

    /**
     * Class id passed in by the launcher. It is required and non-zero in every mode except PARENTS
     * (see initIntent), and TEACHERS sends it as kidClassId.
     */
    private long classId;

    /**
     * Position in the current wheel's list, shared by all three selectors. It is reset to 0 at
     * each step, so confirming without scrolling picks the first item.
     */
    private int num;
    private static final int CHOOSE_INSTITUTION = 1;
    private static final int CHOOSE_KINDERGARTON = 2;
    private static final int CHOOSE_CLASS = 3;
    /**
     * Gender sent for PARENTS. It stays "M" until the female row is tapped.
     */
    private String sex = "M";

    /**
     * Stays "" until an upload succeeds, so a child saved without a new picture is sent with an
     * empty photo.
     */
    private String new_head_url = "";// 头像链接
    /**
     * Class chosen through the wheels. 0 means none, and submit then omits kidClassId for PARENTS.
     */
    private long class_num = 0;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_add_kid);
        UIHelper.setTranslucent(aty);
    }

    /**
     * Left empty: no status colour is set here, and the window is only made translucent through
     * UIHelper.setTranslucent in setRootView.
     */
    @Override
    protected void setStatusColor() {

    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        // add_type must already be set by initIntent. PARENTS shows the gender and class rows and
        // hides the phone; TEACHERS does the reverse, since its class comes from the intent.
        switch (add_type) {
            case PARENTS:
                titleBar.setTitle("添加宝宝");
                ll_kid_add_phone.setVisibility(View.GONE);
                ll_kid_add_sex.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                ll_kid_choose_class.setVisibility(View.VISIBLE);
                break;
            case TEACHERS:
                titleBar.setTitle("添加学生");
                ll_kid_add_phone.setVisibility(View.VISIBLE);
                ll_kid_add_sex.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                ll_kid_choose_class.setVisibility(View.GONE);
                break;
        }
        // Routes the title bar's left button to this activity's onClick, where img_left closes the
        // screen.
        titleBar.setLeftOnClickListener(this);
        titleBar.setLayoutColor(getResources().getColor(R.color.transparent));

        // Any touch on the background moves focus to the layout and hides the keyboard for both
        // text fields. Returning false leaves the touch unconsumed.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager imm = (InputMethodManager) KidAddActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(kid_add_name.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(kid_add_phone.getWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    protected boolean initIntent() {
        boolean isIntentOk = true;
        // The launcher must supply extras, since getExtras() is used directly. A missing ADD_TYPE
        // reads as 0.
        add_type = getIntent().getExtras().getInt(ADD_TYPE);
        // Every mode but PARENTS needs a non-zero CLASSES_ID. A 0 or missing id makes this return
        // false.
        if (add_type != PARENTS) {
            classId = getIntent().getLongExtra("CLASSES_ID", 0);
            if (classId == 0) {
                isIntentOk = false;
            }
        }
        return isIntentOk;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.kid_add_headTv:
                // Only the text label starts the picker. Results come back through
                // onActivityResult with code 1 or 2, and the camera writes into tempFile.
                PhotoUtils.getPhoto(aty, PHOTO_REQUEST_TAKEPHOTO, PHOTO_REQUEST_GALLERY, tempFile);
                break;
            case R.id.ll_male:
                sex = "M";
                // The radio buttons are drawn by swapping checked and unchecked backgrounds, so
                // sex and both backgrounds must change together.
                rb_male.setBackground(aty.getResources().getDrawable(R.drawable.checked));
                rb_female.setBackground(aty.getResources().getDrawable(R.drawable.unchecked));
                break;
            case R.id.ll_female:
                sex = "F";
                rb_female.setBackground(aty.getResources().getDrawable(R.drawable.checked));
                rb_male.setBackground(aty.getResources().getDrawable(R.drawable.unchecked));
                break;
            case R.id.choose_class:
                // Step one of the class choice fetches the institution list. A null or empty list
                // only shows a message and opens no dialog.
                VolleyHttp.getInstance().get(Constant.INSTITUTIONS, new InstitutionListCallBack() {
                    @Override
                    public void onSuccess(List<Institution> entity) {
                        if (entity == null || entity.isEmpty()) {
                            ViewInject.toast("没有可选机构");
                        } else {
                            openInstitutionSelector(entity);
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        ViewInject.toast(message);
                    }
                });
                break;
            case R.id.kid_add_save:
                submit();
                break;
            case R.id.kid_add_cancel:
            // img_left is the title bar's back button, routed here in initWidget. Like cancel, it
            // closes without saving.
            case R.id.img_left:
                finish();
                break;
        }
    }

    //弹出选择机构对话框
    private void openInstitutionSelector(final List<Institution> institutions) {
        // Reset because num is shared with the later steps and the wheel starts at item 0.
        num = 0;

        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);

        TextView title_wv = (TextView) outerView.findViewById(R.id.title_wv);
        title_wv.setText("请选择您孩子所在的机构");
        TextView confirm_wv = (TextView) outerView.findViewById(R.id.confirm_wv);

        // Offset 2 matches the "- 2" in onSelected below, which turns the wheel's index into a
        // list position: a reported index of 2 is the first institution, 3 the second.
        wv.setOffset(2);
        wv.setInstitutionItems(institutions);
        wv.setSeletion(0);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                num = selectedIndex - 2;
            }
        });

        // Stored in alertDialog so the next step can cancel it.
        alertDialog = new AlertDialog.Builder(this).setView(outerView).show();
        // Confirm uses num as last set by the wheel and hands that institution's campuses to step
        // two.
        confirm_wv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //第二步弹出选择校区
                openKindergartonSelector(institutions.get(num).getKindergartons());
            }
        });
    }

    //弹出选择校区对话框
    private void openKindergartonSelector(final List<Kindergarton> kindergartons) {
        // On a null or empty campus list only a message is shown, and the institution dialog stays
        // open for another choice. Otherwise that dialog is cancelled before the campus wheel
        // replaces it.
        if (kindergartons != null && !kindergartons.isEmpty()) {
            num = 0;
            alertDialog.cancel();

            View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
            WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
            TextView title_wv = (TextView) outerView.findViewById(R.id.title_wv);

            title_wv.setText("请选择你孩子所在的校区");
            TextView confirm_wv = (TextView) outerView.findViewById(R.id.confirm_wv);
            wv.setOffset(2);
            wv.setKindergartonItems(kindergartons);
            wv.setSeletion(0);
            wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    num = selectedIndex - 2;
                }
            });

            alertDialog = new AlertDialog.Builder(this).setView(outerView).show();
            // Confirm indexes kindergartons with num, which was reset above and now tracks this
            // wheel, and moves to that campus's classes.
            confirm_wv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //第三步弹出选择班级
                    openClassSelector(kindergartons.get(num).getClasses());
                }
            });
        } else {
            ViewInject.toast("没有可选校区");
        }
    }

    //弹出选择班级对话框
    private void openClassSelector(final List<Classes> classes) {
        if (classes != null && !classes.isEmpty()) {
            num = 0;
            alertDialog.cancel();

            View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
            WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
            TextView title_wv = (TextView) outerView.findViewById(R.id.title_wv);

            title_wv.setText("请选择您孩子所在的班级");
            TextView confirm_wv = (TextView) outerView.findViewById(R.id.confirm_wv);
            wv.setOffset(2);
            wv.setClassesItems(classes);
            wv.setSeletion(0);
            wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    num = selectedIndex - 2;
                }
            });

            alertDialog = new AlertDialog.Builder(this).setView(outerView).show();
            // Confirm records the class id, not its position, then closes the last dialog. submit
            // uses this id only in PARENTS mode.
            confirm_wv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //选择了classes
                    class_num = classes.get(num).getId();
                    alertDialog.cancel();
                }
            });
        } else {
            // With no classes the campus dialog remains open, and class_num keeps any earlier
            // choice.
            ViewInject.toast("没有可选班级");
        }
    }

    private void submit() {

        // Name and phone are read as typed, without trimming, so spaces alone count as non-empty.
        String name = kid_add_name.getText().toString();
        String phone = kid_add_phone.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ViewInject.toast("名字不能为空");
            return;
        }

        // The phone is checked only for TEACHERS; PARENTS mode hides that row and never sends it.
        if (add_type == TEACHERS) {
            if (TextUtils.isEmpty(phone)) {
                ViewInject.toast("联系方式不能为空");
                return;
            } else {
                if (!StringUtils.isPhone(phone)) {
                    ViewInject.toast(getString(R.string.phone_error));
                    return;
                }
            }
        }
        //请求插入接口
        Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty);

        // The progress dialog is already showing when the JSON is built. A JSONException is only
        // printed, and the request still goes out with whatever fields were added.
        JSONObject value = new JSONObject();
        try {
            value.put("name", name);
            value.put("photo", new_head_url);
            switch (add_type) {
                case PARENTS:
                    value.put("gender", sex);
                    // kidClassId is optional for parents and sent only after a class was confirmed
                    // in the wheels.
                    if (class_num > 0) {
                        value.put("kidClassId", class_num);
                    }
                    break;
                case TEACHERS:
                    value.put("kidClassId", classId);
                    value.put("phone", phone);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The two modes use different endpoints and result types: the parent call yields a Kid,
        // the teacher call a Boolean.
        switch (add_type) {
            case PARENTS:
                VolleyHttp.getInstance().postJson(Constant.KID_ADD_IN_ME, value, new KidCallBack() {

                    @Override
                    public void onSuccess(Kid entity) {
                        ViewInject.toast("添加成功");
                        // Posted on the default EventBus before finishing, so subscribers to
                        // ClassesDetailRefreshEvent hear of the new child.
                        EventBus.getDefault().post(new ClassesDetailRefreshEvent());
                        finish();
                    }

                    @Override
                    public void onFailed(String message) {
                        ViewInject.toast(message);
                    }
                });
                break;
            case TEACHERS:
                VolleyHttp.getInstance().postJson(Constant.KID_ADD, value, new BooleanCallBack() {

                    @Override
                    public void onSuccess(Boolean entity) {
                        // A false result keeps the form open for another try.
                        if (entity) {
                            ViewInject.toast("添加成功");
                            EventBus.getDefault().post(new ClassesDetailRefreshEvent());
                            finish();
                        } else {
                            ViewInject.toast("添加失败,请重试");
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        ViewInject.toast(message);
                    }
                });
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                // The camera wrote its photo into tempFile, so that path goes to the crop step. A
                // cancelled capture does nothing.
                if (resultCode == RESULT_OK) {
                    PhotoUtils.onPhotoFromCamera(this, PHOTO_REQUEST_CUT,
                            PhotoUtils.getRealPathFromURI(this, Uri.fromFile(tempFile)));
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                // Gallery results are checked by data only, not by resultCode. The picked URI is
                // resolved to a file path for cropping.
                if (data != null) {
                    PhotoUtils.onPhotoFromPick(this, PHOTO_REQUEST_CUT,
                            PhotoUtils.getRealPathFromURI(this, data.getData()), data);
                }
                break;
            case PHOTO_REQUEST_CUT:
                if (data != null) {
                    // The crop step returns its file path in the "path" extra, from which the
                    // picture is read, encoded and uploaded.
                    tmpImgPath = data.getStringExtra("path");
                    // The cropped bitmap is encoded and uploaded; it stays apart from the user's
                    // own head picture (Constant.HEAD_BITMAP).
                    Bitmap headBitmap = PhotoUtils.getBitmapFromPath(tmpImgPath);
                    imageBytes = PhotoUtils.Bitmap2Bytes(headBitmap);
                    UploadFileUtils.uploadFile(imageBytes, new UploadFileUtils.UploadFileCallBack() {

                        @Override
                        public void uploadSuccess(String url) {
                            // Only a successful upload changes new_head_url. Until then submit
                            // sends the earlier value, which is "" at first.
                            new_head_url = url;
                            ImageLoader.getInstance().displayImage(new_head_url, kid_add_headIv);
                            // The cropped file is deleted only after success. On failure it
                            // remains, and the old URL is kept.
                            FileUtils.deleteFile(tmpImgPath);
                        }

                        @Override
                        public void uploadFailure(String message) {
                            ViewInject.toast(message);
                        }
                    });
                }
                break;
        }
    }
}
