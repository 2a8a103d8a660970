/*
 * Feeds a ViewPager with clickable images, such as the home page's scrolling pictures. The pager
 * asks for a count and then for a view per position, and getView maps each position to a real
 * index with getPosition. The image URL and the click data come from the shared Constant.cps list
 * at that index, while imageIdList only limits which positions get an image. With infinite loop
 * on, the count becomes Integer.MAX_VALUE and positions wrap modulo size.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.ui.WebViewActivity;
import brileno.forzadata.com.brileno_patient.utils.Constant;

/**
 * 首页滚动图片的适配器
 */
public class ImagePagerAdapter extends RecyclingPagerAdapter
{

    private Context context;

    private List<String> imageIdList;

    private int size;

    private boolean isInfiniteLoop;

    public ImagePagerAdapter(Context context, List<String> imageIdList)
    {
        this.context = context;
        this.imageIdList = imageIdList;
        // The page count is fixed at five whatever the list holds; any position at or past the
        // list's size is returned as a blank ImageView.
        this.size = 5;
        isInfiniteLoop = false;
    }

    @Override
    public int getCount()
    {
        // 无限循环
        return isInfiniteLoop ? Integer.MAX_VALUE : size;
    }

    /**
     * get real position
     */
    private int getPosition(int position)
    {
        // Wraps a virtual page onto a real one when looping, e.g. position 12 with size 5 gives
        // index 2; without looping the position is used as is.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container)
    {
        ViewHolder holder;
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // A recycled page is reused through its tagged holder, so only a fresh page creates a new
        // ImageView.
        if (view == null)
        {
            holder = new ViewHolder();
            holder.imageView = new ImageView(context);
            view = holder.imageView;
            view.setTag(holder);
        } else
        {
            holder = (ViewHolder) view.getTag();
        }
        if (imageIdList != null && imageIdList.size() > getPosition(position))
        {
            String pathUrl = Constant.cps.get(getPosition(position)).getPic_url();
            File imageFile = new File(pathUrl);
            imageFile.exists();
            // If loading fails the failure drawable is shown, and the image is cached both in
            // memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.failure).cacheInMemory(true).cacheOnDisc(true)
                    .build();
            imageLoader.displayImage(pathUrl, (ImageView) view, options);
            // A tap opens WebViewActivity with the entry's web URL, information text and picture
            // path as the "url", "title" and "path" extras.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("url", Constant.cps
                            .get(getPosition(position)).getWeb_url());
                    mBundle.putString("title", Constant.cps
                            .get(getPosition(position)).getInformation());
                    mBundle.putString("path", Constant.cps
                            .get(getPosition(position)).getPic_url());
                    Intent intent = new Intent();
                    intent.putExtras(mBundle);
                    intent.setClass(context, WebViewActivity.class);
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }

    public boolean isInfiniteLoop()
    {
        return isInfiniteLoop;
    }

    /**
     * Returns the adapter itself so the setting can be chained onto the constructor.
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop)
    {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ViewHolder
    {

        ImageView imageView;
    }
}
