package com.priledor.style.picscollage;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/** A thin divider between the rows of a vertical list. */
public final class ListDividerDecoration extends DividerItemDecoration {
    public ListDividerDecoration(Context context) {
        super(context, DividerItemDecoration.VERTICAL);
    }
}
