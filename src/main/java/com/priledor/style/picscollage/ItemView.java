/*
 * Adds access to the backing Android View to the ContentCreator contract.
 */
package com.priledor.style.picscollage;

import android.view.View;

public interface ItemView extends ContentCreator {

    View getView();
}
