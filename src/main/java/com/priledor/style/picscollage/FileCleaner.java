/*
 * Deletes matching files in comparator order until at most maxFileCount remain; with seven files
 * and a limit of five, the first two after sorting go. A null listing does nothing.
 */
package com.priledor.style.picscollage;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

final class FileCleaner {

    public static void trimFiles(final File rootDir, final FilenameFilter filenameFilter,
                                 final int maxFileCount, final Comparator<File> comparator) {
        final File[] files = rootDir.listFiles(filenameFilter);
        if (files != null && files.length > maxFileCount) {
            Arrays.sort(files, comparator);
            int n = files.length;
            for (final File currFile : files) {
                if (n <= maxFileCount) {
                    break;
                }
                // n drops even if delete fails, so a file that can't be removed still counts as
                // removed.
                currFile.delete();
                n--;
            }
        }
    }
}
