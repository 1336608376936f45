/*
 * Contract for a module that is notified when shown and hidden.
 */
package com.priledor.style.picscollage;

public interface AppModule {
    void onShow();
    void onHide();
}
