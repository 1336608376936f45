/*
 * Image-load callback for one tab. Once the tab icon has loaded, it makes the tab clickable and
 * reports its bound position to the adapter's tab listener, so a tab whose image fails stays
 * unclickable. Both callbacks return false.
 */
package com.priledor.style.picscollage;

import android.view.View;

import com.lantavel.colorcam.widget.NewMarkImageView;

final class TabImageListener implements ImageLoadListener {
  final LiveStickerTabAdapter tabAdapter;
  final NewMarkImageView tabView;
  final int position;

  TabImageListener(LiveStickerTabAdapter tabAdapter, NewMarkImageView tabView, int position) {
    this.tabAdapter = tabAdapter;
    this.tabView = tabView;
    this.position = position;
  }

  private void onIconClicked(int position, View view) {
    tabAdapter.tabClickListener.onTabClick(position);
  }

  @Override
  public final boolean onResourceReady(Object resource) {
    tabView.setOnClickListener(view -> onIconClicked(position, view));
    return false;
  }

  @Override
  public final boolean onLoadFailed(ImageLoadError imageLoadError) {
    return false;
  }
}
