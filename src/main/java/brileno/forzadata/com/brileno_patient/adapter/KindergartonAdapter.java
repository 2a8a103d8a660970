/*
 * Binds each Kindergarton to a list row with its name, address and logo, and wires the row, a
 * phone icon and a message icon to one shared listener. Each of those views carries its row's
 * Kindergarton as a tag under institution_kindergarton_item_tag. On a click the listener reads
 * that tag back and acts by view id. It opens the detail screen, starts a chat with the
 * kindergarten's keeper or places a call.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.netease.nim.demo.session.SessionHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Kindergarton;
import brileno.forzadata.com.brileno_patient.ui.InstitutionDetailActivity;
import brileno.forzadata.com.brileno_patient.ui.KindergartonDetailActivity;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class KindergartonAdapter extends KJAdapter<Kindergarton> {

    /**
     * The activity formats strings and starts screens, chats and calls.
     */
    private final KJActivity activity;

    public KindergartonAdapter(AbsListView view, List<Kindergarton> mDatas, KJActivity activity) {
        super(view, mDatas, R.layout.institution_kindergarton_item);
        this.activity = activity;
    }

    @Override
    public void convert(AdapterHolder helper, Kindergarton item, boolean isScrolling) {
        helper.setText(R.id.institution_kindergarton_item_tv_name, item.getName());
        // The address is placed into the kindergarton_address string resource as its format
        // argument.
        helper.setText(R.id.institution_kindergarton_item_tv_address, activity.getString(R.string.kindergarton_address, item.getAddress()));
        ImageView image = helper.getView(R.id.institution_kindergarton_item_iv_logo);
        // The logo is loaded with the loader's default display options.
        ImageLoader.getInstance().displayImage(item.getPic(), image);

        // Tags are reset on each bind so that a recycled row acts on its current item.
        helper.getView(R.id.institution_kindergarton_item_ll).setOnClickListener(kindergartonOnClickListener);
        helper.getView(R.id.institution_kindergarton_item_ll).setTag(R.id.institution_kindergarton_item_tag, item);

        helper.getView(R.id.institution_kindergarton_item_iv_tel).setOnClickListener(kindergartonOnClickListener);
        helper.getView(R.id.institution_kindergarton_item_iv_tel).setTag(R.id.institution_kindergarton_item_tag, item);

        helper.getView(R.id.institution_kindergarton_item_iv_online_msg).setOnClickListener(kindergartonOnClickListener);
        helper.getView(R.id.institution_kindergarton_item_iv_online_msg).setTag(R.id.institution_kindergarton_item_tag, item);
    }

    View.OnClickListener kindergartonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Kindergarton kindergarton = (Kindergarton) v.getTag(R.id.institution_kindergarton_item_tag);
            switch (v.getId()) {
                case R.id.institution_kindergarton_item_ll:
                    // The detail screen gets the kindergarten's id and name, plus the institution
                    // name taken from InstitutionDetailActivity's static field.
                    Bundle b = new Bundle();
                    b.putLong("KindergartonId", kindergarton.getId());
                    b.putString("KindergartonName", kindergarton.getName());
                    b.putString("InstitutionName", InstitutionDetailActivity.institutionName);
                    activity.showActivity(activity, KindergartonDetailActivity.class, b);
                    break;
                case R.id.institution_kindergarton_item_iv_online_msg:// 在线咨询
                    // The chat target is the keeper's id as a string, with the kindergarten's name
                    // passed along.
                    SessionHelper.startP2PSession(activity, kindergarton.getKeeper().getId()+"", kindergarton.getName());
                    break;
                case R.id.institution_kindergarton_item_iv_tel:// 联系电话
                    UIHelper.makeTelCall(activity, kindergarton.getPhone());
                    break;
            }
        }
    };
}
