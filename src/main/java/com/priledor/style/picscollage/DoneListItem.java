/*
 * One done-page entry: a name for logging, a validity check, a view type and a holder factory.
 */
package com.priledor.style.picscollage;

public interface DoneListItem<VH extends DoneItemViewHolder> {

    String getName();

    boolean isValid();

    int getViewType();

    VH createViewHolder();

}
