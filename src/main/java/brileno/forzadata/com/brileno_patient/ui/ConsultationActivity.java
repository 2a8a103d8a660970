/*
 * Collects a consultation order (a service type from a spinner, start and end dates, a
 * description, two to seven doctor rows and up to seven photos) and posts it as JSON. initData
 * loads the service list into the spinner, and initWidget builds the doctor list, the listeners
 * and the photo grid. Each shot or picked photo is compressed, previewed in the next free slot and
 * uploaded, and only the URL that comes back enters urls, which submit joins into the order. Photo
 * state lives in img_bitmaps, urls and img_num, which are kept in step, and initImage redraws all
 * eight slots from them. After a successful post, isSuccess blocks any further submit and a
 * success popup opens.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.ConsultationAdapter;
import brileno.forzadata.com.brileno_patient.domain.OfficeDoctor;
import brileno.forzadata.com.brileno_patient.domain.Services;
import brileno.forzadata.com.brileno_patient.domain.TOfficeDoctor;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.DateUtil;
import brileno.forzadata.com.brileno_patient.utils.PhotoUtils;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.UploadFileUtils;
import brileno.forzadata.com.brileno_patient.utils.Utils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.ServicesCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.VoidCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.ServiceResult;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 会诊
 */
public class ConsultationActivity extends KJActivity {
    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.desc)
    private EditText desc;
    @BindView(id = R.id.list_view)
    private ListView listView;
    @BindView(click = true, id = R.id.start_time)
    private TextView start_time;
    @BindView(click = true, id = R.id.end_time)
    private TextView end_time;
    @BindView(id = R.id.spinner)
    private Spinner spinner;
    @BindView(id = R.id.layout)
    private LinearLayout layout;
    @BindView(id = R.id.add)
    private ImageView add;
    @BindView(id = R.id.submit)
    private Button submit;
    private ConsultationAdapter spinnerAdapter;
    /**
     * Starts empty. initWidget adds two blank rows, and the add button grows it to at most seven.
     * Row delete buttons shrink it but never below two, because they are hidden at size two. Each
     * row's EditTexts write straight back into these objects.
     */
    private List<OfficeDoctor> doctors = new ArrayList<OfficeDoctor>();
    private ListViewAdapter listViewAdapter;
    /**
     * Replaced wholesale by the server list in initData, with a placeholder inserted at index 0,
     * so spinner positions index it directly.
     */
    private List<Services> services = new ArrayList<Services>();
    /**
     * Stays 0 until a spinner selection sets it, and submit refuses to post while it is 0.
     */
    private int serviceId = 0;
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
     * Eight photo slots in layout order. Slot i shows entry i of img_bitmaps; the slot just after
     * the last photo serves as the add button and the next one as the delete-mode toggle.
     */
    private List<ImageView> imgs = new ArrayList<ImageView>();
    /**
     * Delete markers, paired by index with imgs; only the first img_num of them are ever made
     * visible.
     */
    private List<ImageView> deletes = new ArrayList<ImageView>();
    /**
     * Count of uploaded photos. Every assignment sets it to urls.size() after an upload or
     * removal, so a photo still uploading is not counted; it ranges from 0 to 7.
     */
    private int img_num = 0;
    /**
     * Delete mode: while true, markers show on the photos and tapping a photo asks to remove it. A
     * finished upload, or closing the success popup, turns it off.
     */
    private boolean isDelete = false;
    // 判断是否为照相或从图库中选择
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private Bitmap bitmap;
    /**
     * Holds the latest compressed photo. The upload failure callbacks remove this same object from
     * img_bitmaps, which matches the pending photo because addListener allows only one upload at a
     * time.
     */
    private Bitmap compressedBitmap;
    private byte[] imageBytes;
    private Dialog dialog;
    /**
     * Server URLs of uploaded photos in slot order; index i pairs with index i of img_bitmaps.
     */
    private List<String> urls = new ArrayList<String>();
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
     * Index of the photo awaiting delete confirmation, or -1 when there is none;
     * confirmDeleteListener skips removal on -1.
     */
    private int delete_num = -1;
    /**
     * Previews in slot order. While an upload is pending it holds one more entry than urls, and
     * addListener uses that gap to refuse a new photo.
     */
    private List<Bitmap> img_bitmaps = new ArrayList<Bitmap>();
    /**
     * Set once the order is posted; from then on the submit button only shows a toast, and nothing
     * sets it back.
     */
    private boolean isSuccess = false;
    private PopupWindow popup;
    // 判断照相的临时file文件
    private File tempFile = new File(Environment.getExternalStorageDirectory() +
            "/brileno_patient",
            PhotoUtils.getPhotoFileName());

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_consultation);
    }

    @Override
    public void initData() {
        super.initData();
        Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty,
                getString(R.string.send_request),
                true);
        // Fetches the service list. On success a placeholder named from empty_consultation goes to
        // index 0, so a server list [A, B] becomes [placeholder, A, B] and spinner position 2 maps
        // to B. Until this returns, the spinner has no adapter.
        VolleyHttp.getInstance().get(Constant.SERVICES + "2",
                new ServicesCallBack() {
                    @Override
                    public void onSuccess(ServiceResult entity) {
                        services = entity.getServices();
                        // 在列表开头添加一个空的会诊方式选项
                        Services service = new Services();
                        service.setName(getString(R.string.empty_consultation));
                        services.add(0, service);
                        spinnerAdapter = new ConsultationAdapter(aty, services);
                        spinner.setAdapter(spinnerAdapter);
                    }

                    @Override
                    public void onFailed(String message) {
                        ViewInject.toast(aty, message);
                    }
                });
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTitle();
        // Touching the background moves focus from the description to the layout and hides the
        // keyboard. Returning false leaves the touch unconsumed, so the layout's normal handling
        // still runs.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(desc.getWindowToken(),
                        0);
                return false;
            }
        });
        // Two blank rows are the minimum, since the adapter hides delete buttons when exactly two
        // rows remain.
        doctors.add(new OfficeDoctor());
        doctors.add(new OfficeDoctor());
        listViewAdapter = new ListViewAdapter();
        listView.setAdapter(listViewAdapter);
        // Called again after every row add or remove, each time the row count changes.
        UIHelper.setListViewHeightBasedOnChildren(listView);
        setListener();

        initImageView();
    }

    private void setListener() {
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The limit counts all rows, filled or blank, so at most seven doctors can be
                // entered.
                if (doctors.size() >= 7) {
                    ViewInject.toast(aty, "最多邀请7位专家");
                } else {
                    doctors.add(new OfficeDoctor());
                    listViewAdapter.notifyDataSetChanged();
                    UIHelper.setListViewHeightBasedOnChildren(listView);
                }
            }
        });
        // Spinner设置监听
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // serviceId holds the id of the chosen service, and submit treats 0 as no service
                // chosen.
                serviceId = services.get(position).getId();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        start_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens with the date the field currently shows and is handed start_time as its
                // target view.
                ViewInject.create().getDateDialog(start_time.getText().toString(),
                        "",
                        start_time,
                        false);
            }
        });
        end_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The end-date dialog opens at today plus 14 days.
                long timestamp = Utils.getTimestamp(DateUtil.getCurrentDate()) + 14 * DateUtil.DAY_MILLSEC;
                Date date = new Date(timestamp);
                String time = DateUtil.fortmat2yyyy_MM_dd(date);
                ViewInject.create().getDateDialog(time,
                        "",
                        end_time,
                        false);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the post's onSuccess sets isSuccess, so any number of failed attempts can
                // still be retried.
                if (isSuccess) {
                    ViewInject.toast(aty, "已成功下单，请勿重复下单");
                } else {
                    submit();
                }
            }
        });
    }

    /**
     * Validates in a fixed order: at least one filled doctor row, then a chosen service, then both
     * dates. The first failure shows a toast and nothing is posted. Dates are sent as timestamps
     * from Utils.getTimestamp of the field text.
     */
    private void submit() {
        JSONArray array = getDoctorsJSONArray();
        // When no row has a name or hospital, getDoctorsJSONArray has already shown its own toast,
        // and this toast follows it.
        if (array.length() == 0) {
            ViewInject.toast("请至少填写一个医生信息");
        } else {
            String start_time_str = start_time.getText().toString();
            String end_time_str = end_time.getText().toString();
            String descStr = desc.getText().toString();
            String img_urls = "";
            // Joins URLs with commas: urls [u1, u2] give "u1,u2", and no photos give an empty
            // string.
            for (int i = 0; i < urls.size(); i++) {
                if (i == 0) {
                    img_urls = urls.get(i);
                } else {
                    img_urls = img_urls + "," + urls.get(i);
                }
            }
            if (serviceId == 0) {
                ViewInject.toast(aty, "请选择会诊方式");
            } else if (StringUtils.isEmpty(start_time_str) || StringUtils.isEmpty(end_time_str)) {
                ViewInject.toast(aty, "请选择就诊时间");
            } else {
                Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty,
                        getString(R.string.send_request),
                        true);
                // Keys sent: serviceId, description, urls, startTime, endTime and doctors. The
                // description and urls may be empty strings.
                JSONObject value = new JSONObject();
                try {
                    value.put("serviceId",
                            serviceId);
                    value.put("description",
                            descStr);
                    value.put("urls",
                            img_urls);
                    value.put("startTime",
                            Utils.getTimestamp(start_time_str));
                    value.put("endTime",
                            Utils.getTimestamp(end_time_str));
                    value.put("doctors",
                            array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success marks the order done and opens the popup. Failure only toasts, so the
                // form stays editable and submit can be tried again.
                VolleyHttp.getInstance().postJson(Constant.OFFICE_ORDER,
                        value,
                        new VoidCallBack() {
                            @Override
                            public void onSuccess(Void entity) {
                                isSuccess = true;
                                initPopupWindow();
                            }

                            @Override
                            public void onFailed(String message) {
                                ViewInject.toast(aty, message);
                            }
                        });
            }
        }
    }

    /**
     * Shows a full-screen success popup centred over layout. Its close icon dismisses it, clearing
     * delete mode and redrawing the photos if the mode was on. Its button opens OrderActivity with
     * status 9 in the bundle.
     */
    private void initPopupWindow() {
        View popupWindow_view = getLayoutInflater().inflate(R.layout.brileno_pop_success,
                null,
                false);
        ImageView finish = (ImageView) popupWindow_view.findViewById(R.id.finish);
        Button button = (Button) popupWindow_view.findViewById(R.id.button);
        popup = ViewInject.create().createWindow(popupWindow_view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                R.color.light_bg);
        popup.showAtLocation(layout,
                Gravity.CENTER,
                0,
                0);
        finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (isDelete) {
                    isDelete = false;
                    initImage();
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("status", 9);
                skipActivity(aty, OrderActivity.class, bundle);
            }
        });
    }

    /**
     * Keeps each row where either the name or the hospital has text, then turns it into a
     * doctorName/hospital object, with an empty field sent as "". For example, rows (A, null),
     * (null, null) and (null, H1) yield two objects, (A, "") and ("", H1); blank rows are dropped
     * rather than rejected.
     */
    private JSONArray getDoctorsJSONArray() {
        List<TOfficeDoctor> list = new ArrayList<TOfficeDoctor>();
        for (int i = 0; i < doctors.size(); i++) {
            OfficeDoctor doctor = doctors.get(i);
            if (!StringUtils.isEmpty(doctor.getDoctorName()) || !StringUtils.isEmpty(doctor.getHospital())) {
                TOfficeDoctor t = new TOfficeDoctor();
                t.setDoctorName(doctor.getDoctorName());
                t.setHospital(doctor.getHospital());
                list.add(t);
            }
        }
        JSONArray array = new JSONArray();
        // With no kept row it toasts and returns an empty array, which submit then treats as
        // invalid.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String name = list.get(i).getDoctorName();
                if (StringUtils.isEmpty(name)) {
                    name = "";
                }
                String hospital = list.get(i).getHospital();
                if (StringUtils.isEmpty(hospital)) {
                    hospital = "";
                }
                JSONObject obj = new JSONObject();
                try {
                    obj.put("doctorName",
                            name);
                    obj.put("hospital",
                            hospital);
                    array.put(obj);
                } catch (JSONException e) {
                    // A failing put only logs, and that row is left out of the array.
                    KJLoger.debug(aty.getClass().toString() + "获取doctors的JSONArray失败");
                }
            }
        } else {
            ViewInject.toast(aty, "请添加医生信息");
        }
        return array;
    }

    // 适配器
    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return doctors.size();
        }

        @Override
        public OfficeDoctor getItem(int i) {
            return doctors.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row's
            // watchers are bound only to the views just created.
            convertView = LayoutInflater.from(aty).inflate(R.layout.brileno_consultation_list_item,
                    null,
                    false);
            final EditText name = (EditText) convertView.findViewById(R.id.name);
            final EditText hospital = (EditText) convertView.findViewById(R.id.hospital);
            ImageView delete = (ImageView) convertView.findViewById(R.id.delete);
            // setText runs before the watcher is attached, so filling the row from its entry does
            // not trigger a write back into it.
            name.setText(doctors.get(position).getDoctorName());
            name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // position is captured when the row is drawn. After a removal,
                    // notifyDataSetChanged redraws the rows, so the captured positions line up
                    // with the list again.
                    doctors.get(position).setDoctorName(name.getText().toString());
                }
            });
            hospital.setText(doctors.get(position).getHospital());
            hospital.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    doctors.get(position).setHospital(hospital.getText().toString());
                }
            });

            // With two rows the button is hidden and gets no listener, which keeps at least two
            // rows.
            if (doctors.size() == 2) {
                delete.setVisibility(View.INVISIBLE);
            } else {
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the entry at this row's position, then redraws the list and
                        // re-measures it.
                        doctors.remove(position);
                        listViewAdapter.notifyDataSetChanged();
                        UIHelper.setListViewHeightBasedOnChildren(listView);
                    }
                });
            }
            return convertView;
        }
    }

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle(getString(R.string.consultation));
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button closes the screen without posting anything.
                finish();
            }
        });
    }

    //初始化界面图片
    private void initImageView() {
        // initImage indexes both lists in step, so each must hold eight views in matching order
        // before it runs.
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
     * Redraws every slot from img_num and img_bitmaps: all slots are hidden and cleared first,
     * then the first img_num show photos, then the add and toggle slots are placed after them.
     * With img_num 3, slots 0–2 show photos, slot 3 is the add button and slot 4 the delete
     * toggle. At 0 only the add button shows; at 7, slot 7 holds only the toggle, so no further
     * photo can be added.
     */
    private void initImage() {
        for (int i = 0; i < deletes.size(); i++) {
            deletes.get(i).setVisibility(View.GONE);
        }
        // Markers come back only for real photos when delete mode is on, so a redraw after a
        // confirmed delete keeps the mode.
        if (isDelete) {
            for (int i = 0; i < img_num; i++) {
                deletes.get(i).setVisibility(View.VISIBLE);
            }
        }
        for (int i = 0; i < imgs.size(); i++) {
            imgs.get(i).setVisibility(View.GONE);
            imgs.get(i).setImageBitmap(null);
        }
        for (int i = 0; i < img_num; i++) {
            final int finalI = i;
            imgs.get(i).setVisibility(View.VISIBLE);
            imgs.get(i).setImageBitmap(img_bitmaps.get(i));
            // A photo tap does nothing unless delete mode is on; then its index goes into
            // delete_num and a confirm dialog opens.
            imgs.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isDelete) {
                        delete_num = finalI;
                        dialog = UIHelper.create()
                                .getCommonDialogView(aty,
                                        "确认删除该照片？",
                                        confirmDeleteListener);
                    }
                }
            });
        }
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
            // This branch only runs for img_num 1 to 6, so img_num + 1 is at most 7 and stays
            // within the eight slots.
            imgs.get(img_num + 1).setVisibility(View.VISIBLE);
            imgs.get(img_num).setBackground(getResources().getDrawable(R.drawable.selector_license_pic));
            imgs.get(img_num).setOnClickListener(addListener);
            imgs.get(img_num + 1).setBackground(getResources().getDrawable(R.drawable.delete));
            imgs.get(img_num + 1).setOnClickListener(deleteListener);
        }
    }

    View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A picture still uploading is in img_bitmaps but not yet in urls; the next one waits
            // for it, so the lists stay paired and the slots within eight.
            if (img_bitmaps.size() > urls.size()) {
                ViewInject.toast(aty, "图片上传中，请稍候");
            } else {
                // Passes both request codes and tempFile; onActivityResult reads tempFile back in
                // the camera case.
                PhotoUtils.getPhoto(aty,
                        PHOTO_REQUEST_TAKEPHOTO,
                        PHOTO_REQUEST_GALLERY,
                        tempFile);
            }
        }
    };
    // 删除确认框监听
    View.OnClickListener confirmDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog is closed first. With delete_num at -1 nothing is removed, and only the
            // redraw runs.
            dialog.cancel();
            if (delete_num != -1) {
                // Removing the same index from urls and img_bitmaps keeps them paired. Removing
                // index 1 of three photos leaves two, and the third moves into slot 1.
                urls.remove(delete_num);
                img_bitmaps.remove(delete_num);
                img_num = urls.size();
                delete_num = -1;
            }
            initImage();
        }
    };
    // 图片删除Listener
    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles only the markers, without a full redraw. Photo listeners check isDelete at
            // tap time, so they follow the new mode.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches preview the new photo in slot img_num, which is the add slot, add it to
        // img_bitmaps and upload its bytes. Only the success callback extends urls and moves
        // img_num on.
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:// 照相机
                // A cancelled camera leaves tempFile as an earlier shot wrote it: nothing is added.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // If the file is missing, a toast is shown and nothing is added.
                if (tempFile.exists()) {
                    String path = PhotoUtils.getRealPathFromURI(aty, Uri.fromFile(tempFile));
                    // The camera photo is rotated by its stored degree before compression; the
                    // gallery branch has no such step.
                    int degree = PhotoUtils.readPictureDegree(path);
                    bitmap = PhotoUtils.rotaingImageView(degree,
                            PhotoUtils.decodeUriAsBitmap(aty, Uri.fromFile(tempFile)));
                    compressedBitmap = PhotoUtils.compressImage(bitmap);
                    imageBytes = PhotoUtils.Bitmap2Bytes(compressedBitmap);
                    imgs.get(img_num).setImageBitmap(compressedBitmap);
                    img_bitmaps.add(compressedBitmap);
                    UploadFileUtils.uploadFile(imageBytes, new UploadFileUtils.UploadFileCallBack() {
                        @Override
                        public void uploadSuccess(String url) {
                            // Appending and then setting img_num to urls.size() moves the add slot
                            // on by one, for example from two photos to three. It also leaves
                            // delete mode.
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
                } else {
                    ViewInject.toast(getString(R.string.img_not_exsit));
                }
                break;

            case PHOTO_REQUEST_GALLERY:
                // A gallery result goes on only when an Intent came back, and its data Uri is
                // decoded directly.
                if (data != null) {
                    bitmap = PhotoUtils.decodeUriAsBitmap(aty, data.getData());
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
        }
    }
}
