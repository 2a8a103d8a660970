/*
 * Renders HospitalProfile records as rows of visit date, first or follow-up visit, hospital, and
 * department with doctor, using item_health_record through KJAdapter. Any visitStatus other than 0
 * is shown as a follow-up. updata replaces the rows through refresh.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.content.Context;

import java.util.Date;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.HospitalProfile;
import brileno.forzadata.com.brileno_patient.utils.DateUtil;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 就诊病例列表的适配器：就诊日期、初诊/复诊、医院、科室、医生
 */
public class HealthRecordAdapter extends KJAdapter<HospitalProfile> {

    public HealthRecordAdapter(Context context, List<HospitalProfile> datas) {
        super(context, datas, R.layout.item_health_record);
    }

    public void updata(List<HospitalProfile> datas) {
        refresh(datas);
    }

    @Override
    public void convert(AdapterHolder helper, HospitalProfile profile, boolean isScrolling) {
        // new Date reads visitTime as epoch milliseconds, and DateUtil formats it as
        // year-month-day. A value stored in seconds would show a date in early 1970.
        helper.setText(R.id.record_item_time, DateUtil.fortmat2yyyy_MM_dd(new Date(profile.getVisitTime())));
        // visitStatus: 0 初诊，1 复诊
        helper.setText(R.id.record_item_status, profile.getVisitStatus() == 0 ? "初诊" : "复诊");
        helper.setText(R.id.record_item_hospital, profile.getHospital());
        // Department and doctor name share one view, joined by two spaces; a null part is printed
        // as the text null.
        helper.setText(R.id.record_item_doctor, profile.getDepartment() + "  " + profile.getDocName());
    }
}
