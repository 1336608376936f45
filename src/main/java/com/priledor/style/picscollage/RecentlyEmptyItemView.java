package com.priledor.style.picscollage;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * An {@link GameItemView} subclass used to display the recently empty item in Game.
 */
public final class RecentlyEmptyItemView extends GameItemView {

    /**
     * Static placeholder for an empty recently played row; bindItem reads no data.
     */
    public RecentlyEmptyItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.recently_empty_item_view, this);
    }

    @Override
    public void bindItem() {
        // do not need anything here
    }

}
