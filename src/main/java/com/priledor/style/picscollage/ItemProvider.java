/*
 * A content source that also hands out the ItemView it supplies.
 */
package com.priledor.style.picscollage;

public interface ItemProvider extends ValidContentCreator {

    ItemView getItemView();
}
