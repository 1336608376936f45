/*
 * Adds a clear button to the sticker panel. If the inflated view contains it, a click clears the
 * stored selection, hides the container and applies no sticker to the current page.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class LiveStickerFragment extends StickerPanelFragment {
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    ImageView clearView = view.findViewById(R.id.ago);
    if (clearView != null) {
      clearView.setOnClickListener(this::onClearClick);
    }
    return view;
  }

  private void onClearClick(View view) {
    clearSelection();
    applyStickerAt(null, viewPager.getCurrentItem());
  }
}
