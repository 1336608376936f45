/*
 * Image button that remembers the visibility last requested through setVisibility separately from
 * its actual visibility. setVisibilityInternal with userVisible false changes what is shown
 * without updating the remembered value, which getUserSetVisibility returns.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class VisibilityAwareButton extends ImageButton {
  /**
   * Starts as the visibility the view has at construction.
   */
  private int userVisibility = this.getVisibility();

  public VisibilityAwareButton(Context context) {
    this(context, null);
  }

  public VisibilityAwareButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VisibilityAwareButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setVisibility(int visibility) {
    this.setVisibilityInternal(visibility, true);
  }

  public final void setVisibilityInternal(int visibility, boolean userVisible) {
    super.setVisibility(visibility);
    if (userVisible) {
      this.userVisibility = visibility;
    }

  }

  public final int getUserSetVisibility() {
    return userVisibility;
  }
}
