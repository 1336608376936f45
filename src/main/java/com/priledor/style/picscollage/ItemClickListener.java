/*
 * Callback receiving a clicked view and its position.
 */
package com.priledor.style.picscollage;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
