package com.priledor.style.picscollage;

/**
 * A loading or shown ad that its screen can hold back: pause stops it while the screen is in the
 * background, cancel drops it for good.
 */
public interface AdHandle {
    void pause();

    void cancel();
}
