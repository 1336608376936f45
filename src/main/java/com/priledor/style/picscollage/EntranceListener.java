/*
 * Callbacks for a promotional entrance; only the shown event is optional.
 */
package com.priledor.style.picscollage;

public interface EntranceListener {

    default void onEntranceShown() {
    }

    void onEntranceClicked();

    void onEntranceDismissed();


}
