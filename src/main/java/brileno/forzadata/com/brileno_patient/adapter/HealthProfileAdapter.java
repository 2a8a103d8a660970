/*
 * Shows a health record as a list: a fixed basic-information row followed by one row per detail,
 * each listing that detail's checked values.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.domain.HealthProfile;
import brileno.forzadata.com.brileno_patient.utils.IdcardUtils;

/**
 * 查看保健档案 adapter
 */
public class HealthProfileAdapter extends BaseAdapter {
    private Context context;
    private HealthProfile data;

    public HealthProfileAdapter(Context context, HealthProfile datas) {
        this.context = context;
        this.data = datas;
    }

    @Override
    public int getCount() {
        // One extra row holds the basic-information header, so 3 details give 4 rows and detail k
        // sits at position k+1.
        return data.getDetails().size()+1;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not a detail.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Views are recycled through ViewHolder, so each branch below sets the sex and arrow
        // visibility itself to undo what a previous row left.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.brileno_health_record_look_item,null);
            holder.name= (TextView) view.findViewById(R.id.name);
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.sex= (ImageView) view.findViewById(R.id.sex);
            holder.arrow= (ImageView) view.findViewById(R.id.arrow);
            view.setTag(holder);
        } else holder = (ViewHolder) view.getTag();


        if (i == 0) {
            holder.name.setText("基本信息：");
            holder.text.setText(data.getName() + "  " + data.getAge());
            holder.arrow.setVisibility(View.GONE);
            holder.sex.setVisibility(View.VISIBLE);
            // The gender icon comes from the identity number in SessionManager's patient info, not
            // from the record. Any result other than "M" shows the female icon.
            String sex = IdcardUtils.getGenderByIdCard(String.valueOf(SessionManager.getInstance().getPatientInfo().getRealName().getIdentiti()));
            if (sex.equals("M")) holder.sex.setImageResource(R.drawable.male);
            else holder.sex.setImageResource(R.drawable.female);

        } else {
            holder.name.setText(data.getDetails().get(i - 1).getName() + "：");
            String valueStr = "";
            // Joins the names of checked values, each followed by four spaces. Values A (checked),
            // B (unchecked) and C (checked) give "A    C    ", and no checked value leaves the
            // text empty.
            for (int j = 0; j < data.getDetails().get(i - 1).getValues().size(); j++) {
                if (data.getDetails().get(i - 1).getValues().get(j).getIsCheck())
                    valueStr += data.getDetails().get(i - 1).getValues().get(j).getName() + "    ";
            }
            holder.text.setText(valueStr);
            holder.sex.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
        }

        return view;
    }


    static final class ViewHolder {
        TextView name;
        TextView text;
        ImageView sex;
        ImageView arrow;
    }
}
