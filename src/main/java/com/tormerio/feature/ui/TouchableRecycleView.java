package com.tormerio.feature.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView of the junk lists; it is declared in layouts under this name.
 */
public class TouchableRecycleView extends RecyclerView {

    public TouchableRecycleView(Context context) {
        super(context);
    }

    public TouchableRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
