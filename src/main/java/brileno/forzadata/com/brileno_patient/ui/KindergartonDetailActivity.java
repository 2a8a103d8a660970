/*
 * Shows one school: a list header with the institution and school names from the intent, the
 * picture and keeper from the server and a nested list of health watchers, followed by the
 * school's classes. initIntent stores the school id in a public static field that KidListActivity
 * reads, initWidget builds the header and adapters, and initData fetches the school for fillUI.
 * Logged-in users with permission for the school can toggle edit mode from the title bar; showEdit
 * flips both adapters, reveals add buttons and swaps tapping a class, which opens KidListActivity,
 * for long-press deletion. A successful delete or a KindergartonDetailRefreshEvent reloads
 * everything.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.demo.session.SessionHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.ClassesAdapter;
import brileno.forzadata.com.brileno_patient.adapter.HealthWatherAdapter;
import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.domain.Classes;
import brileno.forzadata.com.brileno_patient.domain.Kindergarton;
import brileno.forzadata.com.brileno_patient.event.KindergartonDetailRefreshEvent;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PermissionMamnager;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.BooleanCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.KindergartonCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import de.greenrobot.event.EventBus;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 学校详情页面
 */
public class KindergartonDetailActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;

    /**
     * Last school returned by the server; null until the first load succeeds, and the header's
     * click listeners are only attached once it is set.
     */
    private Kindergarton kindergarton;
    /**
     * Static so other screens, such as KidListActivity, can read the id of the school opened most
     * recently; each new instance overwrites it in initIntent.
     */
    public  static       long   kindergartonId;
    private              Dialog dialog;

    /**
     * Intent extra keys; the two names are displayed exactly as passed in and are never taken from
     * the server response.
     */
    public static final String InstitutionName = "InstitutionName";
    private             String institutionName;

    public static final String KindergartonName = "KindergartonName";
    private             String kindergartonName;

    public static final String KindergartonId = "KindergartonId";

    @BindView(id = R.id.kindergarton_detail_classes)
    private ListView kindergarton_detail_classes;

    private TextView  kindergarton_detail_institution_name;
    private TextView  kindergarton_detail_kindergarton_name;
    private TextView  kindergarton_itme_keeper_name;
    private ImageView kindergarton_detail_kindergarton_pic;

    private                 ImageView kindergarton_itme_keeper_msg;
    private                 ImageView kindergarton_itme_keeper_tel;
    private                 TextView  kindergarton_itme_keeper_add_classes;
    private ClassesAdapter  classesAdapter;
    private HealthWatherAdapter healthWatherAdapter;
    private ListView            kindergarton_itme_healthWather_LV;
    private TextView            kindergarton_itme_healthWather_add;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_kindergarton_detail);
    }

    @Override
    protected boolean initIntent() {
        institutionName = getIntent().getStringExtra(InstitutionName);
        kindergartonName = getIntent().getStringExtra(KindergartonName);
        // 0 is getLongExtra's default for a missing extra, so only a non-zero id makes this return
        // true.
        kindergartonId = getIntent().getLongExtra(KindergartonId, 0);
        if (kindergartonId != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        EventBus.getDefault().register(this);
        // Edit controls appear only when the user is logged in and holds permission for this
        // school; everyone else gets just the back button.
        if (!PreferenceUtils.getLogoutStatus(aty) && PermissionMamnager.getPermissionMamnager().hasPermissionForKindergarton(kindergartonId)) {
            titleBar.setMode(TitleBar.TitleBarMode.IMAGE_RIGHT_BUTTON);
            titleBar.setTitle("学校详情");
            titleBar.setLeftOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    KindergartonDetailActivity.this.finish();
                                                }
                                            }
            );
            titleBar.setRightImage(R.drawable.kindergarton_edit);
            titleBar.setImgRightClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A toggle before the first load finishes is ignored, because showEdit reads
                    // the loaded school's health watcher list.
                    if (kindergarton != null) {
                        showEdit(!isEdit);
                    }
                }
            });
        } else {
            titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
            titleBar.setTitle("学校详情");
            titleBar.setLeftOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    KindergartonDetailActivity.this.finish();
                                                }
                                            }
            );
        }

        //listView头部
        View view = getLayoutInflater().inflate(R.layout.activity_kindergarton_detail_lvheader, null);
        // initView must run on the inflated header before fillUI, since fillUI writes to the views
        // it finds.
        initView(view);
        // Passing false makes the header non-selectable; the ListView then wraps the adapter, so
        // item positions count the header row.
        kindergarton_detail_classes.addHeaderView(view, null, false);
        classesAdapter = new ClassesAdapter(kindergarton_detail_classes, new ArrayList<Classes>(), this);
        kindergarton_detail_classes.setAdapter(classesAdapter);
        // The nested health watcher list sits inside the header, so its adapter is attached to the
        // view initView found there.
        healthWatherAdapter = new HealthWatherAdapter(kindergarton_itme_healthWather_LV, new ArrayList<>(), this);
        kindergarton_itme_healthWather_LV.setAdapter(healthWatherAdapter);
    }

    /**
     * Current mode; it survives reloads because fillUI reapplies it.
     */
    private boolean isEdit = false;

    private void showEdit(boolean showEdit) {

        // Both adapters get the same flag and are redrawn, so their rows switch appearance
        // together.
        isEdit = showEdit;
        classesAdapter.setIsEdit(showEdit);
        classesAdapter.notifyDataSetChanged();
        healthWatherAdapter.setIsEdit(showEdit);
        healthWatherAdapter.notifyDataSetChanged();

        if (showEdit) {
            //ui for edit
            kindergarton_itme_keeper_add_classes.setVisibility(View.VISIBLE);
            // The add-watcher button is offered only when the school has no health watcher yet.
            if (kindergarton.getHealthWather() == null || kindergarton.getHealthWather().isEmpty()) {
                kindergarton_itme_healthWather_add.setVisibility(View.VISIBLE);
            }

            //Listener
            kindergarton_detail_classes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    // Kept in the field so the dialog's confirm button knows which class to
                    // delete; its id goes in the URL path, e.g. id 7 posts to CLASSES_DELETE
                    // followed by "7".
                    classes = (Classes) parent.getAdapter().getItem(position);
                    dialog = UIHelper.create().getCommonDialogView(aty, "是否删除班级", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            ViewInject.showProgressDialog(aty);
                            VolleyHttp.getInstance().post(Constant.CLASSES_DELETE + classes.getId(), new BooleanCallBack() {
                                @Override
                                public void onSuccess(Boolean entity) {
                                    if (entity) {
                                        ViewInject.toast("删除成功");
                                        KindergartonDetailActivity.this.initData();
                                    } else {
                                        ViewInject.toast("删除失败");
                                    }
                                }

                                @Override
                                public void onFailed(String message) {
                                    ViewInject.toast(message);
                                }
                            }, null);

                        }
                    });
                    // Consuming the long press keeps it from also counting as a tap.
                    return true;
                }
            });
            // While editing, tapping a class does nothing, leaving long-press deletion as the only
            // row action.
            kindergarton_detail_classes.setOnItemClickListener(null);
        } else {
            //ui for show
            kindergarton_itme_keeper_add_classes.setVisibility(View.GONE);
            kindergarton_itme_healthWather_add.setVisibility(View.GONE);

            kindergarton_detail_classes.setOnItemLongClickListener(null);
            // Back in view mode, taps open the class's student list again and long presses do
            // nothing.
            kindergarton_detail_classes.setOnItemClickListener(itemClickListener);
        }
    }

    private void initView(View view) {
        kindergarton_detail_institution_name = (TextView) view.findViewById(R.id.kindergarton_detail_institution_name);
        kindergarton_detail_kindergarton_name = (TextView) view.findViewById(R.id.kindergarton_detail_kindergarton_name);
        kindergarton_itme_keeper_name = (TextView) view.findViewById(R.id.kindergarton_itme_keeper_name);
        kindergarton_detail_kindergarton_pic = (ImageView) view.findViewById(R.id.kindergarton_detail_kindergarton_pic);
        kindergarton_itme_keeper_msg = (ImageView) view.findViewById(R.id.kindergarton_itme_keeper_msg);
        kindergarton_itme_keeper_tel = (ImageView) view.findViewById(R.id.kindergarton_itme_keeper_tel);
        kindergarton_itme_healthWather_LV = (ListView) view.findViewById(R.id.kindergarton_itme_healthWather_LV);
        kindergarton_itme_healthWather_add = (TextView) view.findViewById(R.id.kindergarton_itme_healthWather_add);
        kindergarton_itme_keeper_add_classes = (TextView) view.findViewById(R.id.kindergarton_itme_keeper_add_classes);
    }

    @Override
    public void initData() {
        super.initData();
        // A null body and a failed request both end in a toast and finish(), so the page is never
        // left open without a loaded school.
        VolleyHttp.getInstance().get(Constant.KINDERGARTON_DETAIL + kindergartonId, new KindergartonCallBack() {
            @Override
            public void onSuccess(Kindergarton entity) {
                if (entity != null) {
                    fillUI(entity);
                } else {
                    ViewInject.toast(getString(R.string.network_is_not_available));
                    KindergartonDetailActivity.this.finish();
                }
            }

            @Override
            public void onFailed(String message) {
                ViewInject.toast(message);
                KindergartonDetailActivity.this.finish();
            }
        });
    }

    /**
     * Caches the school, then fills the header and both lists; runs after every successful load,
     * including reloads triggered by deletes and events.
     */
    private void fillUI(Kindergarton entity) {
        this.kindergarton = entity;
        kindergarton_detail_classes.setVisibility(View.VISIBLE);

        kindergarton_detail_institution_name.setText(institutionName);
        kindergarton_detail_kindergarton_name.setText(kindergartonName);
        // ImageLoader loads the picture from the entity's URL into the header image.
        ImageLoader.getInstance().displayImage(entity.getPic(), kindergarton_detail_kindergarton_pic);
        kindergarton_itme_keeper_name.setText(entity.getKeeper().getName());
        classesAdapter.refresh(entity.getClasses());
        // Message and call buttons are shown only when the keeper is someone other than the
        // signed-in user.
        if (SessionManager.getInstance().isNotSelf(kindergarton.getKeeper().getId())) {
            kindergarton_itme_keeper_msg.setOnClickListener(this);
            kindergarton_itme_keeper_tel.setOnClickListener(this);
            kindergarton_itme_keeper_msg.setVisibility(View.VISIBLE);
            kindergarton_itme_keeper_tel.setVisibility(View.VISIBLE);
        } else {
            kindergarton_itme_keeper_msg.setVisibility(View.GONE);
            kindergarton_itme_keeper_tel.setVisibility(View.GONE);
        }
        kindergarton_itme_keeper_msg.setOnClickListener(this);
        kindergarton_itme_keeper_tel.setOnClickListener(this);
        kindergarton_itme_healthWather_add.setOnClickListener(this);
        kindergarton_itme_keeper_add_classes.setOnClickListener(this);
        // Reinstalls the tap listener on every load, which is why edit mode is reapplied at the
        // end.
        kindergarton_detail_classes.setOnItemClickListener(itemClickListener);
        if (entity.getHealthWather() != null && !entity.getHealthWather().isEmpty()) {
            kindergarton_itme_healthWather_LV.setVisibility(View.VISIBLE);
            // With at least one watcher the nested list is shown and the add button hidden.
            kindergarton_itme_healthWather_add.setVisibility(View.GONE);
            healthWatherAdapter.refresh(entity.getHealthWather());

            // 设置ListView高度
            UIHelper.setListViewHeightBasedOnChildren(kindergarton_itme_healthWather_LV);
        } else {
            kindergarton_itme_healthWather_LV.setVisibility(View.GONE);
        }

        //showEdit
        if (isEdit) {
            // Reapplying edit mode restores the long-press delete, the add buttons and the
            // adapters' edit flag after the reset above.
            showEdit(isEdit);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids match the header views that fillUI gives this activity as click listener.
        switch (v.getId()) {
            case R.id.kindergarton_itme_keeper_msg:
                // Appending an empty string turns the keeper's id into the string account id the
                // chat session takes.
                SessionHelper.startP2PSession(this, kindergarton.getKeeper().getId() + "");
                break;
            case R.id.kindergarton_itme_keeper_tel:
                UIHelper.makeTelCall(this, kindergarton.getKeeper().getPhone());
                break;
            case R.id.kindergarton_itme_keeper_add_classes:
                Bundle addClassesBundle = new Bundle();
                // The new class is tied to the loaded school's own id, whereas the health watcher
                // branch below passes the static id from the intent.
                addClassesBundle.putLong(KindergartonId, kindergarton.getId());
                addClassesBundle.putInt(ClassesAddActivity.ADD_TYPE, ClassesAddActivity.ADD_TYPE_CLASS);
                showActivity(this, ClassesAddActivity.class, addClassesBundle);
                break;
            case R.id.kindergarton_itme_healthWather_add:
                Bundle bundle = new Bundle();
                bundle.putLong(KindergartonId, kindergartonId);
                showActivity(this, HealthWatcherAddActivity.class, bundle);
                break;
        }

    }

    //click list ui.classes item
    private Classes classes;
    /**
     * Installed in view mode only; logged-out users are sent to login instead of into a class.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (PreferenceUtils.getLogoutStatus(aty)) {
                UIHelper.create().skipToLogin(aty);
            } else {
                // Through the header-wrapping adapter the position maps to the class drawn there;
                // the header row itself yields null, hence the check.
                Classes classes = (Classes) parent.getAdapter().getItem(position);
                if (classes != null) {
                    // Class permission is checked against this school's id; without it only a
                    // toast is shown.
                    if (PermissionMamnager.getPermissionMamnager().hasPermissionForClass(kindergartonId, classes.getId())) {
                        Bundle bundle = new Bundle();
                        bundle.putLong(KidListActivity.CLASSES_ID, classes.getId());
                        bundle.putString(KidListActivity.CLASSES_NAME, classes.getName());
                        showActivity(aty, KidListActivity.class, bundle);
                    } else {
                        ViewInject.toast("您没有权限!");
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this for each posted KindergartonDetailRefreshEvent between the register in
     * initWidget and the unregister in onDestroy.
     */
    public void onEvent(KindergartonDetailRefreshEvent event) {
        this.initData();
    }

}
