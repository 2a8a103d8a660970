/*
 * Lets the user write a description and attach photos for each of three categories of a record,
 * then posts the record. initData fills descs and the per-category picture and bitmap lists, from
 * the passed profile in edit mode. initWidget builds the eight image slots, and initImage redraws
 * them from those lists. Photos from the camera or gallery are compressed, previewed, added to a
 * bitmap list and uploaded; only a successful upload adds the returned URL to the matching picture
 * list. submit builds one Detail per category from descs and the picture lists and posts the
 * profile as JSON.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Detail;
import brileno.forzadata.com.brileno_patient.domain.HospitalProfile;
import brileno.forzadata.com.brileno_patient.domain.Picture;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PhotoUtils;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.UploadFileUtils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.VoidCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class AddRecordDescActivity extends KJActivity {
    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;

    @BindView(id = R.id.layout)
    private LinearLayout layout;
    @BindView(id = R.id.desc)
    private EditText desc;
    /**
     * One description per category, indexed by type; entries stay null until loaded in edit mode
     * or typed.
     */
    private String[] descs = new String[3];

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
    /**
     * The eight photo slots in screen order, filled by initImageView; initImage indexes them by
     * photo position.
     */
    private List<ImageView> imgs = new ArrayList<>();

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
     * Delete badges paired by index with imgs; badge i sits on photo i.
     */
    private List<ImageView> deletes = new ArrayList<>();

    /**
     * Recomputed by initImage from the current category's picture list; it is also the index of
     * the add slot.
     */
    private int img_num = 0;// 当前图片有多少张
    /**
     * Delete mode, switched by the last slot's delete button; in it, tapping a photo asks to
     * remove it.
     */
    private boolean isDelete = false;
    // 保存当前画面的image
    private List<Picture> pictures0 = new ArrayList<>();
    private List<Picture> pictures1 = new ArrayList<>();
    private List<Picture> pictures2 = new ArrayList<>();
    /**
     * Filled by submit with pictures0..2 so that Detail i can take list i.
     */
    private List<List<Picture>> pictures = new ArrayList<>();
    /**
     * -1 means no photo is chosen for deletion.
     */
    private int delete_num = -1;// 删除第几个图片
    private byte[] imageBytes;
    /**
     * Bitmap list i pairs by index with picture list i. During an upload the bitmap list holds one
     * extra preview at its end until the URL arrives.
     */
    private List<Bitmap> img_bitmaps0 = new ArrayList<>();
    private List<Bitmap> img_bitmaps1 = new ArrayList<>();
    private List<Bitmap> img_bitmaps2 = new ArrayList<>();

    /**
     * Kept in a field so confirmDeleteListener can cancel it.
     */
    private Dialog dialog;// 确认删除提示dialog
    /**
     * Created once per activity instance, so every camera shot from this screen is written to the
     * same file.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory() +
            "/brileno_patient", PhotoUtils.getPhotoFileName());
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 裁剪

    /**
     * Selects which list triple, description and slots are in use; submit sends it as type + 1.
     */
    private int type = 0;// 当前类别：0,1,2
    private long kid_id;
    private boolean isEdit = false;

    private HospitalProfile profile = new HospitalProfile();

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_add_record_desc);
    }

    @Override
    public void initData() {
        super.initData();
        // getExtras must not be null here, or the getLong call throws a NullPointerException.
        Bundle bundle = getIntent().getExtras();
        kid_id = bundle.getLong("kid_id");
        profile = (HospitalProfile) bundle.getSerializable("profile");
        // The edit flag travels under the key "boolean"; it is false when absent.
        isEdit = bundle.getBoolean("boolean");
        // 回显数据
        if (isEdit) {
            // Edit mode needs at least three details in category order, or get(i) throws
            // IndexOutOfBoundsException.
            pictures0 = profile.getDetails().get(0).getPictures();
            pictures1 = profile.getDetails().get(1).getPictures();
            pictures2 = profile.getDetails().get(2).getPictures();
            for (int j = 0; j < pictures0.size(); j++) {
                loadBitmap(pictures0, img_bitmaps0, pictures0.get(j));
            }

            for (int j = 0; j < pictures1.size(); j++) {
                loadBitmap(pictures1, img_bitmaps1, pictures1.get(j));
            }

            for (int j = 0; j < pictures2.size(); j++) {
                loadBitmap(pictures2, img_bitmaps2, pictures2.get(j));
            }
            // Reuses the saved descriptions so initLine shows the first one in the text field.
            descs = new String[]{profile.getDetails().get(0).getOpDesc(),
                    profile.getDetails().get(1).getOpDesc(), profile.getDetails().get(2).getOpDesc()};
        }
    }

    /**
     * Holds a place in bitmaps for a stored photo and loads it off the main thread; once it
     * arrives it takes the photo's place of that moment (a delete may have moved it) and the slots
     * are redrawn.
     */
    private void loadBitmap(final List<Picture> pics, final List<Bitmap> bitmaps, final Picture picture) {
        bitmaps.add(null);
        ImageLoader.getInstance().loadImage(picture.getPicUrl(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The photo is looked up again when its bitmap arrives; -1 means it was deleted
                // meanwhile, so the bitmap is dropped.
                int i = pics.indexOf(picture);
                if (i != -1) {
                    bitmaps.set(i, loadedImage);
                }
                // A photo in the memory cache comes at once, before initWidget has built the slots.
                if (!imgs.isEmpty()) {
                    initImage();
                }
            }
        });
    }
    private void submit() {
        // These lists are appended on every save, but get(i) below reads only the first three
        // entries, which are the same list objects. A save retried after a failure therefore sends
        // the current photos.
        pictures.add(pictures0);
        pictures.add(pictures1);
        pictures.add(pictures2);

        // 配置json
        List<Detail> details = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Detail detail = new Detail();
            detail.setOpDesc(descs[i]);
            // Categories 0, 1 and 2 go out as types 1, 2 and 3.
            detail.setType(i + 1);
            detail.setPictures(pictures.get(i));
            details.add(detail);
        }
        // The cast keeps only the low 32 bits of the long id.
        profile.setAccId((int) kid_id);
        profile.setDetails(details);
        profile.setHospitalProfileType(0);

        JSONObject value = null;
        try {
            // fastjson serialises the profile and org.json reparses it for the Volley call. On a
            // JSONException nothing is sent and the stack trace is printed.
            value = new JSONObject(JSON.toJSONString(profile));
            VolleyHttp.getInstance().postJson(Constant.ADD_HOSPITAL_PROFILE, value,
                    new VoidCallBack() {
                        @Override
                        public void onSuccess(Void entity) {
                            // 刷新病历列表
                            Constant.REFRESH = true;
                            Intent intent = new Intent(aty, HealthRecordActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        @Override
                        public void onFailed(String message) {
                            // The screen stays open with its edits, so the user can save again.
                            ViewInject.toast(aty, message);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTitle();
        // Tapping empty layout moves focus there and hides the keyboard; returning false lets the
        // touch go on to other handlers.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                // 在布局监听触摸事件，并关闭输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(desc.getWindowToken(), 0);
                return false;
            }
        });

        // initImageView must fill imgs and deletes first, because initLine ends with initImage,
        // which indexes them.
        initImageView();
        initLine();
    }

    private void initLine() {
        // The text is set before the watcher is added, so loading it does not fire
        // afterTextChanged.
        desc.setText(descs[type]);
        desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change is saved at once under the current category, so submit needs no read
                // from the field.
                descs[type] = desc.getText().toString();
            }
        });
        initImage();
    }

    // 初始化图片显示的预览
    private void initImageView() {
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

    private void initImage() {
        // The count comes from the picture list rather than the bitmaps, so a preview still
        // uploading is not counted.
        switch (type) {
            case 0:
                img_num = pictures0.size();
                break;
            case 1:
                img_num = pictures1.size();
                break;
            case 2:
                img_num = pictures2.size();
                break;
        }
        // 先通通隐藏，再判断显示数量
        for (int i = 0; i < deletes.size(); i++) {
            deletes.get(i).setVisibility(View.GONE);
        }
        if (isDelete) {
            for (int i = 0; i < img_num; i++) {
                deletes.get(i).setVisibility(View.VISIBLE);
            }
        }
        for (int i = 0; i < imgs.size(); i++) {
            imgs.get(i).setVisibility(View.GONE);
            // Clearing bitmaps on every slot stops a slot left behind by a delete from showing its
            // old photo.
            imgs.get(i).setImageBitmap(null);
        }

        // Bitmap i pairs with picture i; a photo whose bitmap is still loading holds a null
        // placeholder and shows blank.
        for (int i = 0; i < img_num; i++) {
            imgs.get(i).setVisibility(View.VISIBLE);
            switch (type) {
                case 0:
                    imgs.get(i).setImageBitmap(img_bitmaps0.get(i));
                    break;
                case 1:
                    imgs.get(i).setImageBitmap(img_bitmaps1.get(i));
                    break;
                case 2:
                    imgs.get(i).setImageBitmap(img_bitmaps2.get(i));
                    break;
            }

            // A final copy is captured because the listener runs later, after the loop variable
            // has moved on.
            final int finalI = i;
            imgs.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside delete mode a photo tap does nothing.
                    if (isDelete) {
                        delete_num = finalI;
                        dialog = UIHelper.create().getCommonDialogView(aty,
                                "确认删除该照片？", confirmDeleteListener);
                    }
                }
            });
        }

        // With no photos, slot 0 is the add button and no delete button is shown.
        if (img_num == 0) {
            imgs.get(0).setVisibility(View.VISIBLE);
            imgs.get(0).setBackground(getResources().getDrawable(R.drawable.selector_license_pic));
            imgs.get(0).setOnClickListener(addListener);
            // 不需要显示删除按键
        } else if (img_num == 7) {
            imgs.get(7).setVisibility(View.VISIBLE);
            imgs.get(7).setBackground(getResources().getDrawable(R.drawable.delete));
            imgs.get(7).setOnClickListener(deleteListener);
        } else {
            // For example, with img_num 3, slots 0 to 2 show photos, slot 3 adds, slot 4 toggles
            // delete mode and slots 5 to 7 stay hidden.
            imgs.get(img_num).setVisibility(View.VISIBLE);
            imgs.get(img_num + 1).setVisibility(View.VISIBLE);
            imgs.get(img_num).setBackground(getResources().getDrawable(R.drawable.selector_license_pic));
            imgs.get(img_num).setOnClickListener(addListener);

            imgs.get(img_num + 1).setBackground(getResources().getDrawable(R.drawable.delete));
            imgs.get(img_num + 1).setOnClickListener(deleteListener);
        }
    }

    View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A photo still uploading has its preview in a bitmap list but no picture yet; the
            // next one waits for it, so the lists stay paired and the slots within eight.
            if (img_bitmaps0.size() + img_bitmaps1.size() + img_bitmaps2.size()
                    > pictures0.size() + pictures1.size() + pictures2.size()) {
                ViewInject.toast(aty, "图片上传中，请稍候");
            } else {
                // Camera or gallery results come back to onActivityResult under these request
                // codes; the camera writes into tempFile.
                PhotoUtils.getPhoto(aty, PHOTO_REQUEST_TAKEPHOTO, PHOTO_REQUEST_GALLERY, tempFile);
            }
        }
    };

    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the badges change here; the photo listeners read isDelete when tapped.
            isDelete = !isDelete;
            if (isDelete) {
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

    View.OnClickListener confirmDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.cancel();
            // Without a chosen photo, confirming only closes the dialog and redraws.
            if (delete_num != -1) {
                switch (type) {
                    case 0:
                        // Removing by index from both lists keeps them paired; later photos shift
                        // down one slot.
                        pictures0.remove(delete_num);
                        img_bitmaps0.remove(delete_num);
                        break;
                    case 1:
                        pictures1.remove(delete_num);
                        img_bitmaps1.remove(delete_num);
                        break;
                    case 2:
                        pictures2.remove(delete_num);
                        img_bitmaps2.remove(delete_num);
                        break;
                }
                delete_num = -1;
            }
            // The redraw keeps isDelete, so badges stay up for further deletions.
            initImage();
        }
    };

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.BOTH_BUTTONS);
        titleBar.setTitle("新增病例");
        titleBar.setRightText(getString(R.string.save));
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to AddRecordActivity with the edit flag off. REORDER_TO_FRONT brings
                // an existing instance forward, and this screen is left on the stack without being
                // finished.
                Bundle bundle = new Bundle();
                bundle.putBoolean("boolean", false);
                Intent intent = new Intent(aty, AddRecordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtras(bundle);
                showActivity(aty, intent);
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
     * A field rather than a local: the upload failure callbacks read it later to find the preview
     * to remove.
     */
    private Bitmap compressedBitmap;
    private Bitmap bitmap;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 拍一张图片获取其路径
            case PHOTO_REQUEST_TAKEPHOTO:
                // A cancelled camera leaves tempFile as an earlier shot wrote it: nothing is added.
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (tempFile.exists()) {
                    // The EXIF orientation of the shot is read, and the bitmap is rotated upright
                    // before compression.
                    int degree = PhotoUtils.readPictureDegree(PhotoUtils.getRealPathFromURI(aty, Uri.fromFile(tempFile)));
                    bitmap = PhotoUtils.rotaingImageView(degree, PhotoUtils.decodeUriAsBitmap(aty, Uri.fromFile(tempFile)));
                    compressedBitmap = PhotoUtils.compressImage(bitmap);
                    imageBytes = PhotoUtils.Bitmap2Bytes(compressedBitmap);
                    // img_num is the add slot here, so the preview appears in place of the add
                    // button until the next redraw.
                    imgs.get(img_num).setImageBitmap(compressedBitmap);

                    // The preview joins the bitmaps before the upload, which makes addListener
                    // refuse another pick until the upload returns.
                    switch (type) {
                        case 0:
                            img_bitmaps0.add(compressedBitmap);
                            break;
                        case 1:
                            img_bitmaps1.add(compressedBitmap);
                            break;
                        case 2:
                            img_bitmaps2.add(compressedBitmap);
                            break;
                    }
                    UploadFileUtils.uploadFile(imageBytes, new UploadFileUtils.UploadFileCallBack() {
                        @Override
                        public void uploadSuccess(String picUrl) {
                            Picture picture = new Picture();
                            picture.setPicUrl(picUrl);
                            // type is read when the upload returns, not when the photo was taken.
                            switch (type) {
                                case 0:
                                    pictures0.add(picture);
                                    img_num = pictures0.size();
                                    break;
                                case 1:
                                    pictures1.add(picture);
                                    img_num = pictures1.size();
                                    break;
                                case 2:
                                    pictures2.add(picture);
                                    img_num = pictures2.size();
                                    break;
                            }
                            // A finished upload leaves delete mode, so a new photo never appears
                            // with a badge.
                            isDelete = false;
                            initImage();
                        }

                        @Override
                        public void uploadFailure(String err) {
                            // The preview leaves its bitmap list and its slot.
                            img_bitmaps0.remove(compressedBitmap);
                            img_bitmaps1.remove(compressedBitmap);
                            img_bitmaps2.remove(compressedBitmap);
                            initImage();
                            ViewInject.toast(err);
                        }
                    });
                } else {
                    // If the camera reported success but the file is missing, nothing is added and
                    // only a toast is shown.
                    ViewInject.toast(getString(R.string.img_not_exsit));
                }
                break;

            // 直接从相册中获取
            case PHOTO_REQUEST_GALLERY:
                // A gallery pick that returns no data adds nothing; otherwise the image is decoded
                // from its content URI without an EXIF rotation.
                if (data != null) {
                    bitmap = PhotoUtils.decodeUriAsBitmap(aty, data.getData());
                    compressedBitmap = PhotoUtils.compressImage(bitmap);
                    imageBytes = PhotoUtils.Bitmap2Bytes(compressedBitmap);
                    // From here on, the steps are the same as in the camera case: preview, bitmap
                    // list, then upload.
                    imgs.get(img_num).setImageBitmap(compressedBitmap);

                    switch (type) {
                        case 0:
                            img_bitmaps0.add(compressedBitmap);
                            break;
                        case 1:
                            img_bitmaps1.add(compressedBitmap);
                            break;
                        case 2:
                            img_bitmaps2.add(compressedBitmap);
                            break;
                    }
                    UploadFileUtils.uploadFile(imageBytes, new UploadFileUtils.UploadFileCallBack() {
                        @Override
                        public void uploadSuccess(String picUrl) {
                            Picture picture = new Picture();
                            picture.setPicUrl(picUrl);
                            switch (type) {
                                case 0:
                                    pictures0.add(picture);
                                    img_num = pictures0.size();
                                    break;
                                case 1:
                                    pictures1.add(picture);
                                    img_num = pictures1.size();
                                    break;
                                case 2:
                                    pictures2.add(picture);
                                    img_num = pictures2.size();
                                    break;
                            }
                            isDelete = false;
                            initImage();
                        }

                        @Override
                        public void uploadFailure(String err) {
                            // The preview leaves its bitmap list and its slot.
                            img_bitmaps0.remove(compressedBitmap);
                            img_bitmaps1.remove(compressedBitmap);
                            img_bitmaps2.remove(compressedBitmap);
                            initImage();
                            ViewInject.toast(err);
                        }
                    });
                }
                break;
        }
    }
}
