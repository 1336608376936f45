/*
 * Callback receiving a long-clicked view and its position.
 */
package com.priledor.style.picscollage;

import android.view.View;

public interface ItemLongClickListener {
    void onItemLongClick(View view, int position);
}
