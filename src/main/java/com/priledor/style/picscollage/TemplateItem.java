/*
 * A home-screen template identified only by an int type from 0 to 12, which fixes its title string
 * and its image URL. equals and hashCode also use only the type, so two items with the same type
 * are interchangeable in lists and sets. Titles come from string resources, and image URLs are
 * built from the storage base URL, an edit/ folder, an optional prefix chosen by a boolean
 * resource, and a per-type name.
 */
package com.priledor.style.picscollage;

public final class TemplateItem {
    int type;

    public TemplateItem(int type) {
        this.type = type;
    }

    /**
     * The hash is the type itself, which agrees with equals comparing only the type.
     */
    public final int hashCode() {
        return this.type;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof TemplateItem)) {
            return false;
        } else {
            return ((TemplateItem) obj).type == this.type;
        }
    }

    public final String getTitle() {
        String title;

        // Each type from 0 to 12 maps to its own string resource; any other value yields the
        // literal text unknown.
        switch (type) {
            case 0:
                title = AppContext.get().getString(R.string.ai8);
                break;
            case 1:
                title = AppContext.get().getString(R.string.ai5);
                break;
            case 2:
                title = AppContext.get().getString(R.string.ai6);
                break;
            case 3:
                title = AppContext.get().getString(R.string.ai_);
                break;
            case 4:
                title = AppContext.get().getString(R.string.ia);
                break;
            case 5:
                title = AppContext.get().getString(R.string.aia);
                break;
            case 6:
                title = AppContext.get().getString(R.string.ai7);
                break;
            case 7:
                title = AppContext.get().getString(R.string.ahx);
                break;
            case 8:
                title = AppContext.get().getString(R.string.aic);
                break;
            case 9:
                title = AppContext.get().getString(R.string.aib);
                break;
            case 10:
                title = AppContext.get().getString(R.string.wh);
                break;
            case 11:
                title = AppContext.get().getString(R.string.aie);
                break;
            case 12:
                title = AppContext.get().getString(R.string.y0);
                break;
            default:
                title = "unknown";
        }
        return title;
    }

    public final String getImageUrl() {
        String url = AppStorage.getBaseUrl() + "edit/";
        // The same R.bool.g flag that switches BannerAdapter into loop mode adds the Sax_ prefix
        // to every image name.
        if (AppContext.get().getResources().getBoolean(R.bool.g)) url += "Sax_";
        // Type 3 gives base + edit/home_pupil.jpg, or base + edit/Sax_home_pupil.jpg with the flag
        // set.
        switch (type) {
            case 0:
                url += "home_male_abs";
                break;
            case 1:
                url += "home_female_abs";
                break;
            case 2:
                url += "home_hair_dye";
                break;
            case 3:
                url += "home_pupil";
                break;
            case 4:
                url += "home_facelift";
                break;
            case 5:
                url += "home_slim";
                break;
            case 6:
                url += "home_lipstick";
                break;
            case 7:
                url += "home_concealer";
                break;
            case 8:
                url += "home_sexy";
                break;
            case 9:
                url += "home_smooth";
                break;
            case 10:
                url += "home_filter";
                break;
            case 11:
                url += "home_whiten";
                break;
            case 12:
                url += "home_bigger";
                break;
            default:
                // An unknown type clears the whole URL, base included, so the method returns just
                // .jpg.
                url = "";
        }
        return url + ".jpg";
    }


}
