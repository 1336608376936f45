package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Draws collage template thumbnails (the outline of every photo area) into PNG files at
 * TemplateLoader.getTemplatePath, one at a time, and shows each on its item view when done.
 */
public final class ThumbnailLoader {
    private static ThumbnailLoader instance;

    public final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    /** Writes the thumbnail of template to path; false if the file could not be written. */
    static boolean writeThumbnail(CollageTemplate template, String filePath) {
        Bitmap bitmap = ShapeUtils.createBitmap(template.size, template.size);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(template.strokeWidth);
        Path outline = ShapeUtils.buildPath(template);
        canvas.drawPath(outline, paint);
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    public final class ThumbnailLoadTask implements Runnable {
        private final CollageTemplate template;
        private final TemplateItemView itemView;

        public ThumbnailLoadTask(CollageTemplate template, TemplateItemView itemView) {
            this.template = template;
            this.itemView = itemView;
        }

        @Override
        public void run() {
            final String path = TemplateLoader.getTemplatePath(template.name);
            if (!writeThumbnail(template, path)) {
                return;
            }
            // A recycled item view now tagged with another template keeps its own image.
            mainHandler.post(() -> {
                if (path.equals(itemView.getTag())) {
                    itemView.setImagePath(path);
                }
            });
        }
    }
}
