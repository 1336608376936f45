/*
 * Builds one list item for a registered name; DonePageListManager skips a null result.
 */
package com.priledor.style.picscollage;

public interface DoneItemProvider {

    DoneListItem createItem();

}
