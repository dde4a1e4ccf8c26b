/*
 * Pages through a list of FrameData for a ViewPager, showing each frame's background image in a
 * full-size ImageView loaded asynchronously by the shared ImageLoader. The page key object is the
 * ImageView itself. Because every item reports POSITION_NONE, refresh() makes the pager destroy
 * and recreate all pages.
 */
package com.km.natureframes.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class FramePagerAdapter extends PagerAdapter {

    private Context context;
    private List<FrameData> frames;
    private ImageLoader imageLoader;

    /**
     * The list is held by reference, not copied; changes to it reach the pager only after
     * refresh().
     */
    public FramePagerAdapter(Context context, List<FrameData> frames) {
        this.context = context;
        this.frames = frames;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return frames.size();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt on refresh, so a changed frame list shows its current images.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The object returned by instantiateItem is the page view, so identity comparison is
        // enough.
        return view == ((ImageView) o);
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        // A new ImageView is created for every page instantiation; no views are recycled.
        final ImageView imageView = new ImageView(context);
        ViewPager.LayoutParams params=new ViewPager.LayoutParams();
        params.width=ViewGroup.LayoutParams.MATCH_PARENT;
        params.height=ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(params);

        // displayImage returns at once and loads in the background; the listener runs after the
        // bitmap has been set. Only the completion callback acts.
        imageLoader.displayImage(frames.get(position).getImagePath(), imageView ,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Landscape frames fill the page
                if(frames.get(position).getWidth()>frames.get(position).getHeight()){
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);imageView.invalidate();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        ((ViewPager) container).addView(imageView);
        // Returning the view makes it the key that isViewFromObject and destroyItem receive.
        return imageView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }
}
