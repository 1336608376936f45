package com.tormerio.feature.applock.intruderselfie;

import com.priledor.style.picscollage.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The intruder selfies: JPEG files named "PACKAGE_TIME.jpg" (the app the intruder tried to open,
 * then the time taken) in the app's private folder, newest first.
 */
public class IntruderPhotoManager {
    private static final String DIR_NAME = "intruder_selfie";
    private static IntruderPhotoManager instance;

    public static final class IntruderPhoto {
        public final String path;

        IntruderPhoto(String path) {
            this.path = path;
        }
    }

    public static synchronized IntruderPhotoManager getInstance() {
        if (instance == null) {
            instance = new IntruderPhotoManager();
        }
        return instance;
    }

    private File getDir() {
        return new File(AppContext.getContext().getFilesDir(), DIR_NAME);
    }

    /** Saves a photo taken when someone failed to unlock packageName; returns its path or null. */
    public String savePhoto(String packageName, byte[] jpeg) {
        File dir = getDir();
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, packageName + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    public List<IntruderPhoto> getPhotos() {
        List<IntruderPhoto> photos = new ArrayList<>();
        File[] files = getDir().listFiles();
        if (files == null) {
            return photos;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        for (File file : files) {
            if (file.isFile()) {
                photos.add(new IntruderPhoto(file.getAbsolutePath()));
            }
        }
        return photos;
    }

    public boolean hasPhotos() {
        return !getPhotos().isEmpty();
    }

    public void deletePhoto(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
