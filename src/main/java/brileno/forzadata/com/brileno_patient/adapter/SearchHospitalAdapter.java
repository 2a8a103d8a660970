/*
 * Lists hospital names from a String array, one inflated row per name. updata swaps in a new array
 * and redraws the list, and getItem returns the name at a position.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import brileno.forzadata.com.brileno_patient.R;

public class SearchHospitalAdapter extends BaseAdapter {

	private Context context;
	private String[] hospitals;

	public SearchHospitalAdapter(Context context, String[] hospitals) {
		this.context = context;
		this.hospitals = hospitals;
	}

	/**
	 * Replaces the array reference and notifies the view, so the count and rows follow the new
	 * names.
	 */
	public void updata(String[] hospitals) {
		this.hospitals = hospitals;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return hospitals.length;
	}

	@Override
	public String getItem(int position) {
		return hospitals[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for each call; convertView is not reused.
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.brileno_search_item_hospital, null);
		TextView name = (TextView) itemView.findViewById(R.id.name);
		name.setText(hospitals[position]);

		return itemView;
	}
}
