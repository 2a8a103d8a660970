/*
 * Lists the classes of one kindergarten, each row showing the class name and a vertical stack of
 * teacher views built by showTeachers. One shared click listener serves every button in the rows;
 * it tells the buttons apart by view id and reads the teacher and class from view tags set while
 * binding. The isEdit flag switches rows between edit controls (delete or add a teacher) and
 * contact controls (message, call). A confirmed delete posts to the server and, on success, posts
 * a KindergartonDetailRefreshEvent on EventBus for subscribers to reload the data.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.demo.session.SessionHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.domain.Classes;
import brileno.forzadata.com.brileno_patient.domain.Patient;
import brileno.forzadata.com.brileno_patient.event.KindergartonDetailRefreshEvent;
import brileno.forzadata.com.brileno_patient.ui.ClassesAddActivity;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.BooleanCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class ClassesAdapter extends KJAdapter<Classes> {
    /**
     * Used to inflate teacher views and as the context for dialogs, toasts and started activities.
     */
    private final KJActivity activity;
    /**
     * Scratch state filled in by the click listener; the delete confirmation reads classes,
     * patient and dialog from these fields when it runs, so they hold whatever the latest click
     * stored.
     */
    private Classes classes;
    private Patient patient;
    private Dialog dialog;

    private boolean isEdit;

    /**
     * Only stores the flag; convert and showTeachers read it while binding, so rows already on
     * screen change only after the list redraws them.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public ClassesAdapter(AbsListView mAdapterView, List<Classes> mDatas, KJActivity activity) {
        super(mAdapterView, mDatas, R.layout.classes_item);
        this.activity = activity;
    }

    @Override
    public void convert(AdapterHolder helper, Classes item, boolean isScrolling) {
        helper.setText(R.id.classes_name, item.getName());
        // With at least one teacher, the teacher stack is shown and the add-teacher button is
        // hidden.
        if (item.getTeachers() != null && !item.getTeachers().isEmpty()) {
            showTeachers(helper.getView(R.id.classes_teacher), item.getTeachers(), item);
            helper.getView(R.id.class_item_add_teacher).setVisibility(View.GONE);
            helper.getView(R.id.classes_teacher).setVisibility(View.VISIBLE);
        } else {
            // Here the list is null or empty, so showTeachers only clears leftover views from a
            // reused row.
            showTeachers(helper.getView(R.id.classes_teacher), item.getTeachers(), item);
            // Without teachers, the add-teacher button appears only in edit mode; outside it both
            // views are gone and the listener is removed, so a hidden button can't fire.
            if (isEdit) {
                helper.getView(R.id.classes_teacher).setVisibility(View.GONE);
                helper.getView(R.id.class_item_add_teacher).setVisibility(View.VISIBLE);
                // The tag carries the class to the click listener, which reads it under
                // R.id.classes.
                helper.getView(R.id.class_item_add_teacher).setTag(R.id.classes, item);
                helper.getView(R.id.class_item_add_teacher).setOnClickListener(classesOnClickListener);
            } else {
                helper.getView(R.id.classes_teacher).setVisibility(View.GONE);
                helper.getView(R.id.class_item_add_teacher).setVisibility(View.GONE);
                helper.getView(R.id.class_item_add_teacher).setTag(R.id.classes, item);
                helper.getView(R.id.class_item_add_teacher).setOnClickListener(null);
            }
        }

        // The divider is hidden on the last row; otherwise it is shown when the next item differs
        // from this one. For example, with three distinct classes, rows 0 and 1 show it and row 2
        // does not.
        if (getPosition(item) == mDatas.size() - 1) {
            helper.getView(R.id.classes_item_line).setVisibility(View.GONE);
        } else if (!item.equals(getItem(getPosition(item) + 1)))
            helper.getView(R.id.classes_item_line).setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches on the clicked view's id. The teacher is read from the tag first; for the
     * add-teacher button it is null, since no teacher tag is set on that button here. Only the
     * delete, message and call branches use it.
     */
    View.OnClickListener classesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            patient = (Patient) v.getTag(R.id.institution_kindergarton_item_tag);
            switch (v.getId()) {
                case R.id.class_item_delete:
                    classes = (Classes) v.getTag(R.id.classes);
                    // Asks for confirmation first; nothing is sent unless the positive button of
                    // the common dialog is pressed.
                    dialog = UIHelper.create().getCommonDialogView(activity, "是否删除该老师:" + patient.getName()
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ViewInject.showProgressDialog(activity);
                                    // Request body: kidClassId is the class id and id is the
                                    // teacher id.
                                    JSONObject value = new JSONObject();
                                    try {
                                        value.put("kidClassId", classes.getId());
                                        value.put("id", patient.getId());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    VolleyHttp.getInstance().postJson(Constant.TEACHER_DELETE, value,
                                            new BooleanCallBack() {
                                                @Override
                                                public void onSuccess(Boolean b) {
                                                    // A true result means the server deleted the
                                                    // teacher; the refresh event lets subscribers
                                                    // reload, so the row disappears.
                                                    if (b) {
                                                        ViewInject.toast(activity.getString(R.string.delete_success));
                                                        EventBus.getDefault().post(new KindergartonDetailRefreshEvent());
                                                    } else ViewInject.toast(activity.getString(R.string.delete_failure));
                                                }

                                                @Override
                                                public void onFailed(String t) {
                                                    ViewInject.toast(t);
                                                }
                                            });
                                }
                            });
                    break;
                // Both add buttons open ClassesAddActivity in teacher mode with the same bundle:
                // the class id under KindergartonId and the whole class serialized under CLASSES.
                case R.id.class_item_add:
                    classes = (Classes) v.getTag(R.id.classes);
                    Bundle bundle = new Bundle();
                    bundle.putLong("KindergartonId", classes.getId());
                    bundle.putInt(ClassesAddActivity.ADD_TYPE, ClassesAddActivity.ADD_TYPE_TEACHER);
                    bundle.putSerializable("CLASSES", classes);
                    activity.showActivity(activity, ClassesAddActivity.class, bundle);
                    break;
                case R.id.class_item_add_teacher:
                    classes = (Classes) v.getTag(R.id.classes);
                    bundle = new Bundle();
                    bundle.putLong("KindergartonId", classes.getId());
                    bundle.putInt(ClassesAddActivity.ADD_TYPE, ClassesAddActivity.ADD_TYPE_TEACHER);
                    bundle.putSerializable("CLASSES", classes);
                    activity.showActivity(activity, ClassesAddActivity.class, bundle);
                    break;
                // Starts a one-to-one chat, using the teacher id as a string for the session
                // account.
                case R.id.claess_teacher_msg:
                    SessionHelper.startP2PSession(activity, patient.getId()+"");
                    break;
                case R.id.classes_teacher_tel:
                    UIHelper.makeTelCall(activity,patient.getPhone());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rebuilds the teacher stack for one class: one inflated teacher_item per teacher, in list
     * order, each wired to the shared click listener through tags.
     */
    private void showTeachers(LinearLayout llTeacher, List<Patient> teachers, Classes item) {
        // Cleared first because row views are recycled and would otherwise keep the teacher views
        // of an earlier class.
        llTeacher.removeAllViews();
        if (teachers != null && !teachers.isEmpty()) {
            for (Patient teacher : teachers) {
                // Inflated with no parent; the view is attached by addView at the end of each
                // pass.
                View view = activity.getLayoutInflater().inflate(R.layout.teacher_item, null);
                TextView teacherName = (TextView) view.findViewById(R.id.classes_teacher_name);
                ImageView teacherMsg = (ImageView) view.findViewById(R.id.claess_teacher_msg);
                ImageView teacherTel = (ImageView) view.findViewById(R.id.classes_teacher_tel);
                TextView class_item_delete = (TextView) view.findViewById(R.id.class_item_delete);
                TextView class_item_add = (TextView) view.findViewById(R.id.class_item_add);
                teacherName.setText(teacher.getName());
                // Edit mode shows the edit strip with delete and add, each tagged with both the
                // teacher and the class, and hides message and call.
                if (isEdit) {
                    LinearLayout editLL = (LinearLayout) view.findViewById(R.id.kindergarton_itme_healthWather_edit_ll);
                    editLL.setVisibility(View.VISIBLE);
                    class_item_delete.setTag(R.id.institution_kindergarton_item_tag, teacher);
                    class_item_delete.setTag(R.id.classes, item);
                    class_item_delete.setOnClickListener(classesOnClickListener);
                    class_item_add.setTag(R.id.institution_kindergarton_item_tag, teacher);
                    class_item_add.setTag(R.id.classes, item);
                    class_item_add.setOnClickListener(classesOnClickListener);
                    // Later teachers' add buttons use INVISIBLE rather than GONE, so every teacher
                    // row keeps the same layout width.
                    class_item_delete.setVisibility((View.VISIBLE));
                    ///每一个班级的第一个老师下面添加加班老师按钮
                    if (teachers.indexOf(teacher) == 0) class_item_add.setVisibility(View.VISIBLE);
                    else class_item_add.setVisibility(View.INVISIBLE);
                    teacherMsg.setVisibility(View.GONE);
                    teacherTel.setVisibility(View.GONE);
                } else {
                    // Contact mode hides the edit strip, delete and add. Message and call carry
                    // only the teacher tag, since those branches need no class.
                    LinearLayout editLL = (LinearLayout) view.findViewById(R.id.kindergarton_itme_healthWather_edit_ll);
                    editLL.setVisibility(View.GONE);
                    teacherMsg.setTag(R.id.institution_kindergarton_item_tag, teacher);
                    teacherMsg.setOnClickListener(classesOnClickListener);
                    teacherTel.setTag(R.id.institution_kindergarton_item_tag, teacher);
                    teacherTel.setOnClickListener(classesOnClickListener);
                    class_item_delete.setVisibility((View.GONE));
                    class_item_add.setVisibility((View.GONE));
                    //非自己显示消息
                    if (SessionManager.getInstance().isNotSelf(teacher.getId())) {
                        teacherMsg.setVisibility(View.VISIBLE);
                        teacherTel.setVisibility(View.VISIBLE);
                    }
                    else {
                        teacherMsg.setVisibility(View.GONE);
                        teacherTel.setVisibility(View.GONE);
                    }
                }
                llTeacher.addView(view);
            }
        }
    }

}
