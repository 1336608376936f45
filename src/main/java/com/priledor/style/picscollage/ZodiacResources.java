package com.priledor.style.picscollage;

import android.content.Context;

/**
 * Maps each sign to its drawables and strings, and stores the last chosen sign in
 * "camera_zodiac_preferences".
 */
public final class ZodiacResources {
    private static final String KEY_LAST_CLICKED_ZODIAC = "last_clicked_zodiac_index";
    /**
     * Created when the class loads, so AppContext.getContext() must already return a context by
     * the first use of this class.
     */
    private static SettingsStore prefs = SettingsStore.createWithName(AppContext.getContext(), "camera_zodiac_preferences");

    /**
     * Stores the sign's index, not its name. ZodiacAdapter uses the loaded value directly as a row
     * position.
     */
    public static void saveSelectedZodiac(Zodiac.ZodiacSign index) {
        prefs.putInt(KEY_LAST_CLICKED_ZODIAC, index.index);
    }

    /**
     * Returns the ARIES index when nothing has been saved.
     */
    public static int loadSelectedZodiac() {
        return prefs.getInt(KEY_LAST_CLICKED_ZODIAC, Zodiac.ZodiacSign.ARIES.index);
    }

    /**
     * getSelectedIconRes and getSmallIconRes are parallel maps, so a new sign needs a case in all
     * three. An unmatched case returns 0, which is not a valid resource id.
     */
    public static int getIconRes(Zodiac.ZodiacSign sign) {
        switch (sign) {
            case CAPRICORN:
                return R.drawable.aat;
            case AQUARIUS:
                return R.drawable.aaq;
            case PISCES:
                return R.drawable.aax;
            case ARIES:
                return R.drawable.aar;
            case TAURUS:
                return R.drawable.ab0;
            case GEMINI:
                return R.drawable.aau;
            case CANCER:
                return R.drawable.aas;
            case LEO:
                return R.drawable.aav;
            case VIRGO:
                return R.drawable.ab1;
            case LIBRA:
                return R.drawable.aaw;
            case SCORPIO:
                return R.drawable.aaz;
            case SAGITTARIUS:
                return R.drawable.aay;
        }
        return 0;
    }

    public static int getSelectedIconRes(Zodiac.ZodiacSign sign) {
        switch (sign) {
            case CAPRICORN:
                return R.drawable.abi;
            case AQUARIUS:
                return R.drawable.abf;
            case PISCES:
                return R.drawable.abm;
            case ARIES:
                return R.drawable.abg;
            case TAURUS:
                return R.drawable.abp;
            case GEMINI:
                return R.drawable.abj;
            case CANCER:
                return R.drawable.abh;
            case LEO:
                return R.drawable.abk;
            case VIRGO:
                return R.drawable.abq;
            case LIBRA:
                return R.drawable.abl;
            case SCORPIO:
                return R.drawable.abo;
            case SAGITTARIUS:
                return R.drawable.abn;
        }
        return 0;
    }

    public static int getSmallIconRes(Zodiac.ZodiacSign sign) {
        switch (sign) {
            case CAPRICORN:
                return R.drawable.ab5;
            case AQUARIUS:
                return R.drawable.ab2;
            case PISCES:
                return R.drawable.ab9;
            case ARIES:
                return R.drawable.ab3;
            case TAURUS:
                return R.drawable.abb;
            case GEMINI:
                return R.drawable.ab6;
            case CANCER:
                return R.drawable.ab4;
            case LEO:
                return R.drawable.ab7;
            case VIRGO:
                return R.drawable.abd;
            case LIBRA:
                return R.drawable.ab8;
            case SCORPIO:
                return R.drawable.aba;
            case SAGITTARIUS:
                return R.drawable.ab_;
        }
        return 0;
    }

    public static String getZodiacName(Zodiac.ZodiacSign sign) {
        return ZodiacPrefs.getName(sign);
    }

    /**
     * Gives the second line of an adapter row. It returns "unknown" only for a sign without a
     * case, and a null sign throws NullPointerException at the switch.
     */
    public static String getZodiacTitle(Zodiac.ZodiacSign sign) {
        String name = "unknown";
        Context context = AppContext.getContext();
        switch (sign) {
            case CAPRICORN:
                name = context.getString(R.string.b6a);
                break;
            case AQUARIUS:
                name = context.getString(R.string.b68);
                break;
            case PISCES:
                name = context.getString(R.string.b6e);
                break;
            case ARIES:
                name = context.getString(R.string.b69);
                break;
            case TAURUS:
                name = context.getString(R.string.b6h);
                break;
            case GEMINI:
                name = context.getString(R.string.b6b);
                break;
            case CANCER:
                name = context.getString(R.string.b6_);
                break;
            case LEO:
                name = context.getString(R.string.b6c);
                break;
            case VIRGO:
                name = context.getString(R.string.b6i);
                break;
            case LIBRA:
                name = context.getString(R.string.b6d);
                break;
            case SCORPIO:
                name = context.getString(R.string.b6g);
                break;
            case SAGITTARIUS:
                name = context.getString(R.string.b6f);
                break;
        }

        return name;
    }
}
