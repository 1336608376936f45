/*
 * Callback for a view being bound or unbound, plus inherited drawable events.
 */
package com.priledor.style.picscollage;

import android.view.View;

interface ViewCallback extends DrawableListener {
    void onViewBound(View view);

    void onViewUnbound(View view);
}
