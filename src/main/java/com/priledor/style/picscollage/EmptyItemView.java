package com.priledor.style.picscollage;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * An {@link GameItemView} subclass used to display empty item view in Game.
 */
public final class EmptyItemView extends GameItemView {

    /**
     * Placeholder row; the inflated layout is shown as is and there is nothing to bind.
     */
    public EmptyItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.empty_item_view, this);
    }

    @Override
    public void bindItem() {
        // do not need anything
    }

}
