/*
 * Binds SearchDoctor results to doctor rows showing the name, title, hospital, department and
 * photo. Rows for doctors not marked advanced get the cut_line background, and the rest get white.
 * The divider line is always hidden. The photo comes from the image loader when a URL exists, and
 * the default doctor head is used otherwise.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.SearchDoctor;

import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;
import org.kymjs.kjframe.widget.RoundImageView;

public class SearchDoctorAdapter extends KJAdapter<SearchDoctor> {

	public SearchDoctorAdapter(AbsListView view, List<SearchDoctor> mDatas) {
		super(view, mDatas, R.layout.brileno_person_doctor_item);
	}

	@Override
	public void convert(AdapterHolder helper, SearchDoctor item,
			boolean isScrolling) {
		RelativeLayout layout = helper.getView(R.id.layout);
		// Both branches set the background, so a recycled row never keeps the previous doctor's
		// color.
		if(!item.isAdvanced()) {
			layout.setBackgroundColor(mCxt.getResources().getColor(R.color.cut_line));
		} else {
			layout.setBackgroundColor(mCxt.getResources().getColor(R.color.white));
		}
		String name = item.getName();
		String department = item.getDepartment();
		String title = item.getTitle();
		String hospital = item.getHospital();

		helper.getView(R.id.line).setVisibility(View.GONE);
		helper.setText(R.id.name, name);
		helper.setText(R.id.title, title);
		helper.setText(R.id.hospital, hospital);
		helper.setText(R.id.department, department);
		

		RoundImageView head_photo = helper
				.getView(R.id.head_photo);
		// The image is only requested when the doctor has a photo URL; otherwise the default head.
		if (!StringUtils.isEmpty(item.getPhoto())) {
			ImageLoader.getInstance().displayImage(item.getPhoto(), head_photo);
		} else {
			// Cancels a load still pending for this recycled view so an earlier doctor's photo
			// can't replace the default.
			ImageLoader.getInstance().cancelDisplayTask(head_photo);
			head_photo.setImageResource(R.drawable.default_doctor_head);
		}

	}
}
