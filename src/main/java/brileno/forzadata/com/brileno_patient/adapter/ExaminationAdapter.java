package brileno.forzadata.com.brileno_patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Services;

/**
 * 检查项目列表的适配器
 */
public class ExaminationAdapter extends BaseAdapter {

    private Context context;
    private List<Services> datas;

    public ExaminationAdapter(Context context, List<Services> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void upDateList(List<Services> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Services getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.brileno_operation_item, parent, false);
        }
        Services services = datas.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(services.getName() + "(" + (int) services.getPrice() + "元)");
        convertView.findViewById(R.id.sign).setVisibility(View.GONE);
        return convertView;
    }
}
