/*
 * Collects an institution's cooperation application, made of eight text fields plus a
 * business-license image, and posts it as one JSON object. Tapping the license image, or
 * confirming the long-press dialog, opens the photo picker through PhotoUtils, with camera shots
 * written to tempFile. onActivityResult decodes, compresses and previews the chosen image, then
 * uploads its bytes; the upload callback stores the returned URL in pic1. submit() checks pic1
 * with the same emptiness test as the text fields, so the form cannot be sent until an upload has
 * succeeded.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Institution;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PhotoUtils;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.UploadFileUtils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.InstitutionCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/***
 * 合作申请
 *
 */
public class CooperationApplyActivity extends KJActivity {
    /**
     * Request codes given to PhotoUtils.getPhoto for the camera and gallery intents;
     * onActivityResult switches on them to tell which result arrived.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;

    /**
     * Camera output file under brileno_patient on external storage. Its name is fixed once, when
     * the activity is created. The tap and the long-press confirm both pass this same file, so a
     * retake writes to the same path that onActivityResult reads back.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory() + "/brileno_patient", PhotoUtils.getPhotoFileName());
    /**
     * Latest decoded and compressed license image, rotated upright for camera shots, and the bytes
     * of it that are handed to the upload.
     */
    private Bitmap bitmap;
    private byte[] imageBytes;
    /**
     * URL from the most recent successful upload; null until one succeeds. A failed upload leaves
     * any earlier value in place.
     */
    private String pic1;
    /**
     * Dialog created by the long press, kept so that confirmDeleteListener can cancel it before
     * reopening the picker.
     */
    private Dialog dialog;

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.layout)
    private LinearLayout layout;
    @BindView(id = R.id.submit)
    private TextView submit;

    @BindView(id = R.id.institution_name_et)
    private EditText institution_name;
    @BindView(id = R.id.institution_school_num_et)
    private EditText institution_school_num;
    @BindView(id = R.id.institution_students_num_ed)
    private EditText institution_students_num;
    @BindView(click = true, id = R.id.license_img)
    private ImageView license_img;
    @BindView(id = R.id.contacts)
    private EditText contacts;
    @BindView(id = R.id.post)
    private EditText post;
    @BindView(id = R.id.phone)
    private EditText phone;
    @BindView(id = R.id.address)
    private EditText address;
    @BindView(id = R.id.remark)
    private EditText remark;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_cooperation_apply);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTitle();
    }

    /**
     * Besides setting up the title bar, this wires every listener on the screen, so it has to run
     * from initWidget before the user can interact.
     */
    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle(getString(R.string.cooperation_apply));
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A touch on empty space makes the layout focusable and moves focus to it, away from the
        // current field. It then hides the soft keyboard for each of the eight text fields.
        // Returning false lets the touch carry on to other handlers.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager imm = (InputMethodManager) aty.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(institution_name.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(institution_school_num.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(institution_students_num.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(contacts.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(post.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(address.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(remark.getWindowToken(), 0);
                return false;
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        // A tap opens the picker directly; the chosen image comes back through onActivityResult
        // with PHOTO_REQUEST_TAKEPHOTO or PHOTO_REQUEST_GALLERY.
        license_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoUtils.getPhoto(aty, PHOTO_REQUEST_TAKEPHOTO, PHOTO_REQUEST_GALLERY, tempFile);
            }
        });
        // A long press asks whether to replace the license. On confirm it opens the same photo
        // picker as a plain tap; it consumes the press, so no tap follows it.
        license_img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dialog = UIHelper.create().getCommonDialogView(aty, "是否重新上传营业执照？", confirmDeleteListener);
                return true;
            }
        });
    }

    /**
     * Reads the eight fields plus pic1. If none is empty and the phone passes StringUtils.isPhone,
     * it posts them to APPLY_INSTITUTION. Otherwise it shows a single toast, either the
     * phone-format message or the message for the first empty value.
     */
    private void submit() {
        String name = institution_name.getText().toString();
        String corpNum = institution_school_num.getText().toString();
        String childrenNum = institution_students_num.getText().toString();
        String contact = contacts.getText().toString();
        String title = post.getText().toString();
        String phone_Str = phone.getText().toString();
        String address_Str = address.getText().toString();
        String remark_Str = remark.getText().toString();

        if (!StringUtils.isEmpty(name, corpNum, childrenNum, pic1, contact, title, phone_Str, address_Str, remark_Str)) {
            // All values go in as strings, including corpNum and childrenNum; the counts are not
            // parsed as numbers.
            JSONObject params = new JSONObject();
            try {
                params.put("name", name);
                params.put("corpNum", corpNum);
                params.put("childrenNum", childrenNum);
                params.put("pic1", pic1);
                params.put("contact", contact);
                params.put("title", title);
                params.put("phone", phone_Str);
                params.put("address", address_Str);
                params.put("remark", remark_Str);
            } catch (JSONException e) {
                // With literal keys and string values these puts do not reach JSONObject's failure
                // cases, so this only logs.
                e.printStackTrace();
            }
            if(!StringUtils.isEmpty(name, corpNum, childrenNum, pic1, contact, title, phone_Str, address_Str, remark_Str)) {
                if(StringUtils.isPhone(phone_Str)) {
                    // On success the user is told the application awaits review, and the activity
                    // finishes. On failure the server message is shown and the form stays filled
                    // in, so the user can submit again.
                    VolleyHttp.getInstance().postJson(Constant.APPLY_INSTITUTION, params, true, new InstitutionCallBack() {
                        @Override
                        public void onSuccess(Institution entity) {
                            ViewInject.toast(aty, "申请成功，请等待审核，审核之后我们客服会联系您的。");
                            finish();
                        }

                        @Override
                        public void onFailed(String message) {
                            ViewInject.toast(aty, message);
                        }
                    });
                }else{
                    ViewInject.toast(aty, "请输入正确的手机号码");
                }
            }
        } else {
            // Runs only when some value is empty. The else-if chain reports only the first empty
            // one, in the order name, corpNum, childrenNum, pic1, contact, title, phone_Str,
            // address_Str, remark_Str.
            if (StringUtils.isEmpty(name)) {
                ViewInject.toast(aty, "请填写您机构的名称");
            } else if (StringUtils.isEmpty(corpNum)) {
                ViewInject.toast(aty, "请填写您机构的学校数量");
            } else if (StringUtils.isEmpty(childrenNum)) {
                ViewInject.toast(aty, "请填写您机构的学生数量");
            } else if (StringUtils.isEmpty(pic1)) {
                ViewInject.toast(aty, "请上传您的营业执照");
            } else if (StringUtils.isEmpty(contact)) {
                ViewInject.toast(aty, "请填写您机构的联系人");
            } else if (StringUtils.isEmpty(title)) {
                ViewInject.toast(aty, "请填写联系人的职位");
            } else if (StringUtils.isEmpty(phone_Str)) {
                ViewInject.toast(aty, "请填写联系方式");
            } else if (StringUtils.isEmpty(address_Str)) {
                ViewInject.toast(aty, "请填写您机构的地址");
            } else if (StringUtils.isEmpty(remark_Str)) {
                ViewInject.toast(aty, "请填写备注");
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Both branches decode, compress, preview and upload the image the same way. Only the camera
     * branch reads from tempFile and corrects the rotation; the gallery branch reads the URI
     * returned in the Intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, including PHOTO_REQUEST_CUT, matches no case and does nothing.
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:    //拍照完成回调
                // A cancelled camera leaves tempFile as an earlier shot wrote it: nothing is sent.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // If the camera reported success but no file exists, a toast is shown and pic1
                // keeps its previous value.
                if (!tempFile.exists()) {
                    ViewInject.toast(getString(R.string.img_not_exsit));
                    break;
                }
                // Reads the rotation recorded for the shot and turns the decoded bitmap by that
                // many degrees, so the preview and the uploaded bytes share one orientation.
                int degree = PhotoUtils.readPictureDegree(PhotoUtils.getRealPathFromURI(aty, Uri.fromFile(tempFile)));
                bitmap = PhotoUtils.rotaingImageView(degree, PhotoUtils.decodeUriAsBitmap(aty, Uri.fromFile(tempFile)));
                bitmap = PhotoUtils.compressImage(bitmap);
                imageBytes = PhotoUtils.Bitmap2Bytes(bitmap);
                // The preview is set before the upload result is known; pic1 changes only in
                // uploadSuccess.
                license_img.setImageBitmap(bitmap);
                UploadFileUtils.uploadFile(imageBytes, new UploadFileUtils.UploadFileCallBack() {
                    @Override
                    public void uploadSuccess(String url) {
                        // Overwrites any earlier URL, so submit() sends the result of the last
                        // successful upload.
                        pic1 = url;
                    }

                    @Override
                    public void uploadFailure(String message) {
                        ViewInject.toast(message);
                    }
                });
                break;
            case PHOTO_REQUEST_GALLERY:    //访问相册完成回调
                // In this branch the presence of returned data, rather than resultCode, decides
                // whether an image was picked. A cancel with no data changes nothing.
                if (data != null) {
                    // A gallery image gets no rotation step; it is compressed as decoded.
                    bitmap = PhotoUtils.decodeUriAsBitmap(aty, data.getData());
                    bitmap = PhotoUtils.compressImage(bitmap);
                    imageBytes = PhotoUtils.Bitmap2Bytes(bitmap);
                    license_img.setImageBitmap(bitmap);
                    UploadFileUtils.uploadFile(imageBytes, new UploadFileUtils.UploadFileCallBack() {
                        @Override
                        public void uploadSuccess(String url) {
                            pic1 = url;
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

    /**
     * Confirm action of the long-press dialog. It cancels the dialog stored by onLongClick, which
     * must have run first, then starts the picker with the same request codes and tempFile as a
     * tap.
     */
    View.OnClickListener confirmDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.cancel();
            PhotoUtils.getPhoto(aty, PHOTO_REQUEST_TAKEPHOTO, PHOTO_REQUEST_GALLERY, tempFile);
        }
    };
}
