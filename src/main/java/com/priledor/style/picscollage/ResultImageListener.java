/*
 * Feeds the result image download back into QuizResultActivity's pipeline. On success it stores
 * the bitmap as the result image and sends worker message 2 with the current framing rectangle,
 * which must already be set. On failure it shows an error text and finishes the activity two
 * seconds later through the activity's main handler.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

final class ResultImageListener implements ImageLoadListener {
    final QuizResultActivity activity;

    ResultImageListener(QuizResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onResourceReady(Object source) {
        Bitmap imageBitmap = (Bitmap) source;
        Bundle bundle = new Bundle();
        activity.originalBitmap = imageBitmap;
        bundle.putParcelable("KEY_RECT", activity.detectedRect);
        Message message = activity.workerHandler.obtainMessage();
        message.what = 2;
        message.setData(bundle);
        activity.workerHandler.sendMessage(message);
        return false;
    }

    @Override
    public final boolean onLoadFailed(ImageLoadError error) {
        activity.statusText.setText(R.string.abt);
        Logger.debug("Net work error, finish QuizResultActivity");
        activity.uiHandler.postDelayed(this::finishActivity, 2000L);
        return false;
    }
    private void finishActivity() {
        activity.finish();
    }
}
