/*
 * Lists Doctor entries with name and photo, plus the Job's title, hospital and department when a
 * Job is present, inflated from brileno_person_doctor_item by KJAdapter. upDateList passes a new
 * list to refresh. The divider under each row is hidden on the last row.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.netease.nim.uikit.ImageLoaderKit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Doctor;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 私人医生列表的适配器
 */
public class PersonDoctorAdapter extends KJAdapter<Doctor> {

    public PersonDoctorAdapter(Activity activity, List<Doctor> datas) {
        super(activity, datas, R.layout.brileno_person_doctor_item);
    }

    public void upDateList(List<Doctor> datas) {
        refresh(datas);
    }

    @Override
    public void convert(AdapterHolder helper, Doctor doctor, boolean isScrolling) {
        helper.setText(R.id.name, doctor.getName());
        // When job is null, the three job views are not written for this row.
        if (doctor.getJob() != null) {
            helper.setText(R.id.title, doctor.getJob().getTitle());
            helper.setText(R.id.hospital, doctor.getJob().getHospital());
            helper.setText(R.id.department, doctor.getJob().getDepartment());
        }
        // With 4 doctors, position 3 equals getCount() - 1, so its line view is GONE; positions 0
        // to 2 show it.
        helper.getView(R.id.line).setVisibility(helper.getPosition() == getCount() - 1 ? View.GONE : View.VISIBLE);
        ImageLoader.getInstance().displayImage(doctor.getPhoto(),
                (ImageView) helper.getView(R.id.head_photo), ImageLoaderKit.DoctorheadImageOption);
    }
}
