/*
 * Callback told when a junk wrapper is removed from the list.
 */
package com.priledor.style.picscollage;

import com.bridazo.test.module.junkclean.model.JunkWrapper;

public interface JunkRemovedListener {

    void onJunkRemoved(JunkWrapper wrapper);
}
