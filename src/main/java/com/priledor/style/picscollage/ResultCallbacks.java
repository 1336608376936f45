/*
 * Groups the ResultCallback interface, which declares no methods.
 */
package com.priledor.style.picscollage;

public final class ResultCallbacks {
    public interface ResultCallback {
    }
}
