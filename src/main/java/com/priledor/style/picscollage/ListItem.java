/*
 * Pairs an adapter view type with the data object that its row binds.
 */
package com.priledor.style.picscollage;

public final class ListItem {
    public int viewType;
    public Object data;

    public ListItem(final int viewType, final Object data) {
        this.viewType = viewType;
        this.data = data;
    }
}
