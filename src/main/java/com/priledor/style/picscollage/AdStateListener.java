package com.priledor.style.picscollage;

/** Told by a game button when the user presses it; screens that don't care keep the default. */
public interface AdStateListener {
    default void onPressed() {
    }
}
