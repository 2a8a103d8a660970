/*
 * Pages a list of drawable resources for the guide pager, building each page as a stretched
 * ImageView through getView. RecyclingPagerAdapter passes back a page removed earlier as the view
 * to reuse. setInfiniteLoop switches getCount to Integer.MAX_VALUE, and getView wraps positions
 * with a modulo so the images repeat.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页图片的适配器
 */
public class GuideAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<Integer> drawableIds;
    /**
     * False until setInfiniteLoop(true) is called; that setter returns this, so it can be chained
     * after the constructor.
     */
    private boolean isInfiniteLoop;

    public GuideAdapter(Context context, List<Integer> drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        return isInfiniteLoop ? Integer.MAX_VALUE : drawableIds.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        if (view == null) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view = imageView;
        }
        ((ImageView) view).setImageResource(drawableIds.get(position % drawableIds.size()));
        return view;
    }

    public GuideAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
}
