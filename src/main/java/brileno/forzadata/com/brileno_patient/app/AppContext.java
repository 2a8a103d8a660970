/*
 * Sets up process-wide services when the application starts, before any activity runs. It stores
 * itself in the static ctx, then initialises SessionManager, VolleyHttp and the shared
 * ImageLoader, in that order. getDebugAble hands the build's DEBUG flag to KJApplication.
 */
package brileno.forzadata.com.brileno_patient.app;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.kymjs.kjframe.KJApplication;

import java.io.File;

import brileno.forzadata.com.brileno_patient.BuildConfig;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;

/**
 * The application: session, HTTP queue and image loader are set up here.
 */
public class AppContext extends KJApplication {

    /**
     * Assigned in onCreate and null before that, so code that reads it must run after application
     * startup.
     */
    public static Context ctx;

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
        SessionManager.initialized(this);
        VolleyHttp.init(this);
        // The memory cache is capped at 4 * 1024 * 1024 = 4194304 bytes with LRU eviction. Disk
        // images go under cacheDir/images with no size limit. Callers that pass no options get the
        // createSimple defaults.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .memoryCache(new LruMemoryCache(4 * 1024 * 1024))
                .diskCache(new UnlimitedDiskCache(new File(getCacheDir(), "images")))
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public boolean getDebugAble() {
        return BuildConfig.DEBUG;
    }
}
