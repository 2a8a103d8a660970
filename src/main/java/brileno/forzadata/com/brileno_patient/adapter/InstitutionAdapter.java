/*
 * Shows each Institution as a row with its name and first picture, inflated from item_institution
 * by KJAdapter.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Institution;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 社区机构列表的适配器
 */
public class InstitutionAdapter extends KJAdapter<Institution> {

    public InstitutionAdapter(Context context, List<Institution> datas) {
        super(context, datas, R.layout.item_institution);
    }

    @Override
    public void convert(AdapterHolder helper, Institution institution, boolean isScrolling) {
        helper.setText(R.id.institution_item_name, institution.getName());
        // Only pic1 is loaded. No options are passed, so the loader uses the defaults that
        // AppContext sets with DisplayImageOptions.createSimple.
        ImageLoader.getInstance().displayImage(institution.getPic1(), (ImageView) helper.getView(R.id.institution_item_pic));
    }
}
