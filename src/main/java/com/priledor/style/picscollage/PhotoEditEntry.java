package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Opens the photo editor on a picture held in memory (a frozen camera frame), telling it where
 * the user came from.
 */
public final class PhotoEditEntry {

    private PhotoEditEntry() {
    }

    public static void start(Activity activity, Bitmap bitmap, PhotoEditActivity.EntryType source) {
        PhotoEditActivity.pendingBitmap = bitmap;
        Intent intent = new Intent(activity, PhotoEditActivity.class);
        intent.putExtra("intent_extra_entry_type", source);
        activity.startActivity(intent);
    }
}
