/*
 * Collects and submits a consultation request: the user picks a kid, an onset date, a description
 * and up to seven photos, and submitting posts them as one HospitalProfile JSON, then opens a chat
 * session. The "status" extra read at startup picks the title and is sent as the profile type.
 * Choosing a kid runs through a kid-list request, an optional class wheel and ChooseKidActivity,
 * whose result comes back in onActivityResult and sets kid_id. Each photo is compressed, shown,
 * added to img_bitmaps and uploaded. Its URL joins urls on success, and initImage redraws the
 * eight slots from img_num, which follows urls.size().
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.ImageLoaderKit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.domain.Classes;
import brileno.forzadata.com.brileno_patient.domain.Detail;
import brileno.forzadata.com.brileno_patient.domain.HospitalProfile;
import brileno.forzadata.com.brileno_patient.domain.Kid;
import brileno.forzadata.com.brileno_patient.domain.Picture;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PhotoUtils;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.UploadFileUtils;
import brileno.forzadata.com.brileno_patient.utils.Utils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.ClassCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.VoidCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;
import brileno.forzadata.com.brileno_patient.view.WheelView;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.RoundImageView;

/**
 * 社区 - 图文/视频咨询
 */
public class ImageTextOrVideoActivity extends KJActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult switches on; CHOOSE_KID is the one sent to
     * ChooseKidActivity.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    private static final int CHOOSE_KID = 4;
    /**
     * Values of status: 1 selects the image-text title and 2 the video title, and the same number
     * is sent as hospitalProfileType.
     */
    private static final int IMAGE_TEXT = 1;
    private static final int VIDEO = 2;
    private int status;
    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.layout)
    private LinearLayout layout;
    @BindView(click = true, id = R.id.submit)
    private Button submit;
    @BindView(click = true, id = R.id.time)
    private TextView time;
    /**
     * Onset date text, read from time at submit and turned into a timestamp in submit().
     */
    private String timeStr;
    @BindView(click = true, id = R.id.ll_choose_kid)
    private LinearLayout choose_child;
    @BindView(id = R.id.kid_name)
    private TextView kid_name;
    @BindView(id = R.id.kid_photo)
    private RoundImageView kid_photo;
    @BindView(id = R.id.desc)
    private EditText desc;
    @BindView(click = true, id = R.id.img_1)
    private ImageView img_1;
    @BindView(click = true, id = R.id.img_2)
    private ImageView img_2;
    @BindView(click = true, id = R.id.img_3)
    private ImageView img_3;
    @BindView(click = true, id = R.id.img_4)
    private ImageView img_4;
    @BindView(click = true, id = R.id.img_5)
    private ImageView img_5;
    @BindView(click = true, id = R.id.img_6)
    private ImageView img_6;
    @BindView(click = true, id = R.id.img_7)
    private ImageView img_7;
    @BindView(click = true, id = R.id.img_8)
    private ImageView img_8;
    @BindView(click = false, id = R.id.delete_1)
    private ImageView delete_1;
    @BindView(click = false, id = R.id.delete_2)
    private ImageView delete_2;
    @BindView(click = false, id = R.id.delete_3)
    private ImageView delete_3;
    @BindView(click = false, id = R.id.delete_4)
    private ImageView delete_4;
    @BindView(click = false, id = R.id.delete_5)
    private ImageView delete_5;
    @BindView(click = false, id = R.id.delete_6)
    private ImageView delete_6;
    @BindView(click = false, id = R.id.delete_7)
    private ImageView delete_7;
    @BindView(click = false, id = R.id.delete_8)
    private ImageView delete_8;
    /**
     * Slots and their delete icons in screen order; index i of each list matches index i of
     * img_bitmaps and urls.
     */
    private List<ImageView> imgs = new ArrayList<>();
    private List<ImageView> deletes = new ArrayList<>();
    /**
     * Count of uploaded photos, reset to urls.size() after every upload or deletion; it decides
     * which slot is the add button and which is the delete toggle.
     */
    private int img_num = 0;
    /**
     * Delete mode: while true the delete icons show, and tapping a filled slot asks to remove that
     * photo.
     */
    private boolean isDelete = false;
    private byte[] imageBytes;
    private List<String> urls = new ArrayList<>();
    /**
     * Index of the photo picked for deletion, -1 when no deletion is pending.
     */
    private int delete_num = -1;
    /**
     * Previews in slot order; it holds one more entry than urls while an upload is pending.
     */
    private List<Bitmap> img_bitmaps = new ArrayList<>();
    private boolean isSuccess = false;
    private Bitmap bitmap, compressedBitmap;
    /* 拍照临时文件 */
    private File tempFile = new File(Environment.getExternalStorageDirectory() + "/brileno_patient",
            PhotoUtils.getPhotoFileName());
    private Dialog dialog;
    private int class_num = 0;
    private AlertDialog alertDialog;
    /**
     * Chosen kid's id; -1 means no kid has been chosen yet, which blocks submit.
     */
    private long kid_id = -1;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_image_text_consulting);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The launching intent must carry extras with an int "status"; a value other than 1 or 2
        // leaves the title unset but is still sent as the profile type.
        Bundle extras = getIntent().getExtras();
        status = extras.getInt("status");
        initTitle();
        // Touching the background moves focus off desc and hides the keyboard; returning false
        // lets the touch carry on to other handlers.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager imm = (InputMethodManager) ImageTextOrVideoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(desc.getWindowToken(), 0);
                return false;
            }
        });
        initImageView();
    }

    /**
     * Only submit, time and the kid row are handled here; photo slots are handled by the listeners
     * that initImage sets.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit:
                // The checks run in order, so a missing kid is reported before an invalid date,
                // and the request is sent only when both pass.
                timeStr = time.getText().toString();
                if (kid_id == -1) {
                    ViewInject.toast(aty, "请添加生病学生");
                } else if (!StringUtils.isValidDate(timeStr)) {
                    ViewInject.toast(aty, "请输入发病时间");
                } else {
                    submit();
                }
                break;
            case R.id.time:
                // The date dialog writes the picked date back into time, which the submit check
                // reads.
                ViewInject.create().getDateDialog(time.getText().toString(), "", time, true);
                break;
            case R.id.ll_choose_kid:
                chooseChild();
                break;
            default:
                break;
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // Builds the request body: accId carries kid_id narrowed to int, visitTime the onset
        // timestamp, and hospitalProfileType the status extra.
        HospitalProfile hospitalProfile = new HospitalProfile();
        hospitalProfile.setAccId((int) kid_id);
        hospitalProfile.setVisitTime(Utils.getTimestamp(timeStr));
        hospitalProfile.setHospitalProfileType(status);
        // All photos go into a single Detail with the description, as Picture entries in urls
        // order; a photo whose upload has not finished is not in urls and is left out.
        List<Detail> details = new ArrayList<>();
        Detail detail = new Detail();
        detail.setOpDesc(desc.getText().toString());
        List<Picture> pictures = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            Picture picture = new Picture();
            picture.setPicUrl(urls.get(i));
            pictures.add(picture);
        }
        detail.setPictures(pictures);
        details.add(detail);
        hospitalProfile.setDetails(details);

        try {
            // fastjson serializes the bean to a string, which org.json parses again because
            // postJson takes a JSONObject; if parsing fails the error is only printed and nothing
            // is sent.
            JSONObject params = new JSONObject(JSON.toJSONString(hospitalProfile));
            // The progress dialog is stored in the shared Constant.PROGRESS_DIALOG field, not in
            // this activity.
            Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty);
            VolleyHttp.getInstance().postJson(Constant.ADD_HOSPITAL_PROFILE, params, new VoidCallBack() {
                @Override
                public void onSuccess(Void entity) {
                    // On success a chat opens with the patient's kefuId and this screen finishes;
                    // on failure the screen stays with its input intact.
                    SessionHelper.startP2PSession(aty, SessionManager.getInstance().getPatientInfo().getKefuId() + "");
                    ViewInject.toast(aty, "提交成功，请等待处理");
                    finish();
                }

                @Override
                public void onFailed(String message) {
                    ViewInject.toast(aty, message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择孩子
     */
    private void chooseChild() {
        // Fetches the classes and drops those whose kids list is null. More than one remaining
        // class opens the wheel, exactly one goes straight to ChooseKidActivity, and none shows a
        // hint. A null response does nothing.
        VolleyHttp.getInstance().get(Constant.KID_LIST, true, new ClassCallBack() {
            @Override
            public void onSuccess(List<Classes> entity) {
                if (entity != null) {
                    List<Classes> list = new ArrayList<>();
                    for (int i = 0; i < entity.size(); i++) {
                        if (entity.get(i).getKids() != null) {
                            list.add(entity.get(i));
                        }
                    }

                    for (int i = 0; i < list.size(); i++) {
                        Log.e("---------->", entity.get(i).getId() + ":" + entity.get(i).getName());
                    }

                    if (list.size() > 1) {
                        openClassSelector(list);
                    } else if (list.size() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("classes", list.get(0));
                        showActivityForResult(aty, ChooseKidActivity.class, CHOOSE_KID, bundle);
                    } else {
                        ViewInject.toast(aty, "您还没有添加班级或学生，请添加后再进行操作");
                    }
                }
            }

            @Override
            public void onFailed(String message) {
                ViewInject.toast(aty, message);
            }
        }, null);
    }

    /**
     * 打开班级选择器
     */
    private void openClassSelector(final List<Classes> list) {
        // A fresh wheel is inflated on each call, with the list as items, the first item selected
        // and class_num reset to 0 to match.
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        TextView title_wv = (TextView) outerView.findViewById(R.id.title_wv);
        title_wv.setText("请选择班级");
        TextView confirm_wv = (TextView) outerView.findViewById(R.id.confirm_wv);
        wv.setOffset(2);
        wv.setClassesItems(list);
        wv.setSeletion(0);
        class_num = 0;
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The index is reduced by 2, the offset set on the wheel above, so a reported
                // index of 2 gives class_num 0, the first class in list.
                class_num = selectedIndex - 2;
            }
        });
        try {
            // A dialog is built with this call's wheel unless one is still showing.
            if (alertDialog == null || !alertDialog.isShowing()) {
                alertDialog = new AlertDialog.Builder(this).setView(outerView).show();
            } else {
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        confirm_wv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // class_num holds this wheel's selection, 0 while it was never moved.
                bundle.putSerializable("classes", list.get(class_num));
                showActivityForResult(aty, ChooseKidActivity.class, CHOOSE_KID, bundle);
                // The dialog closes once ChooseKidActivity is started; the chosen kid returns
                // under CHOOSE_KID.
                alertDialog.cancel();
            }
        });
    }

    /**
     * 初始化上传图片
     */
    private void initImageView() {
        // Fills the two slot lists once at startup, then draws the empty state; the order here
        // fixes each slot's index.
        imgs.add(img_1);
        imgs.add(img_2);
        imgs.add(img_3);
        imgs.add(img_4);
        imgs.add(img_5);
        imgs.add(img_6);
        imgs.add(img_7);
        imgs.add(img_8);

        deletes.add(delete_1);
        deletes.add(delete_2);
        deletes.add(delete_3);
        deletes.add(delete_4);
        deletes.add(delete_5);
        deletes.add(delete_6);
        deletes.add(delete_7);
        deletes.add(delete_8);

        initImage();
    }

    /**
     * 初始化图片
     */
    private void initImage() {
        // Redraws everything from img_num and img_bitmaps: hide all icons and slots, show the
        // filled slots, then place the add button and the delete toggle after them.
        for (int i = 0; i < deletes.size(); i++) {
            deletes.get(i).setVisibility(View.GONE);
        }

        // After a redraw the delete icons come back only while delete mode is on, as after a
        // confirmed deletion.
        if (isDelete == true) {
            for (int i = 0; i < img_num; i++) {
                deletes.get(i).setVisibility(View.VISIBLE);
            }
        }

        // Clearing every bitmap first stops an old preview from lingering in a slot past img_num.
        for (int i = 0; i < imgs.size(); i++) {
            imgs.get(i).setVisibility(View.GONE);
            imgs.get(i).setImageBitmap(null);
        }

        // Filled slots get a listener that acts only in delete mode; finalI fixes the slot index
        // for the callback.
        for (int i = 0; i < img_num; i++) {
            imgs.get(i).setVisibility(View.VISIBLE);
            imgs.get(i).setImageBitmap(img_bitmaps.get(i));
            final int finalI = i;
            imgs.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDelete == true) {
                        delete_num = finalI;
                        // The dialog is kept in the field so confirmDeleteListener can cancel it.
                        dialog = UIHelper.create().getCommonDialogView(aty,
                                "确认删除该照片？", confirmDeleteListener);
                    }
                }
            });
        }

        // Trailing controls: with 0 photos, slot 0 is the add button alone. With 7, slot 7 becomes
        // the delete toggle and no add button is left, so seven is the most. Otherwise, with 3
        // photos for example, slot 3 adds and slot 4 toggles delete.
        if (img_num == 0) {
            imgs.get(0).setVisibility(View.VISIBLE);
            imgs.get(0).setBackground(getResources().getDrawable(R.drawable.selector_license_pic));
            imgs.get(0).setOnClickListener(addListener);
        } else if (img_num == 7) {
            imgs.get(7).setVisibility(View.VISIBLE);
            imgs.get(7).setBackground(getResources().getDrawable(R.drawable.delete));
            imgs.get(7).setOnClickListener(deleteListener);
        } else {
            imgs.get(img_num).setVisibility(View.VISIBLE);
            imgs.get(img_num + 1).setVisibility(View.VISIBLE);
            imgs.get(img_num).setBackground(getResources().getDrawable(R.drawable.selector_license_pic));
            imgs.get(img_num).setOnClickListener(addListener);
            imgs.get(img_num + 1).setBackground(getResources().getDrawable(R.drawable.delete));
            imgs.get(img_num + 1).setOnClickListener(deleteListener);
        }
    }

    /**
     * 添加
     */
    View.OnClickListener addListener = new View.OnClickListener() {
        // Opens the camera-or-gallery choice; the camera writes to tempFile, and both return
        // through onActivityResult.
        @Override
        public void onClick(View v) {
            // A photo still uploading is in img_bitmaps but not yet in urls; the next one waits for
            // it, so the lists stay paired and the slots within eight.
            if (img_bitmaps.size() > urls.size()) {
                ViewInject.toast(aty, "图片上传中，请稍候");
            } else {
                PhotoUtils.getPhoto(aty, PHOTO_REQUEST_TAKEPHOTO, PHOTO_REQUEST_GALLERY, tempFile);
            }
        }
    };

    /**
     * 删除照片
     */
    View.OnClickListener confirmDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same index is removed from urls and img_bitmaps so the lists stay paired, then
            // img_num is recounted; a delete_num of -1 only redraws.
            dialog.cancel();
            if (delete_num != -1) {
                urls.remove(delete_num);
                img_bitmaps.remove(delete_num);
                img_num = urls.size();
                delete_num = -1;
            }
            initImage();
        }
    };

    /**
     * 切换删除模式
     */
    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles delete mode and flips only the first img_num icons, without a full redraw.
            isDelete = !isDelete;
            if (isDelete == true) {
                for (int i = 0; i < img_num; i++) {
                    deletes.get(i).setVisibility(View.VISIBLE);
                }
            } else {
                for (int i = 0; i < img_num; i++) {
                    deletes.get(i).setVisibility(View.GONE);
                }
            }
        }
    };

    private void initTitle() {
        // Only the title depends on status; the left button always closes the screen.
        if (status == IMAGE_TEXT) {
            titleBar.setTitle(getString(R.string.community_image_text));
        } else if (status == VIDEO) {
            titleBar.setTitle(getString(R.string.community_video));
        }
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A gallery result is used whenever data is present, with no RESULT_OK check; null
            // data adds nothing.
            case PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    bitmap = PhotoUtils.decodeUriAsBitmap(aty, data.getData());
                    compressedBitmap = PhotoUtils.compressImage(bitmap);
                    imageBytes = PhotoUtils.Bitmap2Bytes(compressedBitmap);
                    // The preview goes into slot img_num, the current add button, before the
                    // upload; img_num itself grows only once the URL arrives.
                    imgs.get(img_num).setImageBitmap(compressedBitmap);
                    img_bitmaps.add(compressedBitmap);
                    // On success the URL is appended, img_num is recounted, delete mode is turned
                    // off and the slots are redrawn, so the next slot becomes the add button.
                    UploadFileUtils.uploadFile(imageBytes, new UploadFileUtils.UploadFileCallBack() {
                        @Override
                        public void uploadSuccess(String url) {
                            urls.add(url);
                            img_num = urls.size();
                            isDelete = false;
                            initImage();
                        }

                        @Override
                        public void uploadFailure(String message) {
                            // The preview leaves img_bitmaps and its slot.
                            img_bitmaps.remove(compressedBitmap);
                            initImage();
                            ViewInject.toast(message);
                        }
                    });
                }
                break;
            case PHOTO_REQUEST_TAKEPHOTO:
                // The camera writes to the fixed tempFile. A cancelled camera leaves it as an
                // earlier shot wrote it, and a missing file means the shot was not saved: in both
                // cases nothing is added.
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (!tempFile.exists()) {
                    ViewInject.toast(getString(R.string.img_not_exsit));
                } else {
                    // The bitmap is rotated by the degree read from tempFile before compression,
                    // so the preview and the uploaded bytes share that orientation.
                    int degree = PhotoUtils.readPictureDegree(PhotoUtils.getRealPathFromURI(aty, Uri.fromFile(tempFile)));
                    bitmap = PhotoUtils.rotaingImageView(degree, PhotoUtils.decodeUriAsBitmap(aty, Uri.fromFile(tempFile)));
                    compressedBitmap = PhotoUtils.compressImage(bitmap);
                    imageBytes = PhotoUtils.Bitmap2Bytes(compressedBitmap);
                    imgs.get(img_num).setImageBitmap(compressedBitmap);
                    img_bitmaps.add(compressedBitmap);
                    UploadFileUtils.uploadFile(imageBytes, new UploadFileUtils.UploadFileCallBack() {
                        @Override
                        public void uploadSuccess(String url) {
                            urls.add(url);
                            img_num = urls.size();
                            isDelete = false;
                            initImage();
                        }

                        @Override
                        public void uploadFailure(String message) {
                            // The preview leaves img_bitmaps and its slot.
                            img_bitmaps.remove(compressedBitmap);
                            initImage();
                            ViewInject.toast(message);
                        }
                    });
                }
                break;
            // Only a RESULT_OK return is read; the "kid" extra sets the name, the photo and the
            // kid_id that submit requires.
            case CHOOSE_KID:
                if (resultCode == RESULT_OK) {
                    Kid kid = (Kid) data.getExtras().getSerializable("kid");
                    kid_name.setText(kid.getName());
                    kid_id = kid.getKidId();
                    ImageLoader.getInstance().displayImage(kid.getPhoto(), kid_photo, ImageLoaderKit.KidheadImageOption);
                }
                break;
            default:
                break;
        }
    }
}
