/*
 * Computes the perceptual hashes of one image on a background thread. When all of them are
 * present, it stores them with the file's size, date and path as a row in the hash database.
 */
package com.priledor.style.picscollage;

import android.content.ContentValues;
import android.os.Handler;

import com.tormerio.feature.photomanager.model.ImageInfo;

public final class ImagePHashTask extends BackgroundTask {

    public ImagePHashTask(Handler handler, Listener listener) {
        super(handler, listener);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        ImageInfo[] imageInfos = (ImageInfo[]) params;
        // Only the first element is used. Null or empty input returns null, and a stopped task
        // returns the item unchanged.
        ImageInfo imageInfo = imageInfos != null && imageInfos.length > 0 ? imageInfos[0] : null;
        if (isRunning() && imageInfo != null) {
            PerceptualHash.computeHashes(imageInfo);
            // A row is written only when hasMissingPHash reports nothing missing. pHash1 to pHash3
            // go to columns p_hash_0 to p_hash_2.
            if (!imageInfo.hasMissingPHash()) {
                PHashDatabase db = PHashDatabase.getInstance();
                ContentValues values = new ContentValues();
                values.put("image_size", Long.valueOf(imageInfo.imageSize));
                values.put("date_modified", Long.valueOf(imageInfo.dateModified));
                values.put("image_path", imageInfo.imagePath);
                values.put("p_hash_0", Long.valueOf(imageInfo.pHash1));
                values.put("p_hash_1", Long.valueOf(imageInfo.pHash2));
                values.put("p_hash_2", Long.valueOf(imageInfo.pHash3));
                values.put("p_hash_params", "(RESIZE64,R8,G8,B8,VERSION1.0)");
                db.getWritableDatabase().insert("ImageInfo", null, values);
            }
        }
        return imageInfo;
    }
}
