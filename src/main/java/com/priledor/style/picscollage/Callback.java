/*
 * Abstract task with a required execute step and an optional onFinish hook that does nothing by
 * default.
 */
package com.priledor.style.picscollage;

public abstract class Callback {
    public abstract void execute();

    public void onFinish() {
    }
}
