/*
 * A RelativeLayout that keeps card state in public fields (selection, selectable and expandable
 * flags, bound item view, data item, button) plus a private callback set through setCallBack.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bridazo.test.view.FlashButton;

public final class JunkCleanCardView extends RelativeLayout {

    private ContentMarker callBack;
    public NativeAdBase2 presenter;
    public PlacementRequest dataItem;
    public FlashButton flashButton;
    public boolean selected;
    public boolean selectable;
    public boolean expandable;
    public ItemView itemView;

    protected JunkCleanCardView(Context context) {
        super(context);
    }

    public final void setCallBack(ContentMarker contentMarker) {
        callBack = contentMarker;
    }
}
