/*
 * Shows the signed-in patient's profile page: certification state, name and gender, avatar, order
 * counts by status and invite code, along with links to other screens. Patient data arrives
 * through initUserInfo, which fetches it, stores it in SessionManager and redraws the views
 * through initView; it runs on pull-to-refresh, on refresh(), and in onResume when a shared flag
 * calls for it. Tapping the avatar starts a chain through onActivityResult: camera or gallery,
 * then crop, then upload of the cropped bytes, then submit of the returned URL. Static fields on
 * Constant carry state between this page and other screens.
 */
package brileno.forzadata.com.brileno_patient.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.domain.PatientInfo;
import brileno.forzadata.com.brileno_patient.ui.AddPhoneActivity;
import brileno.forzadata.com.brileno_patient.ui.AuthenticatedActivity;
import brileno.forzadata.com.brileno_patient.ui.CertificationActivity;
import brileno.forzadata.com.brileno_patient.ui.DoctorActivity;
import brileno.forzadata.com.brileno_patient.ui.FeedbackAndHelpActivity;
import brileno.forzadata.com.brileno_patient.ui.HealthRecordActivity;
import brileno.forzadata.com.brileno_patient.ui.OrderActivity;
import brileno.forzadata.com.brileno_patient.ui.SettingActivity;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.IdcardUtils;
import brileno.forzadata.com.brileno_patient.utils.PhotoUtils;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.UploadFileUtils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.WXFriendsHelper;
import brileno.forzadata.com.brileno_patient.utils.http.callback.BooleanCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.PatientInfoCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.ShareExpireCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.ShareExpireResult;
import brileno.forzadata.com.brileno_patient.view.BaseFragment;
import brileno.forzadata.com.brileno_patient.view.WaveHelper;
import brileno.forzadata.com.brileno_patient.view.WaveView;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.RoundImageView;

/**
 * 个人中心
 */
public class MineFragment extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{

    /**
     * With click = true, AnnotateUtil.initBindView makes this fragment the view's click listener,
     * so taps reach onClick; this layout is bound with click = false and gets no listener.
     */
    @BindView(id = R.id.order_classify, click = false)
    private RelativeLayout order_classify;

    /** 待支付 */
    @BindView(id = R.id.no_payment_layout, click = true)
    private RelativeLayout no_payment_layout;
    /**
     * Each count field like this one is filled by initView from the latest PatientInfo.
     */
    @BindView(id = R.id.no_payment_num)
    private TextView no_payment_num;

    /** 待录用 */
    @BindView(id = R.id.pending_layout, click = true)
    private RelativeLayout pending_layout;
    @BindView(id = R.id.pending_num)
    private TextView pending_num;

    /** 已确定 */
    @BindView(id = R.id.accepted_layout, click = true)
    private RelativeLayout accepted_layout;
    @BindView(id = R.id.accepted_num)
    private TextView accepted_num;

    /** 已完成 */
    @BindView(id = R.id.completed_layout, click = true)
    private RelativeLayout completed_layout;
    @BindView(id = R.id.completed_num)
    private TextView completed_num;

    /** 全部订单 */
    @BindView(id = R.id.order_layout, click = true)
    private RelativeLayout order_layout;

    /** 个人病历 */
    @BindView(id = R.id.health_records, click = true)
    private RelativeLayout health_records;

    /** 主治医生 */
    @BindView(id = R.id.mine_doctor, click = true)
    private RelativeLayout mine_doctor;

    /** 设置 */
    @BindView(id = R.id.setting, click = true)
    private RelativeLayout setting;

    /** 邀请 */
    @BindView(id = R.id.mine_invite, click = true)
    private RelativeLayout mine_invite;
    @BindView(id = R.id.invite_txt)
    private TextView invite_txt;

    /** 认证 */
    @BindView(id = R.id.hint_certification)
    private TextView hint_certification;
    /**
     * un_certification and certification are toggled as a pair by initView, so only one of them is
     * visible at a time.
     */
    @BindView(id = R.id.un_certification)
    private LinearLayout un_certification;
    @BindView(id = R.id.certification)
    private LinearLayout certification;

    @BindView(id = R.id.name)
    private TextView name;
    @BindView(id = R.id.sex)
    private ImageView sex;

    /** 用户头像*/
    @BindView(id = R.id.head_photo,click = true)
    private RoundImageView head_photo;

