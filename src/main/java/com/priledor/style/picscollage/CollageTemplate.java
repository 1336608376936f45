package com.priledor.style.picscollage;

import java.util.List;

/**
 * A collage layout for a number of photos: one ImageSource per photo area. size is the side in
 * pixels of the square thumbnail drawn from it, strokeWidth the width of its outline there.
 */
public final class CollageTemplate {
    public final String name;
    public final List<ImageSource> photos;
    public int size = 120;
    public int strokeWidth = 6;
    public boolean selected;

    public CollageTemplate(String name, List<ImageSource> photos) {
        this.name = name;
        this.photos = photos;
    }
}
