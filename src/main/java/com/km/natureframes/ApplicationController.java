/*
 * Sets up two image loaders once per process when the application starts: the shared global
 * loader, and a second one held by ImageLoaderHolder that has its own unlimited disk cache folder.
 * Both use the same display options, so every image shows a loading placeholder, is cached in
 * memory and on disk, and is scaled to fit its view exactly.
 */
package com.km.natureframes;

import android.app.Application;

import com.km.natureframes.loader.ImageLoaderHolder;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ApplicationController extends Application {

    /**
     * Assigned in onCreate, so it is null until the application object has been created.
     */
    private static ApplicationController instance;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");

        // Display image options shared by both loaders
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_white)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();


        //Default Image Loader Configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(5)
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        // Must run before any screen calls displayImage or reads the disc cache of the global
        // loader, as FrameSelectionScreen does.
        ImageLoader.getInstance().init(config);

        //CACHE CONFIGURATION FOR STICKER BACKGROUND

        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "/framestudio/stickers/cache");

        ImageLoaderConfiguration conf = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(4)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                .discCache(new UnlimitedDiskCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoaderHolder.getInstance().init(conf);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
