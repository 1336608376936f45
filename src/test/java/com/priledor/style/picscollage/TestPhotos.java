package com.priledor.style.picscollage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import com.tormerio.feature.photomanager.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Photos a test puts on the device's storage, and the media store that lists them (the device's
 * own media provider stands behind MediaStore.Images on a phone).
 */
final class TestPhotos {

    static final List<File> MEDIA = Collections.synchronizedList(new ArrayList<File>());

    private TestPhotos() {
    }

    /**
     * DCIM/Camera as ImageUtils sees it. ImageUtils reads the DCIM folder once, when it is loaded,
     * while Robolectric gives every test a fresh storage folder; the folder ImageUtils holds is used.
     */
    static File cameraDir() {
        return new File(storageDir("dcimDirectory"), "Camera");
    }

    /** Pictures as ImageUtils sees it. */
    static File picturesDir() {
        return storageDir("picturesDirectory");
    }

    private static File storageDir(String field) {
        try {
            java.lang.reflect.Field f = ImageUtils.class.getDeclaredField(field);
            f.setAccessible(true);
            File dir = (File) f.get(null);
            dir.mkdirs();
            return dir;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A scene: a gradient sky and a few shapes, shifted by `variant` (0 = first scene). */
    static Bitmap scene(int width, int height, int variant, int brightness) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int y = 0; y < height; y++) {
            int v = variant == 0 ? 40 + 160 * y / height : 200 - 160 * y / height;
            paint.setColor(Color.rgb(clamp(v + brightness), clamp(v / 2 + 60 + brightness), clamp(220 - v / 2 + brightness)));
            canvas.drawLine(0, y, width, y, paint);
        }
        paint.setColor(Color.rgb(clamp(230 + brightness), clamp(200 + brightness), clamp(40 + brightness)));
        if (variant == 0) {
            canvas.drawCircle(width * 0.3f, height * 0.3f, width * 0.15f, paint);
            paint.setColor(Color.rgb(clamp(30 + brightness), clamp(120 + brightness), clamp(30 + brightness)));
            canvas.drawRect(0, height * 0.7f, width, height, paint);
        } else {
            canvas.drawRect(width * 0.55f, height * 0.1f, width * 0.95f, height * 0.6f, paint);
            paint.setColor(Color.rgb(clamp(120 + brightness), clamp(30 + brightness), clamp(30 + brightness)));
            canvas.drawCircle(width * 0.25f, height * 0.75f, width * 0.2f, paint);
        }
        return bitmap;
    }

    /** Black and white squares of `cell` pixels: every edge sharp. */
    static Bitmap checkerboard(int width, int height, int cell) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, ((x / cell + y / cell) % 2 == 0) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** A soft left-to-right ramp with no edge at all: what an out-of-focus shot looks like. */
    static Bitmap blur(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int v = 60 + 120 * x / width;
                bitmap.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        return bitmap;
    }

    static File save(Bitmap bitmap, File dir, String name, long modifiedSeconds) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modifiedSeconds * 1000);
        MEDIA.add(file);
        return file;
    }

    /** The media provider: lists the photos saved above, newest first, as MediaStore.Images does. */
    public static final class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED});
            List<File> files = new ArrayList<>(MEDIA);
            Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            int id = 1;
            for (File file : files) {
                if (file.exists()) {
                    cursor.addRow(new Object[]{id++, file.getPath(), file.length(), file.lastModified() / 1000});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        /** Deletes the row whose _data is the given path, and its file, as the media provider does. */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int count = 0;
            synchronized (MEDIA) {
                for (java.util.Iterator<File> it = MEDIA.iterator(); it.hasNext(); ) {
                    File file = it.next();
                    if (selectionArgs != null && selectionArgs.length > 0 && file.getPath().equals(selectionArgs[0])) {
                        it.remove();
                        file.delete();
                        count++;
                    }
                }
            }
            return count;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
