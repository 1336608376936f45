/*
 * Two callbacks for switching a filter off and back on.
 */
package com.priledor.style.picscollage;

public interface FilterStateListener {

    void disableFilter();

    void enableFilter();

}
