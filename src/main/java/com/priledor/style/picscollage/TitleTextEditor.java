/*
 * Replaces the overlay with a single-line title centred in the tool container, drawn at 18sp in
 * black. The font comes from FontManager using a name read from resources; if that returns null,
 * the default typeface is kept.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class TitleTextEditor extends EditMenuController {
  public TitleTextEditor(Activity activity, Bundle outState) {
    super(activity, outState);
  }

  @Override public final void onEnter(int entryId) {
    super.onEnter(entryId);
    editViewHandler.dismissOverlay();
    TextView title = new TextView(context);
    title.setText(R.string.wo);
    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    title.setTextColor(0xff000000);
    Typeface t = FontManager.getTypeface(new FontManager.FontSource(context.getResources().getString(R.string.api)), 1);
    if (t != null) {
      title.setTypeface(t);
    }
    title.setMaxLines(1);
    FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    toolContainer.addView(title, contentLp);
  }

  /**
   * The navigator is hidden while this title is shown.
   */
  @Override protected final boolean isNavigatorVisible() {
    return false;
  }
}
