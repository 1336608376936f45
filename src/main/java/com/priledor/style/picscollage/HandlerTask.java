/*
 * Runnable that keeps a HandlerHolder and an integer index; its run method has an empty body.
 */
package com.priledor.style.picscollage;

public final class HandlerTask implements Runnable {
    final HandlerHolder holder;
    final int index;

    public HandlerTask(HandlerHolder holder, int index) {
        this.holder = holder;
        this.index = index;
    }

    @Override
    public final void run() {
    }
}
