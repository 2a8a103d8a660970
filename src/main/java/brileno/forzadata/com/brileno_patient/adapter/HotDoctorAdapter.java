/*
 * Binds doctor rows with name, title, hospital, department and a round head photo loaded by
 * Universal Image Loader.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.view.View;
import android.widget.AbsListView;

import com.netease.nim.uikit.ImageLoaderKit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Doctor;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;
import org.kymjs.kjframe.widget.RoundImageView;

public class HotDoctorAdapter extends KJAdapter<Doctor> {

    public HotDoctorAdapter(AbsListView mAdapterView, List<Doctor> mDatas) {
        super(mAdapterView, mDatas, R.layout.brileno_person_doctor_item);
    }

    @Override
    public void convert(AdapterHolder helper, Doctor item, boolean isScrolling) {
        String name = item.getName();
        // getJob() must be non-null for every doctor, since three fields are read from it
        // unchecked.
        String department = item.getJob().getDepartment();
        String title = item.getJob().getTitle();
        String hospital = item.getJob().getHospital();

        View line = helper.getView(R.id.line);
        // The divider under a row is hidden only on the last row, for example row 4 of 5.
        if (helper.getPosition() == mDatas.size() - 1) line.setVisibility(View.GONE);
        else line.setVisibility(View.VISIBLE);

        helper.setText(R.id.name, name);
        helper.setText(R.id.title, title);
        helper.setText(R.id.hospital, hospital);
        helper.setText(R.id.department, department);
        RoundImageView headPhoto = helper.getView(R.id.head_photo);
        // Loading is asynchronous and uses the DoctorheadImageOption display options; the URL
        // comes straight from getPhoto.
        ImageLoader.getInstance().displayImage(item.getPhoto(), headPhoto, ImageLoaderKit.DoctorheadImageOption);
    }
}
