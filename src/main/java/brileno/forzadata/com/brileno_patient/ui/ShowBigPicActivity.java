/*
 * Full-screen pager of images. The intent's PICS list of image addresses becomes one page per
 * entry, each loaded with ImageLoader, and the pager opens at the POSITION extra, or at 0 when
 * that extra is absent.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import brileno.forzadata.com.brileno_patient.adapter.RecyclingPagerAdapter;
import brileno.forzadata.com.brileno_patient.R;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

/**
 * 查看大图：extras "PICS"（图片地址 ArrayList<String>）和 "POSITION"（起始位置）
 */
public class ShowBigPicActivity extends KJActivity {

    @BindView(id = R.id.big_pic_pager)
    private ViewPager viewPager;

    private ArrayList<String> pics;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_show_big_pic);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean initIntent() {
        pics = (ArrayList<String>) getIntent().getSerializableExtra("PICS");
        // Returns false for a missing or empty PICS list, and true when there is at least one
        // picture.
        return pics != null && !pics.isEmpty();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        viewPager.setAdapter(new RecyclingPagerAdapter() {
            @Override
            public int getCount() {
                return pics.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup container) {
                // Recycled pages reuse their ImageView; only a new page creates one, scaled with
                // FIT_CENTER to fit while keeping its aspect ratio.
                if (convertView == null) {
                    ImageView imageView = new ImageView(aty);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    convertView = imageView;
                }
                ImageLoader.getInstance().displayImage(pics.get(position), (ImageView) convertView);
                return convertView;
            }
        });
        // ViewPager clamps the index, so a POSITION past the last page opens the last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("POSITION", 0));
    }
}
