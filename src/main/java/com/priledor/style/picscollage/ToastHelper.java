/*
 * Holds the toast that ToastRunnable creates once and then reuses.
 */
package com.priledor.style.picscollage;

import android.widget.Toast;

public final class ToastHelper {
    static Toast sharedToast;
}
