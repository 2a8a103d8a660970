package brileno.forzadata.com.brileno_patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Institution;

/**
 * 社区机构列表的适配器
 */
public class InstitutionAdapter extends BaseAdapter {

    private Context context;
    private List<Institution> datas;

    public InstitutionAdapter(Context context, List<Institution> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Institution getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_institution, parent, false);
        }
        Institution institution = datas.get(position);
        ((TextView) convertView.findViewById(R.id.institution_item_name)).setText(institution.getName());
        ImageView pic = (ImageView) convertView.findViewById(R.id.institution_item_pic);
        ImageLoader.getInstance().displayImage(institution.getPic1(), pic);
        return convertView;
    }
}
