/*
 * Holds the images of one group under a numeric id, and derives a total size, a newest time and a
 * representative image from them. Equality rests on the id alone: equals and hashCode ignore the
 * images, so two groups with the same id match even when their contents differ. getImages returns
 * a copy, while the public images field is the live list.
 */
package com.priledor.style.picscollage;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PhotoGroup implements Serializable {

    public final int id;

    public final List<ImageInfo> images = new ArrayList<>();

    public PhotoGroup(int id) {
        this.id = id;
    }

    public final void addImage(ImageInfo image) {
        images.add(image);
    }

    public final void removeImages(Collection<ImageInfo> imageInfoCollection) {
        images.removeAll(imageInfoCollection);
    }

    public final boolean containsImage(ImageInfo image) {
        return images.contains(image);
    }

    public final List<ImageInfo> getImages() {
        return new ArrayList<>(images);
    }

    public final int size() {
        return images.size();
    }

    /**
     * Sums into a long so large totals do not overflow an int; an empty group gives 0.
     */
    public final long getTotalSize() {
        long total = 0;
        for (ImageInfo image : images) {
            total += image.imageSize;
        }
        return total;
    }

    /**
     * Starts from the first image and swaps in each later image that PerceptualHash.isNewer ranks
     * above the current pick; an empty group gives null.
     */
    public final ImageInfo getRepresentativeImage() {
        ImageInfo newImage;
        if (images.isEmpty()) {
            newImage = null;
        } else {
            newImage = images.get(0);
            for (ImageInfo imageInfo : images) {
                if (PerceptualHash.isNewer(imageInfo, newImage)) {
                    newImage = imageInfo;
                }
            }
        }
        return newImage;
    }

    // Latest modification time of the group, converted from seconds to milliseconds.
    public final long getLatestTime() {
        // An empty group returns -1 * 1000 = -1000; a single image with dateModified 5 gives 5000.
        long latestTime = -1;
        for (ImageInfo image : images) {
            if (image.dateModified > latestTime) {
                latestTime = image.dateModified;
            }
        }

        return latestTime * 1000;
    }

    @Override
    public final String toString() {
        return "ImageInfoGroup{imageInfoList=" + images + "}";
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (other != null) {
                if ((other instanceof PhotoGroup)) {
                    PhotoGroup group = (PhotoGroup) other;
                    return id == group.id;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public final int hashCode() {
        return id;
    }

}
