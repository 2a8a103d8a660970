package brileno.forzadata.com.brileno_patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.HospitalProfile;
import brileno.forzadata.com.brileno_patient.utils.DateUtil;

/**
 * 就诊病例列表的适配器：就诊日期、初诊/复诊、医院、科室、医生
 */
public class HealthRecordAdapter extends BaseAdapter {

    private Context context;
    private List<HospitalProfile> datas;

    public HealthRecordAdapter(Context context, List<HospitalProfile> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void updata(List<HospitalProfile> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public HospitalProfile getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_health_record, parent, false);
        }
        HospitalProfile profile = datas.get(position);
        ((TextView) convertView.findViewById(R.id.record_item_time))
                .setText(DateUtil.fortmat2yyyy_MM_dd(new Date(profile.getVisitTime())));
        // visitStatus: 0 初诊，1 复诊
        ((TextView) convertView.findViewById(R.id.record_item_status))
                .setText(profile.getVisitStatus() == 0 ? "初诊" : "复诊");
        ((TextView) convertView.findViewById(R.id.record_item_hospital)).setText(profile.getHospital());
        ((TextView) convertView.findViewById(R.id.record_item_doctor))
                .setText(profile.getDepartment() + "  " + profile.getDocName());
        return convertView;
    }
}
