/*
 * Common base for done-page RecyclerView holders; DoneListAdapter's EmptyViewHolder extends it
 * with a blank View.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class DoneItemViewHolder extends RecyclerView.ViewHolder {

    public DoneItemViewHolder(View view) {
        super(view);
    }

}
