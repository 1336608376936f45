package com.priledor.style.picscollage;

import java.util.List;

/**
 * A CommonAdapter row that shows its sub items below itself while it is expanded.
 */
public interface ExpandableItem<S extends BaseItem> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    /** The live list of sub items: the adapter removes a swiped-out sub item from it too. */
    List<S> getSubItems();

    /** How deep the item sits: 0 for a top row, 1 for an expandable row inside it. */
    default int getExpansionLevel() {
        return 0;
    }
}
