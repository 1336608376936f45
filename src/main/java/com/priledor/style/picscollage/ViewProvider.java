/*
 * Content creator that also supplies a View for display.
 */
package com.priledor.style.picscollage;

import android.view.View;

public interface ViewProvider extends ContentCreator {

    View getView();
}
