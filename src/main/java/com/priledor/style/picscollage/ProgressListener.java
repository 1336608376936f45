/*
 * Callback that receives an integer progress value as work advances.
 */
package com.priledor.style.picscollage;

public interface ProgressListener {

    void onProgress(int progress);
}
