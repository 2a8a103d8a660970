/*
 * Feeds a Spinner three fixed service-location labels, with one layout for the closed spinner and
 * another for its drop-down rows. An entry's index doubles as its id, so the selected position is
 * the location id. getView and getDropDownView both index the same array.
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
 * 服务地点下拉选择框适配器，选中的位置即 locationId
 */
public class DealServiceSpinnerAdapter extends BaseAdapter {

    /**
     * Positions 0, 1 and 2 are the ids returned by getItemId, so reordering or inserting entries
     * changes which location a saved selection means.
     */
    private String[] locations = {"医生所在医院", "社区诊所", "上门服务"};
    private Context context;

    public DealServiceSpinnerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return locations.length;
    }

    @Override
    public String getItem(int position) {
        return locations[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new view is inflated on every call; the root of
        // simple_spinner_item must be a TextView or this cast throws.
        TextView text = (TextView) LayoutInflater.from(context).inflate(R.layout.simple_spinner_item, parent, false);
        text.setText(locations[position]);
        text.setTextColor(context.getResources().getColor(R.color.text_color_333));
        return text;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down layout wraps its label, so the TextView with id text is found by id
        // instead of casting the root.
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_dropdown_item, parent, false);
        ((TextView) view.findViewById(R.id.text)).setText(locations[position]);
        return view;
    }
}
