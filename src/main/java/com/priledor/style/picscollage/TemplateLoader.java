package com.priledor.style.picscollage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the collage templates for a photo count. Each template splits the square into rows of
 * cells (or columns, for the turned variants); a single photo also gets split templates, where
 * the same photo fills every area.
 */
public final class TemplateLoader {

    public interface TemplateLoadCallback {
        void onTemplatesLoaded(List<CollageTemplate> templates);
    }

    private static final int MAX_CELLS_PER_ROW = 3;

    public final void loadTemplates(int photoCount, TemplateLoadCallback callback) {
        callback.onTemplatesLoaded(buildTemplates(photoCount));
    }

    /** Templates for photoCount photos (at least one), the plainest first; none for 0 or less. */
    static List<CollageTemplate> buildTemplates(int photoCount) {
        List<CollageTemplate> templates = new ArrayList<>();
        if (photoCount <= 0) {
            return templates;
        }
        List<int[]> rowSpecs = new ArrayList<>();
        if (photoCount == 1) {
            rowSpecs.add(new int[]{1});
            rowSpecs.add(new int[]{2});
            rowSpecs.add(new int[]{1, 2});
            rowSpecs.add(new int[]{2, 2});
        } else {
            collectRows(photoCount, new ArrayList<Integer>(), rowSpecs);
            // A single row (and, turned, a single column) fits any count.
            if (photoCount > MAX_CELLS_PER_ROW) {
                rowSpecs.add(0, new int[]{photoCount});
            }
        }
        for (int[] rows : rowSpecs) {
            templates.add(build(rows, false));
            if (!isSquareGrid(rows)) {
                templates.add(build(rows, true));
            }
        }
        return templates;
    }

    // Turning a single cell or an n-by-n grid gives the same layout again
    private static boolean isSquareGrid(int[] rows) {
        for (int cells : rows) {
            if (cells != rows.length) {
                return false;
            }
        }
        return true;
    }

    // Every way of splitting count into at most three rows of one to three cells
    private static void collectRows(int count, List<Integer> prefix, List<int[]> out) {
        if (count == 0) {
            int[] rows = new int[prefix.size()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = prefix.get(i);
            }
            out.add(rows);
            return;
        }
        if (prefix.size() == 3) {
            return;
        }
        for (int cells = Math.min(count, MAX_CELLS_PER_ROW); cells >= 1; cells--) {
            prefix.add(cells);
            collectRows(count - cells, prefix, out);
            prefix.remove(prefix.size() - 1);
        }
    }

    private static CollageTemplate build(int[] rows, boolean turned) {
        StringBuilder name = new StringBuilder(turned ? "col" : "row");
        List<ImageSource> photos = new ArrayList<>();
        for (int r = 0; r < rows.length; r++) {
            name.append('_').append(rows[r]);
            float top = (float) r / rows.length;
            float bottom = (float) (r + 1) / rows.length;
            for (int c = 0; c < rows[r]; c++) {
                float left = (float) c / rows[r];
                float right = (float) (c + 1) / rows[r];
                photos.add(turned ? ImageSource.rect(top, left, bottom, right)
                        : ImageSource.rect(left, top, right, bottom));
            }
        }
        return new CollageTemplate(name.toString(), photos);
    }

    /** Where the thumbnail of the named template is kept. */
    public static String getTemplatePath(String name) {
        File dir = new File(AppContext.getContext().getCacheDir(), "collage_templates");
        return new File(dir, name + ".png").getAbsolutePath();
    }
}
