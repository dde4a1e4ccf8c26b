package com.km.natureframes.loader;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A second image loader, separate from the global one, for sticker images with their own disc cache.
 */
public class ImageLoaderHolder extends ImageLoader {

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile ImageLoaderHolder instance;

    public static ImageLoaderHolder getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderHolder.class) {
                if (instance == null) {
                    instance = new ImageLoaderHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Protected, so other code goes through getInstance and shares one loader.
     */
    protected ImageLoaderHolder() {
    }
}
