/*
 * Backs the outpatient spinner with a plain array of labels. The closed spinner shows the selected
 * label in text_color_333. In the dropdown, index 0 is an empty layout, so the first label only
 * acts as a placeholder and is never offered as a choice. A new view is inflated on each call.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import brileno.forzadata.com.brileno_patient.R;

/**
 * 门诊下拉选择框适配器
 * 
 */
public class OutpatientSpinnerAdapter extends BaseAdapter
{

    private String[] datas;

    private Context context;

    public OutpatientSpinnerAdapter(Context context, String[] datas)
    {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount()
    {
        return datas.length;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The simple_spinner_item layout's root is cast straight to a TextView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.simple_spinner_item, null);
        TextView text = (TextView) itemView;
        text.setText(datas[position]);
        text.setTextColor(context.getResources().getColor(R.color.text_color_333));
        return itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View view;
        // Position 0 inflates the empty spinner layout instead of a labeled row.
        if (position != 0)
        {
            view = LayoutInflater.from(context).inflate(R.layout.spinner_dropdown_item, null);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(datas[position]);
        } else
        {
            view = LayoutInflater.from(context).inflate(R.layout.brileno_spinner_item_empty, null);
        }
        return view;
    }
}
