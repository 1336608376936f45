package com.priledor.style.picscollage;

/**
 * Hears the touch-key events (Home, Recents, leaving by the app) a TouchKeyDispatcher sends.
 */
interface TouchKeyListener {
    void onEvent(String event);
}
