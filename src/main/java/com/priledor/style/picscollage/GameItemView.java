/*
 * Base row view for the game list. setItem stores the ListItem and then calls bindItem, so
 * subclasses read item inside bindItem.
 */
package com.priledor.style.picscollage;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * item视图的基类
 *
 */
public abstract class GameItemView extends RelativeLayout {
	protected ListItem item;

	public GameItemView(final Context context) {
		super(context, null, 0);
	}

	public final void setItem(final ListItem item) {
		this.item = item;
		bindItem();
	}

	protected abstract void bindItem();

	protected ImageOptions getOptions() {
		return buildOptions(AppResources3.DrawableRes.default_item_icon);
	}

	/**
	 * Center-crops the image, caches it on disk with DiskCacheStrategy.ALL, skips the fade-in, and
	 * shows the given drawable both while loading and on error.
	 */
	protected static ImageOptions buildOptions(final int defaultOptionRes) {
		return new ImageOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(defaultOptionRes).error(defaultOptionRes);
	}
}
