/*
 * Pages through a list of image URLs, giving each page a zoomable PhotoView that ImageLoader3
 * fills. ViewPager calls instantiateItem to build a page and receives the view itself as the page
 * key. isViewFromObject therefore compares by identity, and destroyItem just removes that view.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.support.v4.view.PagerAdapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public final class PhotoPagerAdapter extends PagerAdapter {
    List<String> urls;
    private ImageView.ScaleType scaleType;
    private Context context;

    PhotoPagerAdapter(Context context, List<String> urls, ImageView.ScaleType scaleType) {
        this.urls = urls;
        this.context = context;
        this.scaleType = scaleType;
    }

    final int size() {
        return urls.size();
    }

    final String getUrl(int position) {
        return urls.get(position);
    }

    final boolean isEmpty() {
        return urls.isEmpty();
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return urls.size();
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, int position) {
        // A position outside the list produces no page and returns null.
        if (position < 0 || position >= urls.size()) {
            return null;
        }
        String url = urls.get(position);
        PhotoView view = new PhotoView(container.getContext());
        if (scaleType != null) {
            view.setScaleType(scaleType);
        }
        // An empty URL still gets its view added, so pages stay aligned with positions in urls.
        if (!TextUtils.isEmpty(url)) {
            // Memory caching stays on and the disk cache keeps the decoded resource.
            ImageLoader3.with(context).load(url).apply(new ImageOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(view);
        }
        // -1 is MATCH_PARENT for both width and height, so each photo fills the pager.
        container.addView(view, -1, -1);
        return view;
    }

    @Override
    public final int getItemPosition(Object object) {
        // every item is recreated on notifyDataSetChanged
        return -2;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
