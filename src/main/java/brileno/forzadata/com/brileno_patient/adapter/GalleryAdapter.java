/*
 * Supplies a Gallery with an endless strip of five service icons. getCount reports
 * Integer.MAX_VALUE and every position wraps through position % 5, so the strip repeats in the
 * same order. Each icon is a square a third of the screen wide; the size is computed once in the
 * constructor and applied only when a new ImageView is made.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import brileno.forzadata.com.brileno_patient.R;

/**
 * 首页服务图标的适配器：五个服务循环显示，position % 5 与 HomePageFragment 的顺序一致
 */
public class GalleryAdapter extends BaseAdapter {

    private int[] imgs = {
            R.drawable.consultation_press, R.drawable.person_doctor_press, R.drawable.registration_press, R.drawable.examination_press, R.drawable.operation_press
    };
    private Context context;
    private int size;

    public GalleryAdapter(Context context, DisplayMetrics dm) {
        this.context = context;
        // 一屏显示三个图标
        this.size = dm.widthPixels / 3;
    }

    @Override
    public int getCount() {
        // A near-infinite count lets the strip keep scrolling without reaching an end; getItem and
        // getView map each position back to the array with the modulo.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return imgs[position % imgs.length];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its layout params and scale type, so only its image is
        // replaced.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
        }
        imageView.setImageResource(imgs[position % imgs.length]);
        return imageView;
    }
}
