/*
 * Backs a spinner that lists surgical services with their price per use. The row at index 0 is a
 * placeholder. In the closed spinner it shows the bare name with the sign view visible, and in the
 * dropdown it is an empty layout. The last row adds a note that the cost depends on the type of
 * surgery. Each row is inflated anew on every call.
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
 * 手术适配器
 * 
 */
public class OperationAdapter extends BaseAdapter
{

    private Context context;

    private List<Services> datas;

    public OperationAdapter(Context context, List<Services> datas)
    {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount()
    {
        return datas.size();
    }

    @Override
    public Services getItem(int position)
    {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View itemView = LayoutInflater.from(context).inflate(R.layout.brileno_operation_item, null);
        TextView name = (TextView) itemView.findViewById(R.id.name);
        TextView sign = (TextView) itemView.findViewById(R.id.sign);
        // The price is cast to int, so 199.9 shows as 199; this default text is later overridden
        // for the first and last rows.
        name.setText(datas.get(position).getName() + "："
                + (int) datas.get(position).getPrice() + "元/次");
        // The first row drops the price and shows the sign view; every other row hides it.
        if (position == 0)
        {
            name.setText(datas.get(position).getName());
            sign.setVisibility(View.VISIBLE);
        } else
        {
            sign.setVisibility(View.GONE);
        }
        // This runs after the first-row check, so a one-item list shows the last-row text with the
        // price even at index 0.
        if (position == datas.size() - 1)
        {
            name.setText(datas.get(position).getName() + "："
                    + (int) datas.get(position).getPrice() + "元/次，具体视不同手术类型而定");
        }
        return itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View view;
        // Position 0 inflates an empty layout, so the placeholder is not offered as a choice in
        // the dropdown.
        if (position != 0)
        {
            view = LayoutInflater.from(context).inflate(R.layout.brileno_operation_item, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(datas.get(position).getName() + "："
                    + (int) datas.get(position).getPrice() + "元/次");
            if (position == datas.size() - 1)
            {
                name.setText(datas.get(position).getName() + "："
                        + (int) datas.get(position).getPrice() + "元/次，具体视不同手术类型而定");
            }
        } else
        {
            view = LayoutInflater.from(context).inflate(R.layout.brileno_spinner_item_empty, null);
        }
        return view;
    }
}
