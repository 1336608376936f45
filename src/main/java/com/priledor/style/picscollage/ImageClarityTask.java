/*
 * Computes one image's clarity as the Laplacian variance of its scaled-down pixels on a background
 * thread. When a value results, it stores that value with the file's size, date and path as a row
 * in the clarity database.
 */
package com.priledor.style.picscollage;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Handler;

import com.tormerio.feature.photomanager.model.ImageInfo;
import com.tormerio.feature.photomanager.utils.ImageUtils;

public final class ImageClarityTask extends BackgroundTask {

    public ImageClarityTask(Handler handler, Listener listener) {
        super(handler, listener);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        ImageInfo[] imageInfos = (ImageInfo[]) params;
        // Only the first element is used, and a null or empty array gives null, which is returned
        // without any work. params must be an ImageInfo[] at runtime for the cast to succeed.
        ImageInfo imageInfo = imageInfos != null && imageInfos.length > 0 ? imageInfos[0] : null;
        if (isRunning() && imageInfo != null) {
            Bitmap bitmap = ImageUtils.decodeScaledBitmap(imageInfo.imagePath);
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Holds one int per pixel. For example, a 1000 by 750 bitmap needs 750,000 ints,
                // about 3 MB.
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                imageInfo.clarity = ImageUtils.computeLaplacianVariance(pixels, width, height);
            }
            // If decoding failed, clarity keeps its previous value, and this check still decides
            // whether a row is written.
            if (!imageInfo.hasUnsetClarity()) {
                ClarityDatabase db = ClarityDatabase.getInstance();
                ContentValues values = new ContentValues();
                values.put("image_size", Long.valueOf(imageInfo.imageSize));
                values.put("date_modified", Long.valueOf(imageInfo.dateModified));
                values.put("image_path", imageInfo.imagePath);
                values.put("clarity", Long.valueOf(imageInfo.clarity));
                values.put("clarity_params", "(BONUS_THRESHOLD100,COMPRESS_RATIO0.5,VERSION1.0)");
                db.getWritableDatabase().insert("ImageInfo", null, values);
            }
        }
        return imageInfo;
    }
}
