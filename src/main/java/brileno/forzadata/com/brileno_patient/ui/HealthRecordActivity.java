/*
 * Lists a child's hospital visit records and lets the user open, add or delete them. The child
 * comes from the KID intent extra or, when none is passed, from the first entry of the account's
 * kid list. Either way, getData then loads the records for kid_id and fillUI rebuilds the list.
 * While no child is known, kid_id stays -1, and the bottom button then leads to adding a child
 * instead of a record. The list reloads on resume when another screen has set Constant.REFRESH,
 * and a ClassesDetailRefreshEvent fetches the kid again.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.HealthRecordAdapter;
import brileno.forzadata.com.brileno_patient.domain.HospitalProfile;
import brileno.forzadata.com.brileno_patient.domain.Kid;
import brileno.forzadata.com.brileno_patient.event.ClassesDetailRefreshEvent;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.BooleanCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.HospitalProfileListCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.KidListCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import de.greenrobot.event.EventBus;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.RoundImageView;

public class HealthRecordActivity extends KJActivity {

    /**
     * Intent extra key under which callers pass a serialized Kid.
     */
    public static final String KID = "KID";
    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.head_photo)
    private RoundImageView head_photo;
    @BindView(id = R.id.name)
    private TextView name;
    @BindView(id = R.id.sex)
    private ImageView sex;
    @BindView(id = R.id.add_cottom_text)
    private TextView add_cottom_text;
    @BindView(id = R.id.list_view)
    private ListView listView;
    @BindView(click = true, id = R.id.ll_add_cottom)
    private LinearLayout ll_add_cottom;
    private HealthRecordAdapter adapter;
    private List<HospitalProfile> datas = new ArrayList<>();
    private View headerView;
    private ProgressDialog progressDialog;
    private Kid kid;
    /**
     * -1 means no child is known yet; both the add button and the record request depend on this
     * value.
     */
    private long kid_id = -1;
    private Dialog dialog;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_health_record);
    }

    @Override
    protected boolean initIntent() {
        // The extra is optional; a null kid leaves kid_id at -1 and makes initData fetch the kid
        // list instead.
        kid = (Kid) getIntent().getSerializableExtra(KID);
        if (kid != null) {
            kid_id = kid.getId();
        }
        return true;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Registered here and unregistered in onDestroy, so onEvent can only fire while the screen
        // exists.
        EventBus.getDefault().register(this);
        initTitle();
        ll_add_cottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no child, the user goes to KidAddActivity in PARENTS mode; otherwise to
                // AddRecordActivity with the child id and "boolean" set to false.
                if (kid_id == -1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(KidAddActivity.ADD_TYPE, KidAddActivity.PARENTS);
                    showActivity(aty, KidAddActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("boolean", false);
                    bundle.putLong("kid_id", kid_id);
                    showActivity(aty, AddRecordActivity.class, bundle);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        if (kid == null) {
            getKid();
        } else {
            // Overwrites the value initIntent took from getId with getKidId, and the record
            // request uses this one.
            kid_id=kid.getKidId();
            name.setText(kid.getName());
            if (!StringUtils.isEmpty(kid.getPhoto())) {
                head_photo.setBackground(null);
                ImageLoader.getInstance().displayImage(kid.getPhoto(), head_photo);
            }
            if (!StringUtils.isEmpty(kid.getGender())) {
                // Only "M" and "F" change the icon; any other value keeps the layout's default.
                if (kid.getGender().equals("M")) {
                    sex.setImageResource(R.drawable.male);
                } else if (kid.getGender().equals("F")) {
                    sex.setImageResource(R.drawable.female);
                }
            }
            getData();
        }
    }

    private void getData() {
        // One dialog is created lazily and shared by getData and getKid; each shows it before its
        // request and dismisses it in both callbacks.
        if (progressDialog == null) {
            progressDialog = ViewInject.showProgressDialog(aty);
        }
        progressDialog.show();
        // Records are fetched per child, with kid_id appended as the last path segment of
        // GT_HOSPITAL.
        VolleyHttp.getInstance().get(Constant.GT_HOSPITAL + "/" + kid_id, new HospitalProfileListCallBack() {
            @Override
            public void onSuccess(List<HospitalProfile> entity) {
                progressDialog.dismiss();
                // The list is replaced rather than merged, so a reload after a delete drops the
                // removed entry.
                datas = entity;
                fillUI();
            }

            @Override
            public void onFailed(String message) {
                progressDialog.dismiss();
                ViewInject.toast(aty, message);
            }
        });
    }

    /**
     * Keeps the header count at zero or one, present only while there is data. On the first fill
     * the header is added before setAdapter. Later it is added or removed to follow whether the
     * new list is empty. It is passed as not selectable.
     */
    private void fillUI() {
        if (headerView == null) {
            headerView = LayoutInflater.from(aty).inflate(R.layout.brileno_health_record_header, null);
        }
        if (adapter == null) {
            if (datas.size() > 0) {
                listView.addHeaderView(headerView, null, false);
            }
            adapter = new HealthRecordAdapter(aty, datas);
            listView.setAdapter(adapter);
        } else {
            if (datas.size() == 0) {
                if (listView.getHeaderViewsCount() > 0) {
                    listView.removeHeaderView(headerView);
                }
            } else {
                if (listView.getHeaderViewsCount() == 0) {
                    listView.addHeaderView(headerView, null, false);
                }
            }
            adapter.updata(datas);
        }
        // Recomputed after every fill, since the list's height is set from its current children.
        UIHelper.setListViewHeightBasedOnChildren(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                // Positions include the header, which is present whenever any row exists, so row i
                // maps to datas[i - 1]; for example, tapping the first record gives i = 1 and
                // datas.get(0).
                bundle.putSerializable("profile", datas.get(i - 1));
                showActivity(aty, HealthRecordItemActivity.class, bundle);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Asks for confirmation first; only the dialog's confirm click sends the delete
                // request.
                dialog = UIHelper.create().getCommonDialogView(aty,
                        "是否删除该病例", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.cancel();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // The server identifies the record by its id alone; a
                                    // JSONException is only logged, and the request is still sent.
                                    jsonObject.put("id", datas.get(i - 1).getId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                VolleyHttp.getInstance().postJson(Constant.DEL_HOSPITAL_PROFILE, jsonObject, new BooleanCallBack() {
                                    @Override
                                    public void onSuccess(Boolean entity) {
                                        // Reloads only when the server answers true; a false
                                        // answer leaves the list as it was, with no message.
                                        if (entity) {
                                            getData();
                                        }
                                    }

                                    @Override
                                    public void onFailed(String message) {
                                        ViewInject.toast(aty, message);
                                    }
                                });
                            }
                        });
                // Returning true consumes the long press, so the item click listener does not also
                // open the record.
                return true;
            }
        });
    }

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle("个人案例");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // HealthRecordChangeActivity sets this static flag after a successful save; clearing it
        // after the reload stops later resumes from fetching again.
        if (Constant.REFRESH) {
            getData();
            Constant.REFRESH = false;
        }
    }

    /**
     * Takes only the first child in the account's list, shows its name, photo and gender, then
     * loads its records. An empty or null list leaves kid_id unchanged and tells the user that no
     * child has been added.
     */
    public void getKid() {
        if (progressDialog == null) {
            progressDialog = ViewInject.showProgressDialog(aty);
        }
        progressDialog.show();
        VolleyHttp.getInstance().get(Constant.MY_KID_LIST, new KidListCallBack() {
            @Override
            public void onSuccess(List<Kid> entity) {
                progressDialog.dismiss();
                if (entity != null) {
                    if (entity.size() > 0) {
                        // The button label switches to adding a record once a child exists, which
                        // matches the kid_id check in the click listener.
                        add_cottom_text.setText("添加病例");
                        // Uses getId here, while initData uses getKidId for a kid passed in the
                        // intent.
                        kid_id = entity.get(0).getId();
                        name.setText(entity.get(0).getName());
                        if (!StringUtils.isEmpty(entity.get(0).getPhoto())) {
                            head_photo.setBackground(null);
                            ImageLoader.getInstance().displayImage(entity.get(0).getPhoto(), head_photo);
                        }
                        if ("M".equals(entity.get(0).getGender())) {
                            sex.setImageResource(R.drawable.male);
                        } else if ("F".equals(entity.get(0).getGender())) {
                            sex.setImageResource(R.drawable.female);
                        }
                        getData();
                    } else {
                        add_cottom_text.setText("添加宝宝");
                        ViewInject.toast(aty, "您的账号下尚未添加孩子");
                    }
                } else {
                    add_cottom_text.setText("添加宝宝");
                    ViewInject.toast(aty, "您的账号下尚未添加孩子");
                }

            }

            @Override
            public void onFailed(String message) {
                progressDialog.dismiss();
                ViewInject.toast(aty, message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers the event to this method by its name; it fetches the kid list again and,
     * if a child exists, that child's records.
     */
    public void onEvent(ClassesDetailRefreshEvent event) {
        getKid();
    }

}
