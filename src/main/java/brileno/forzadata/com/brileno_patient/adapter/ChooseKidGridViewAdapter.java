package brileno.forzadata.com.brileno_patient.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.ImageLoaderKit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Kid;

/**
 * 班级花名册（头像和名字）的适配器
 */
public class ChooseKidGridViewAdapter extends BaseAdapter {

    private Activity activity;
    private List<Kid> kids;

    public ChooseKidGridViewAdapter(Activity activity, List<Kid> kids) {
        this.activity = activity;
        this.kids = kids;
    }

    @Override
    public int getCount() {
        return kids == null ? 0 : kids.size();
    }

    @Override
    public Kid getItem(int position) {
        return kids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_choose_kid, parent, false);
        }
        Kid kid = kids.get(position);
        ((TextView) convertView.findViewById(R.id.choose_kid_item_name)).setText(kid.getName());
        ImageLoader.getInstance().displayImage(kid.getPhoto(),
                (ImageView) convertView.findViewById(R.id.choose_kid_item_photo), ImageLoaderKit.KidheadImageOption);
        return convertView;
    }
}
