/*
 * Copies this provider's bounds into the inherited bounds rectangle, then shapes the outline as an
 * oval inscribed in it.
 */
package com.priledor.style.picscollage;

import android.graphics.Outline;

public final class OvalOutlineProvider extends BoundsOutlineProvider {
    @Override
    public final void getOutline(Outline outline) {
        copyBounds(bounds);
        outline.setOval(bounds);
    }
}
