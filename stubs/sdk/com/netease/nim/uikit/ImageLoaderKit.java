// Stand-in for the NetEase IM UI kit's ImageLoaderKit: display options for head pictures.
package com.netease.nim.uikit;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderKit {
    public static DisplayImageOptions DoctorheadImageOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    public static DisplayImageOptions KidheadImageOption = DoctorheadImageOption;
}
