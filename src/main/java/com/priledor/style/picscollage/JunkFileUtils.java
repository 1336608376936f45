package com.priledor.style.picscollage;

import android.text.format.DateUtils;
import android.webkit.MimeTypeMap;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * File helpers of the WhatsApp media cleaner: listing a media folder, sizes, MIME types and the
 * age sections (1 older than a week, 2 this week, 3 yesterday, 4 today) the detail page groups by.
 */
public final class JunkFileUtils {

    private JunkFileUtils() {
    }

    /**
     * Every visible file under dir, subfolders included (WhatsApp keeps sent media in "Sent").
     * A missing folder gives an empty list.
     */
    public static List<File> listFiles(File dir) {
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children == null) {
            return files;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                files.addAll(listFiles(child));
            } else {
                files.add(child);
            }
        }
        return files;
    }

    /**
     * A new list, newest first.
     */
    public static List<File> sortByLastModified(List<File> files) {
        List<File> sorted = new ArrayList<>(files);
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });
        return sorted;
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    public static long getTotalSize(Collection<File> files) {
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        return total;
    }

    /**
     * The MIME type of the file's extension, or "*&#47;*" when it has none or it is unknown.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
        }
        return type != null ? type : "*/*";
    }

    public static boolean isVideo(File file) {
        return getMimeType(file).startsWith("video/");
    }

    /**
     * 4 for a file changed today, 3 yesterday, 2 earlier within the last seven days, 1 before that.
     */
    public static int getTimeCategory(File file) {
        long modified = file.lastModified();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startOfToday = calendar.getTimeInMillis();
        if (modified >= startOfToday) {
            return 4;
        }
        if (modified >= startOfToday - DateUtils.DAY_IN_MILLIS) {
            return 3;
        }
        if (modified >= startOfToday - 6 * DateUtils.DAY_IN_MILLIS) {
            return 2;
        }
        return 1;
    }

    /**
     * The files as ImageInfo entries, the form PhotoJunkManager deletes by.
     */
    public static Set<ImageInfo> toFileList(Set<File> files) {
        Set<ImageInfo> infos = new HashSet<>();
        for (File file : files) {
            infos.add(new ImageInfo(file));
        }
        return infos;
    }
}
