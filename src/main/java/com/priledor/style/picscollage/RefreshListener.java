package com.priledor.style.picscollage;

/**
 * Told when a sticker list has changed, so the screen holding it can refresh what it shows.
 */
public interface RefreshListener {
    void onRefreshed();
}
