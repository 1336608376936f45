/*
 * Plain holder for one configured game category: name, sort order, categories and display
 * resources.
 */
package com.priledor.style.picscollage;

import java.util.List;

public final class GameCategory {
    public List<String> categories;
    public int iconRes;
    public int titleRes;
    String name;
    int order;
}
