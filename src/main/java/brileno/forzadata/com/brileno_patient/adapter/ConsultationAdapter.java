/*
 * Supplies rows for a spinner of services, with separate layouts for the selected view and the
 * drop-down list. Entry 0 is handled apart in both: it is shown by name only and never with a
 * price.
 */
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
 * 手术会诊 adapter
 */
public class ConsultationAdapter extends BaseAdapter {
    private Context context;
    private List<Services> datas;

    public ConsultationAdapter(Context context, List<Services> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // datas must be non-null; it is held by reference, not copied.
        return datas.size();
    }

    @Override
    public Services getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh view is inflated on every call; the recycled view argument is ignored.
        View convertView = LayoutInflater.from(context).inflate(R.layout.brileno_operation_item, null);
        TextView textView = (TextView) convertView.findViewById(R.id.name);
        TextView sign = (TextView) convertView.findViewById(R.id.sign);
        // The price is cast to int, so a price of 120.8 shows as "(120元/专家/次)". Row 0 then
        // overwrites this with the bare name and reveals the sign view.
        textView.setText(datas.get(i).getName() + "(" + (int) datas.get(i).getPrice() + "元/专家/次)");
        //第一条数据单独显示
        if (i == 0) {
            textView.setText(datas.get(i).getName());
            sign.setVisibility(View.VISIBLE);
            sign.setTextColor(context.getResources().getColor(R.color.text_color_666));
        } else sign.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        View convertView = null;
        // In the drop-down, entry 0 uses the empty spinner layout, so only entries 1 and up appear
        // as priced choices.
        if (i != 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.brileno_operation_item, null);
            TextView textView = (TextView) convertView.findViewById(R.id.name);
            textView.setText(datas.get(i).getName() + "(" + (int) datas.get(i).getPrice() + "元/专家/次)");
        } else
            convertView = LayoutInflater.from(context).inflate(R.layout.brileno_spinner_item_empty, null);

        return convertView;
    }
}
