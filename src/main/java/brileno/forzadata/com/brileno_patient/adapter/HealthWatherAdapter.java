/*
 * Lists the health workers of the kindergarten shown by KindergartonDetailActivity, reading the
 * kindergarten id from that activity's static kindergartonId field. Each row's message, call,
 * delete and add buttons share one click listener and carry their worker in a view tag. The isEdit
 * flag swaps the contact buttons for the edit strip. A confirmed delete posts to the server and,
 * on success, broadcasts a KindergartonDetailRefreshEvent on EventBus.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.netease.nim.demo.session.SessionHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.domain.Patient;
import brileno.forzadata.com.brileno_patient.event.KindergartonDetailRefreshEvent;
import brileno.forzadata.com.brileno_patient.ui.HealthWatcherAddActivity;
import brileno.forzadata.com.brileno_patient.ui.KindergartonDetailActivity;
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

public class HealthWatherAdapter extends KJAdapter<Patient> {
    private final KJActivity activity;
    private boolean isEdit = false;

    public HealthWatherAdapter(AbsListView mAdapterView, ArrayList<Patient> healthWather, KJActivity activity) {
        super(mAdapterView, healthWather, R.layout.health_wather_item);
        this.activity = activity;
    }

    /**
     * Read only in convert, so a change shows after the list redraws its rows.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public void convert(AdapterHolder helper, Patient item, boolean isScrolling) {
        helper.setText(R.id.kindergarton_itme_healthWather_name, item.getName());
        // Listeners and tags are set on every button on each bind, hidden ones included, so a
        // recycled row always points at its current worker.
        helper.getView(R.id.kindergarton_itme_healthWather_msg).setOnClickListener(healthWatherOnClickListener);
        helper.getView(R.id.kindergarton_itme_healthWather_msg).setTag(R.id.institution_kindergarton_item_tag, item);
        helper.getView(R.id.kindergarton_itme_healthWather_tel).setOnClickListener(healthWatherOnClickListener);
        helper.getView(R.id.kindergarton_itme_healthWather_tel).setTag(R.id.institution_kindergarton_item_tag, item);
        helper.getView(R.id.class_item_delete).setOnClickListener(healthWatherOnClickListener);
        helper.getView(R.id.class_item_delete).setTag(R.id.institution_kindergarton_item_tag, item);
        helper.getView(R.id.class_item_add).setOnClickListener(healthWatherOnClickListener);
        helper.getView(R.id.class_item_add).setTag(R.id.institution_kindergarton_item_tag, item);
        // Only the first row offers the add button; later rows use INVISIBLE, so their layout
        // keeps the same space.
        if(getPosition(item)!=0) helper.getView(R.id.class_item_add).setVisibility(View.INVISIBLE);
        else helper.getView(R.id.class_item_add).setVisibility(View.VISIBLE);

        //编辑模式
        if (isEdit) {
            helper.getView(R.id.kindergarton_itme_healthWather_edit_ll).setVisibility(View.VISIBLE);
            helper.getView(R.id.kindergarton_itme_healthWather_msg).setVisibility(View.GONE);
            helper.getView(R.id.kindergarton_itme_healthWather_tel).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.kindergarton_itme_healthWather_edit_ll).setVisibility(View.GONE);
            // Outside edit mode, message and call appear only for workers other than the current
            // user.
            if (SessionManager.getInstance().isNotSelf(item.getId())) {
                helper.getView(R.id.kindergarton_itme_healthWather_msg).setVisibility(View.VISIBLE);
                helper.getView(R.id.kindergarton_itme_healthWather_tel).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.kindergarton_itme_healthWather_msg).setVisibility(View.GONE);
                helper.getView(R.id.kindergarton_itme_healthWather_tel).setVisibility(View.GONE);
            }

        }
    }
    /**
     * Shared by every delete click; the confirm handler dismisses whichever dialog was stored
     * last.
     */
    private Dialog dialog;
    View.OnClickListener healthWatherOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Held in a final local, so the confirm handler below uses the worker whose delete
            // button was clicked.
            final Patient patient = (Patient) v.getTag(R.id.institution_kindergarton_item_tag);
            switch (v.getId()) {
                case R.id.class_item_delete:
                    // Nothing is sent until the dialog's positive button is pressed.
                    dialog = UIHelper.create().getCommonDialogView(activity, "是否删除该保健员:" + patient.getName()
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ViewInject.showProgressDialog(activity);
                                    JSONObject value = new JSONObject();
                                    try {
                                        // Body: kindergatonId comes from the static field at
                                        // confirm time, and id comes from the worker.
                                        value.put("kindergatonId", KindergartonDetailActivity.kindergartonId);
                                        value.put("id", patient.getId());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    VolleyHttp.getInstance().postJson(Constant.HEALTHWATHER_DELETE, value,
                                            new BooleanCallBack() {
                                                @Override
                                                public void onSuccess(Boolean b) {
                                                    // True means the server removed the worker, and the
                                                    // refresh event lets subscribers reload the list.
                                                    // False only shows the failure text.
                                                    if (b) {
                                                        ViewInject.toast(activity.getString(R.string.delete_success));
                                                        EventBus.getDefault().post(new KindergartonDetailRefreshEvent());
                                                    } else ViewInject.toast(activity.getString(R.string.delete_failure));
                                                }

                                                @Override
                                                public void onFailed(String t) {
                                                    // Shows the error text as received.
                                                    ViewInject.toast(t);
                                                }
                                            });
                                }
                            });
                    break;
                case R.id.class_item_add:
                    // Opens HealthWatcherAddActivity with the current kindergarten id under
                    // KindergartonId; no worker data is passed.
                    Bundle bundle = new Bundle();
                    bundle.putLong("KindergartonId", KindergartonDetailActivity.kindergartonId);
                    activity.showActivity(activity, HealthWatcherAddActivity.class,bundle);
                    break;
                case R.id.kindergarton_itme_healthWather_msg:
                    // Starts a one-to-one chat, using the worker id as a string.
                    SessionHelper.startP2PSession(activity, patient.getId()+"");
                    break;
                case R.id.kindergarton_itme_healthWather_tel:
                    // Dials the phone number of the worker taken from the tag.
                    UIHelper.makeTelCall(activity,patient.getPhone());
                    break;
                default:
                    break;
            }
        }
    };
}
