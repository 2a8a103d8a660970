/*
 * Shows the students of one class, whose id arrives in the launching intent, and loads them from
 * the class-detail endpoint into a KidAdapter-backed list. Users who hold permission for the class
 * get two extra controls: an add button that opens KidAddActivity, and a long-press delete that
 * posts to the kid-delete endpoint. That permission is checked against the school id held
 * statically by KindergartonDetailActivity. Every successful delete, and every
 * ClassesDetailRefreshEvent received through EventBus, reruns initData, which refreshes the list
 * and the class-name label.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.KidAdapter;
import brileno.forzadata.com.brileno_patient.domain.Classes;
import brileno.forzadata.com.brileno_patient.domain.Kid;
import brileno.forzadata.com.brileno_patient.event.ClassesDetailRefreshEvent;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PermissionMamnager;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.BooleanCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.ClassesCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import de.greenrobot.event.EventBus;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 班级学生列表 Activity
 *
 */
public class KidListActivity extends KJActivity {

    /**
     * Intent extra keys; KindergartonDetailActivity fills them when it opens this screen for a
     * tapped class.
     */
    public static final String CLASSES_ID   = "CLASSES_ID";
    public static final String CLASSES_NAME = "CLASSES_NAME";

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;

    @BindView(id = R.id.kid_lv)
    private ListView kid_lv;

    private KidAdapter kidAdapter;

    private long   classId;
    private String className;

    @BindView(id = R.id.kidlist_classes_name)
    private TextView kidlist_classes_name;

    private Dialog dialog;
    /**
     * The student picked by the latest long press; the dialog's confirm button reads it
     * afterwards, so whichever row was pressed last is the one deleted.
     */
    private Kid    kid;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_kid_list);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Paired with the unregister in onDestroy; while registered, EventBus delivers
        // ClassesDetailRefreshEvent to onEvent.
        EventBus.getDefault().register(this);
        // Relies on classId already set by initIntent and on
        // KindergartonDetailActivity.kindergartonId, the static id of the school opened there most
        // recently; without permission the screen is read-only with only a back button.
        if (PermissionMamnager.getPermissionMamnager().hasPermissionForClass(KindergartonDetailActivity.kindergartonId,
                classId)) {
            titleBar.setMode(TitleBar.TitleBarMode.IMAGE_RIGHT_BUTTON);
            titleBar.setRightImage(R.drawable.add_white);
            titleBar.setImgRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putLong(CLASSES_ID, classId);
                    bundle.putInt(KidAddActivity.ADD_TYPE, KidAddActivity.TEACHERS);
                    showActivity(aty, KidAddActivity.class, bundle);
                }
            });
            ViewInject.toast(aty, "长按可以删除学生");
            kid_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taken from the list's own adapter, so it is the Kid drawn at the pressed
                    // row.
                    kid = (Kid) parent.getAdapter().getItem(position);
                    dialog = UIHelper.create().getCommonDialogView(aty, "是否删除学生", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty);
                            JSONObject value = new JSONObject();
                            try {
                                // The body pairs the student id with the class id, e.g. {"id": 12,
                                // "kidClassId": 3}.
                                value.put("id", kid.getKidId());
                                value.put("kidClassId", classId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            VolleyHttp.getInstance().postJson(Constant.KID_DELETE, value, new BooleanCallBack() {
                                @Override
                                public void onSuccess(Boolean entity) {
                                    if (entity) {
                                        ViewInject.toast("删除成功");
                                        // On success the whole class is fetched again rather than
                                        // removing the row locally, so the list reflects the
                                        // server.
                                        KidListActivity.this.initData();
                                    } else {
                                        ViewInject.toast("删除失败");
                                    }
                                }

                                @Override
                                public void onFailed(String message) {
                                    ViewInject.toast(message);
                                }
                            });
                        }
                    });
                    // Returning true consumes the long press so no ordinary item click follows it.
                    return true;
                }
            });
        } else {
            titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        }
        titleBar.setTitle("班级学生");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the name from the intent at once; fillUI overwrites it with the server's name
        // after loading.
        kidlist_classes_name.setText(getString(R.string.kidlist_classes_name, className));

        // The adapter starts empty; rows appear only after initData's request returns.
        kidAdapter = new KidAdapter(kid_lv, new ArrayList<Kid>(), this);
        kid_lv.setAdapter(kidAdapter);

    }

    @Override
    public void initData() {
        super.initData();
        // The class id is appended to the endpoint path, e.g. id 3 requests CLASSES_DETAIL
        // followed by "3".
        VolleyHttp.getInstance().get(Constant.CLASSES_DETAIL + classId, new ClassesCallBack() {
            @Override
            public void onSuccess(Classes entity) {
                fillUI(entity);
            }

            @Override
            public void onFailed(String message) {
                ViewInject.toast(message);
            }
        });
    }

    private void fillUI(Classes entity) {
        // A null and an empty kid list are treated alike: the adapter is refreshed with a new
        // empty list, so it never receives null.
        if (entity.getKids() != null && !entity.getKids().isEmpty()) {
            kidAdapter.refresh(entity.getKids());
        } else {
            kidAdapter.refresh(new ArrayList<Kid>());
        }
        kidlist_classes_name.setText(getString(R.string.kidlist_classes_name, entity.getName()));
    }

    @Override
    protected boolean initIntent() {
        // getLongExtra returns 0 when the extra is missing, so 0 means no class; only a non-zero
        // id makes this return true.
        classId = getIntent().getLongExtra(CLASSES_ID, 0);
        className = getIntent().getStringExtra(CLASSES_NAME);
        if (classId != 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus invokes this by its method name for each posted ClassesDetailRefreshEvent while the
     * activity is registered, triggering a full reload.
     */
    public void onEvent(ClassesDetailRefreshEvent event) {
        this.initData();
    }
}
