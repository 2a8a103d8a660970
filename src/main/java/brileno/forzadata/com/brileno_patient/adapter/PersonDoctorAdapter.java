package brileno.forzadata.com.brileno_patient.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.ImageLoaderKit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Doctor;

/**
 * 私人医生列表的适配器
 */
public class PersonDoctorAdapter extends BaseAdapter {

    private Activity activity;
    private List<Doctor> datas;

    public PersonDoctorAdapter(Activity activity, List<Doctor> datas) {
        this.activity = activity;
        this.datas = datas;
    }

    public void upDateList(List<Doctor> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Doctor getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.brileno_person_doctor_item, parent, false);
        }
        Doctor doctor = datas.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(doctor.getName());
        if (doctor.getJob() != null) {
            ((TextView) convertView.findViewById(R.id.title)).setText(doctor.getJob().getTitle());
            ((TextView) convertView.findViewById(R.id.hospital)).setText(doctor.getJob().getHospital());
            ((TextView) convertView.findViewById(R.id.department)).setText(doctor.getJob().getDepartment());
        }
        convertView.findViewById(R.id.line).setVisibility(position == datas.size() - 1 ? View.GONE : View.VISIBLE);
        ImageLoader.getInstance().displayImage(doctor.getPhoto(),
                (ImageView) convertView.findViewById(R.id.head_photo), ImageLoaderKit.DoctorheadImageOption);
        return convertView;
    }
}
