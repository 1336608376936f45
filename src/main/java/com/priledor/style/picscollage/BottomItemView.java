package com.priledor.style.picscollage;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * An {@link GameItemView} subclass used to display footer view in Game.
 */
public final class BottomItemView extends GameItemView {

    /**
     * Static footer: the inflated layout is all it shows, and bindItem reads no item data.
     */
    public BottomItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bottom_item_view, this);
    }

    @Override
    public void bindItem() {
        // do not need anything here
    }

}