    /** 意见反馈 */
    @BindView(id = R.id.feedback, click = true)
    private RelativeLayout feedback;

    /** 立即认证 */
    @BindView(id = R.id.txt_certification, click = true)
    private TextView txt_certification;

    /**
     * The refresh spinner is stopped in both callbacks of initUserInfo, whether the request
     * succeeds or fails.
     */
    @BindView(id = R.id.brileno_fragment_mine_swipeRefresh)
    SwipeRefreshLayout brileno_fragment_mine_swipeRefresh;

    /**
     * Animated by mWaveHelper, which starts in onResume and is cancelled in onPause, so the wave
     * runs only while the page is in the foreground.
     */
    @BindView(id = R.id.head_waveview)
    WaveView waveView;

    private WaveHelper mWaveHelper;

    /**
     * Set only through setCtx; the certification listener and the avatar-save toasts read it.
     */
    Activity ctx;
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
    /**
     * Handed to PhotoUtils as the crop request code, so the cropped result comes back to the
     * PHOTO_REQUEST_CUT case.
     */
    private static final int PHOTO_REQUEST_CUT = 3;// 确认照片
    /**
     * The file name is chosen once, when the fragment is built; the camera writes into this file
     * and onActivityResult reads the same path back, so every capture by this instance reuses one
     * file.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory()
            +"/brileno_patient", PhotoUtils.getPhotoFileName());

    /**
     * Holds whichever dialog was created most recently; each button handler cancels the dialog
     * through this field before doing its work.
     */
    private Dialog dialog;
    private boolean isFirst =true;
    private String photo_url;

    private PatientInfo userInfo;
    /**
     * Keeps the identity string from the most recent initView call between refreshes.
     */
    private String identiti = null;
    /**
     * Stays null until the first successful load; both share buttons send its current value.
     */
    private String inviteStr;

    private boolean resume;// 用于保存resume时

    /**
     * Starts false, so a first resume while Constant.isCertification is already true also triggers
     * a load.
     */
    private boolean pause;// 用于保存pause时

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view =  inflater.inflate(R.layout.brileno_fragment_mine,container,false);
        // Must run before the next two lines, since waveView and the swipe layout are null until
        // the binding fills them.
        AnnotateUtil.initBindView(this, view);
        mWaveHelper = new WaveHelper(waveView);
        brileno_fragment_mine_swipeRefresh.setOnRefreshListener(this);

