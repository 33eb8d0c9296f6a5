/*
 * Feeds a ViewPager one full-size, fit-centred ImageView per path. instantiateItem creates the
 * view, adds it to the container and starts its load from the shared RequestManager. destroyItem
 * clears that view's load and takes it out again. The view itself is the page key, so
 * isViewFromObject compares by identity. The page count is read from the list on every call.
 */
package me.iwf.photopicker.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

import me.iwf.photopicker.R;

/**
 * One full-screen image a page, loaded through the given RequestManager.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private RequestManager requestManager;
    /**
     * Held by reference, not copied, so the caller's later changes to the list show in getCount.
     */
    private List<String> paths;

    public PhotoPagerAdapter(RequestManager requestManager, List<String> paths) {
        this.requestManager = requestManager;
        this.paths = paths;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // dontAnimate swaps the placeholder for the image with no fade. An out-of-range position
        // throws from paths.get before any load starts.
        requestManager
                .load(paths.get(position))
                .dontAnimate()
                .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                .error(R.drawable.__picker_ic_broken_image_black_48dp)
                .into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's request is released with its view.
        Glide.clear((View) object);
        // The object is the very ImageView that instantiateItem returned, so the cast always
        // holds.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
