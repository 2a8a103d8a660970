/*
 * Binds a list of Kid objects to a grid whose cells, inflated from item_choose_kid, show each
 * kid's name and photo. KJAdapter supplies the cell holder and calls convert for each item it
 * renders. The photo is fetched by the shared ImageLoader with the kid head display options, so
 * AppContext.onCreate must already have initialised that loader.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.netease.nim.uikit.ImageLoaderKit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Kid;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 班级花名册（头像和名字）的适配器
 */
public class ChooseKidGridViewAdapter extends KJAdapter<Kid> {

    public ChooseKidGridViewAdapter(Activity activity, List<Kid> kids) {
        super(activity, kids, R.layout.item_choose_kid);
    }

    @Override
    public void convert(AdapterHolder helper, Kid kid, boolean isScrolling) {
        helper.setText(R.id.choose_kid_item_name, kid.getName());
        // A null or unreachable photo URL is left to the image loader and the kid head options;
        // the name is set before the image request starts.
        ImageLoader.getInstance().displayImage(kid.getPhoto(),
                (ImageView) helper.getView(R.id.choose_kid_item_photo), ImageLoaderKit.KidheadImageOption);
    }
}