        return view;
    }


    /**
     * Call only with a non-null userInfo whose getPatient() is non-null; both are dereferenced
     * without checks. A real-name record with an empty identity string shows as uncertified.
     */
    private void initView() {
        // This block handles a certified patient; the block below tests the exact opposite
        // condition, so exactly one of them sets the visibilities.
        if (userInfo.getRealName() != null) {
            identiti = userInfo.getRealName().getIdentiti();
            if (!StringUtils.isEmpty(identiti)) {
                un_certification.setVisibility(View.GONE);
                hint_certification.setVisibility(View.GONE);
                txt_certification.setVisibility(View.GONE);
                certification.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(userInfo.getRealName().getName())) {
                    name.setText(userInfo.getRealName().getName());
                }
                // A new listener is set on every refresh and replaces the previous one.
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showActivity(getActivity(), AuthenticatedActivity.class);
                    }
                });
                sex.setVisibility(View.VISIBLE);
                // Any gender result other than "M" shows the female image.
                if (IdcardUtils.getGenderByIdCard(String.valueOf(identiti)).equals("M")) {
                    sex.setImageResource(R.drawable.male);
                } else {
                    sex.setImageResource(R.drawable.female);
                }
            }
        }
        // Either a missing real-name record or an empty identity counts as uncertified and shows
        // the prompt to certify.
        if (userInfo.getRealName() == null || StringUtils.isEmpty(userInfo.getRealName().getIdentiti())) {
            un_certification.setVisibility(View.VISIBLE);
            hint_certification.setVisibility(View.VISIBLE);
            txt_certification.setVisibility(View.VISIBLE);
            certification.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
            sex.setVisibility(View.GONE);
            hint_certification.setOnClickListener(toCertification);
            txt_certification.setOnClickListener(toCertification);
        }


        photo_url = userInfo.getPatient().getPhoto();



        // An empty URL leaves whatever image the view already shows.
        if(!StringUtils.isEmpty(photo_url)){
            ImageLoader.getInstance().displayImage(photo_url, head_photo);
        }

        // Concatenating with "" turns the count into text, so the CharSequence form of setText is
        // used and not the resource-id form; a count of 3 shows as "3".
        no_payment_num.setText(""+userInfo.getToPay());

        pending_num.setText(""+userInfo.getApplication());

        completed_num.setText(""+userInfo.getInterviewed());

        accepted_num.setText("" + userInfo.getAccepted());

        inviteStr = userInfo.getPatient().getInviteToCode();

        // An empty code leaves the earlier invite text in place.
        if(!StringUtils.isEmpty(inviteStr)){
            invite_txt.setText("邀请码："+inviteStr);
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.head_photo) {
            PhotoUtils.getPhoto(getActivity(), PHOTO_REQUEST_TAKEPHOTO,
                    PHOTO_REQUEST_GALLERY, tempFile);
        } else if (i == R.id.setting) {
            showActivity(getActivity(), SettingActivity.class);
        } else if (i == R.id.order_layout) {
            // Each order row opens OrderActivity with its own status value: 10 for all orders, 0
            // for to pay, 9 for pending, 2 for accepted and 4 for completed.
            startToOrderActivity(10);
        } else if (i == R.id.no_payment_layout) {
            startToOrderActivity(0);
        } else if (i == R.id.pending_layout) {
            startToOrderActivity(9);
        } else if (i == R.id.accepted_layout) {
            startToOrderActivity(2);
        } else if (i == R.id.completed_layout) {
            startToOrderActivity(4);
        } else if (i == R.id.health_records) {
            showActivity(getActivity(), HealthRecordActivity.class);
        } else if (i == R.id.mine_doctor) {
            showActivity(getActivity(), DoctorActivity.class);
        } else if (i == R.id.mine_invite) {
            // Asks the server about the share campaign first: an expire value of 0 opens the share
            // dialog at once, while any other value shows a notice whose confirm button opens it.
            VolleyHttp.getInstance().get(Constant.SHARE_EXPIRE,new ShareExpireCallBack() {
                @Override
                public void onSuccess(ShareExpireResult entity) {
                    if(entity.getExpire() == 0){
                        initInviteDialog();
                    }else{
                        // dialog is reassigned to the notice so its button can cancel it;
                        // initInviteDialog then overwrites the field with the share dialog.
                        dialog = UIHelper.create().getCommonDialogView(getActivity(), "Sorry,您来晚啦！亿元红包已被抢完，继续分享？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                initInviteDialog();
                            }
                        });
                    }
                }

                @Override
                public void onFailed(String message) {
                    ViewInject.toast(getActivity(),message);
                }
            });
        } else if (i == R.id.feedback) {
            showActivity(getActivity(), FeedbackAndHelpActivity.class);
        }
    }


    /**
     * Builds a dialog with two share buttons that pass 0 and 1 to share2weixin along with the
     * invite code from the last load.
     */
    private void initInviteDialog() {

        dialog = UIHelper.create().getShareDialogView(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                WXFriendsHelper.share2weixin(0, inviteStr);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                WXFriendsHelper.share2weixin(1,inviteStr);
            }
        });
    }

    /**
     * Carries the chosen status to OrderActivity under the key "status".
     */
    private void startToOrderActivity(int status) {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        showActivity(getActivity(), OrderActivity.class, bundle);
    }

    /**
     * Clears both Constant flags, then opens CertificationActivity if the stored phone number is
     * valid, or AddPhoneActivity otherwise.
     */
    View.OnClickListener toCertification = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Constant.SHOWHOME = false;
            Constant.BEFORE_CERTI = false;
            if(StringUtils.isPhone(PreferenceUtils.getPhone(ctx))){
                showActivity(getActivity(), CertificationActivity.class);
            }else{
                showActivity(getActivity(), AddPhoneActivity.class);
            }
        }

    };


    /**
     * These fields keep the crop result and the uploaded URL alive across the asynchronous upload
     * and submit callbacks.
     */
    private String tmpImgPath;
    private byte[] imageBytes;
    private String new_head_url;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                // The camera case checks resultCode, while the gallery case checks for non-null
                // data; a cancelled pick returns no data and is ignored.
                if (resultCode == Activity.RESULT_OK) {
                    // The camera returns no URI here, so the photo is located through tempFile.
                    PhotoUtils.onPhotoFromCamera(getActivity(),PHOTO_REQUEST_CUT,
                            PhotoUtils.getRealPathFromURI(getActivity(), Uri.fromFile(tempFile)));
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    //得到图片的全路径
                    PhotoUtils.onPhotoFromPick(getActivity(), PHOTO_REQUEST_CUT,
                            PhotoUtils.getRealPathFromURI(getActivity(), data.getData()), data);
                }
                break;
            case PHOTO_REQUEST_CUT:
                if (data != null) {
                    // The crop step returns the path of the cropped image as the "path" extra.
                    tmpImgPath = data.getStringExtra("path");
                    // Stored on Constant so that onResume, which runs after this callback, can
                    // show the new avatar before the upload finishes.
                    Constant.HEAD_BITMAP = PhotoUtils.getBitmapFromPath(tmpImgPath);
                    imageBytes = PhotoUtils.Bitmap2Bytes(Constant.HEAD_BITMAP);
                    // A successful upload returns the new image URL, which submit then saves to
                    // the profile; a failure only shows a toast.
                    UploadFileUtils.uploadFile(imageBytes, new UploadFileUtils.UploadFileCallBack() {
                        @Override
                        public void uploadSuccess(String str) {
                            new_head_url = str;
                            submit();
                        }

                        @Override
                        public void uploadFailure(String str) {
                            ViewInject.toast(str);
                        }
                    });
                }
                break;
        }

    }


    /**
     * Posts {"photo": new_head_url} to the avatar-update endpoint; on a true result the URL is
     * also saved to preferences, and any other outcome only shows a toast.
     */
    private void submit() {

        JSONObject valueMap = new JSONObject();
        try{
            valueMap.put("photo",new_head_url);
        }catch (JSONException e){
            e.printStackTrace();
        }

        VolleyHttp.getInstance().postJson(Constant.UPDATE_HEADIMG, valueMap, new BooleanCallBack() {
            @Override
            public void onSuccess(Boolean entity) {
                if(entity){
                    PreferenceUtils.setPhoto(getActivity(),new_head_url);
                    ViewInject.toast(ctx, "更改成功");
                }else{
                    ViewInject.toast(ctx, "更改失败");
                }
            }

            @Override
            public void onFailed(String message) {
                ViewInject.toast(ctx, message);
            }
        });
    }

    @Override
    public Activity getCtx() {
        return ctx;
    }

    @Override
    protected void lazyLoad() {

    }


    /**
     * Reloads the patient data, the same as a pull-to-refresh does.
     */
    @Override
    public void refresh() {
        initUserInfo();

    }

    public void setCtx(Activity ctx) {
        this.ctx = ctx;
    }




    /**
     * A null entity stops the spinner but leaves the views and SessionManager unchanged.
     */
    public void initUserInfo() {
        VolleyHttp.getInstance().get(Constant.PATIENT_ME, new PatientInfoCallBack() {
            @Override
            public void onSuccess(PatientInfo entity) {
                brileno_fragment_mine_swipeRefresh.setRefreshing(false);
                userInfo = entity;
                if (userInfo != null) {
                    SessionManager.getInstance().setPatientInfo(userInfo);
                    initView();
                }
            }

            @Override
            public void onFailed(String message) {
                ViewInject.toast(message);
                brileno_fragment_mine_swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();


        // Shows the bitmap left by the crop step once, then clears it so later resumes do not show
        // it again.
        if(Constant.HEAD_BITMAP != null){
            head_photo.setImageBitmap(Constant.HEAD_BITMAP);
            Constant.HEAD_BITMAP = null;
        }

        //认证状态在暂停期间发生变化时，重新加载用户信息
        resume = Constant.isCertification;
        if(resume != pause)
            initUserInfo();
        // The flag is cleared before the reload so it fires only once; when this and the
        // certification check both hold, initUserInfo runs twice.
        if(Constant.CHANGE_ORDER){
            Constant.CHANGE_ORDER = false;
            initUserInfo();
        }

        mWaveHelper.start();

    }

    @Override
    public void onPause() {
        super.onPause();
        //记录暂停时的认证状态
        pause =  Constant.isCertification;

        mWaveHelper.cancel();
    }




    /**
     * Fired by the swipe layout; initUserInfo stops the spinner when its request ends.
     */
    @Override
    public void onRefresh() { initUserInfo(); }
}
