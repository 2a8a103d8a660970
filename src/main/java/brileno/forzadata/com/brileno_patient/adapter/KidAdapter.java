/*
 * Binds each Kid to a kid_item row showing the name and photo, and wires three buttons for
 * messaging, calling and the health record. All three buttons share one listener. Each button
 * carries its row's Kid as a tag under kid_item_tag, and the listener reads it back to know which
 * child was tapped. Messaging and calling both go to the child's first parent, and a toast is
 * shown when the child has none.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.ImageLoaderKit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collection;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Kid;
import brileno.forzadata.com.brileno_patient.domain.Patient;
import brileno.forzadata.com.brileno_patient.ui.HealthRecordActivity;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class KidAdapter extends KJAdapter<Kid> {
    private KJActivity activity;

    /**
     * KJAdapter inflates kid_item for each row; the activity is kept for starting sessions, calls
     * and screens from clicks.
     */
    public KidAdapter(AbsListView view, Collection<Kid> mDatas, KJActivity activity) {
        super(view, mDatas, R.layout.kid_item);
        this.activity = activity;
    }

    @Override
    public void convert(AdapterHolder helper, Kid item, boolean isScrolling) {
        //1.学生名称 
        String studentName = item.getName();
        helper.setText(R.id.kid_item_name, studentName);

        //2.头像 
        String head = item.getPhoto();
        ImageView headImg = helper.getView(R.id.kid_item_head);
        // The photo is loaded with the kid head options from ImageLoaderKit.
        ImageLoader.getInstance().displayImage(head, headImg, ImageLoaderKit.KidheadImageOption);

        // The tag must be set on each bind because rows are recycled; otherwise a reused button
        // would still point at an earlier child.
        helper.getView(R.id.kid_item_msg).setOnClickListener(kidOnClickListener);
        helper.getView(R.id.kid_item_msg).setTag(R.id.kid_item_tag, item);


        helper.getView(R.id.kid_item_tel).setOnClickListener(kidOnClickListener);
        helper.getView(R.id.kid_item_tel).setTag(R.id.kid_item_tag, item);

        helper.getView(R.id.kid_item_healthRecord).setOnClickListener(kidOnClickListener);
        helper.getView(R.id.kid_item_healthRecord).setTag(R.id.kid_item_tag, item);
    }


    /**
     * Dispatches on the id of the tapped button; a view with another id does nothing.
     */
    View.OnClickListener kidOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Kid kid = (Kid) v.getTag(R.id.kid_item_tag);
            Patient patient;
            switch (v.getId()) {
                case R.id.kid_item_msg:
                    // A null or empty parent list only gets the toast; otherwise the first parent
                    // in the list is the contact.
                    if (kid.getParents() == null || kid.getParents().isEmpty()) {
                        ViewInject.toast("该学生没有联系认!");
                    } else {
                        patient = kid.getParents().get(0);
                        // The chat account is the parent's id turned into a string.
                        SessionHelper.startP2PSession(activity, patient.getId() + "");
                    }
                    break;
                case R.id.kid_item_tel:
                    if (kid.getParents() == null || kid.getParents().isEmpty()) {
                        ViewInject.toast("该学生没有联系认!");
                    } else {
                        patient = kid.getParents().get(0);
                        UIHelper.makeTelCall(activity, patient.getPhone());
                    }
                    break;
                case R.id.kid_item_healthRecord:
                    // The whole Kid is passed as a Serializable under "KID" for
                    // HealthRecordActivity to read.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KID", kid);
                    activity.showActivity(activity, HealthRecordActivity.class, bundle);
                    break;
            }
        }
    };

}
