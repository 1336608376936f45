/*
 * Lets a component receive window insets as a Rect.
 */
package com.priledor.style.picscollage;

import android.graphics.Rect;

public interface InsetsReceiver {
    void setInsets(Rect insets);
}
