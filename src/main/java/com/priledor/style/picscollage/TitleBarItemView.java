package com.priledor.style.picscollage;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * An {@link GameItemView} subclass used to display title bar view in Game.
 */
public final class TitleBarItemView extends GameItemView {

    /**
     * Static title bar; the inflated layout needs no item data, so bindItem does nothing.
     */
    public TitleBarItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.title_bar_item_layout, this);
    }

    @Override
    public void bindItem() {
        // do not need anything here
    }

}
