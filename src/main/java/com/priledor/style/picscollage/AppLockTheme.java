/*
 * Caches the look of the lock screen taken from a theme's resources: backgrounds, app-name colors,
 * and either the nine-dot gesture images and line settings or the number-pad drawables, depending
 * on the lock type. initOrUpdateLockInfo2 resolves a Resources object for the theme package and
 * eagerly loads everything the current type needs, clearing the assets of the other type. Every
 * getter also loads on demand when its cache is null, empty or zero, so a getter works without a
 * prior init. Each load method looks up its resource by name in the theme package and on failure
 * keeps the old value, leaves the cache short or substitutes an app default.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.support.v4.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

public final class AppLockTheme {
    /**
     * Package whose resources are looked up by name; replaced on each initOrUpdateLockInfo2 call
     * and compared by AppLockThemeManager against the default theme package.
     */
    public String themePackageName;
    /**
     * Lock type: 101 selects gesture assets and 102 number-pad assets in the switch here and in
     * AppLockThemeManager, which rewrites this field when the lock style changes under the default
     * theme.
     */
    int themeType;

    /**
     * Source for every load method, filled by loadResources, which each load method calls first
     * when this is null; releaseThemeResources leaves it as is.
     */
    private Resources themeResources;
    /**
     * Fixed at construction; AppLockThemeManager passes AppLockConfig's specialRomDevice flag.
     */
    private boolean landscapeEnabled;
    private Drawable backgroundPortrait;
    private Drawable backgroundLandscape;

    /**
     * Nine bitmaps per dot state, indices 0 to 8 for dots 1 to 9; an empty list means not loaded,
     * and a failed load can leave fewer than nine.
     */
    private List<Bitmap> gestureDotsNormal = new ArrayList<>();
    private List<Bitmap> gestureDotsConnecting = new ArrayList<>();
    private List<Bitmap> gestureDotsWrong = new ArrayList<>();
    /**
     * One confirm-state image shared by all nine dot positions.
     */
    private Bitmap gestureDotConfirm;
    /**
     * For this and the other int fields, 0 means not loaded, so the matching getter retries its
     * load while the value is 0.
     */
    private int connectingLineColor;
    private int passwordConfirmLineColor;
    private int passwordWrongLineColor;
    private int lineWidth;

    private int lockedAppNameTopColor;
    private int lockedAppNameMiddleColor;

    /**
     * Digits 1 to 9 at indices 0 to 8; digit 0 and the delete key have their own drawables below.
     */
    private List<Drawable> numberDrawablesNormal = new ArrayList<>();
    private List<Drawable> numberDrawablesClicking = new ArrayList<>();
    private Drawable numberInputAreaNormal;
    private Drawable numberInputAreaInputting;
    private Drawable numberInputAreaPasswordConfirm;
    private Drawable numberInputAreaPasswordWrong;
    private Drawable numberDeleteNormal;
    private Drawable numberDeleteClicking;
    private Drawable number0Normal;
    private Drawable number0Clicking;

    /**
     * Stores identifiers only; nothing is loaded until initOrUpdateLockInfo2 or a getter runs.
     */
    AppLockTheme(String themePackageName, int themeType, boolean landscapeEnabled) {
        this.themePackageName = themePackageName;
        this.themeType = themeType;
        this.landscapeEnabled = landscapeEnabled;
    }

    /**
     * Rebinds this object to a new package and reloads its assets; a failure while decoding a
     * background is not caught here and reaches the caller.
     */
    final void initOrUpdateLockInfo2(String themePackageName) {
        this.themePackageName = themePackageName;

        Logger.log("schLog", "AppLockTheme initOrUpdateLockInfo() themePackageName = " + themePackageName);

        // The default theme keeps no decoded images: backgrounds and gesture or number assets are
        // released, while colors, line width and themeResources stay as they were.
        if (TextUtils.equals("com.tormerio.keyboardutils", themePackageName)) {
            releaseThemeResources();
            return;
        }

        // Must run first and unconditionally: the loads below call loadResources only when
        // themeResources is null, so without this they would read the previous theme's Resources.
        loadResources();
        loadBackgroundPortrait();
        // Landscape is loaded eagerly only when landscapeEnabled is true. Otherwise
        // getBackgroundLandscape loads it on first use.
        if (landscapeEnabled) {
            loadBackgroundLandscape();
        }
        loadLockedAppNameTopColor();
        loadLockedAppNameMiddleColor();
        // Each branch clears the other lock type's assets so only one set stays cached; any other
        // type value loads and clears neither set.
        switch (themeType) {
            case 101: // gesture lock
                clearNumberDrawables();
                loadGestureDotsNormal();
                loadGestureDotsConnecting();
                loadGestureDotsWrong();
                loadGestureDotConfirm();
                loadConnectingLineColor();
                loadPasswordConfirmLineColor();
                loadPasswordWrongLineColor();
                loadLineWidth();
                break;
            case 102: // number lock
                clearGestureBitmaps();
                loadNumberDrawablesNormal();
                loadNumberDrawablesClicking();
                loadNumberInputAreaNormal();
                loadNumberInputAreaInputting();
                loadNumberInputAreaPasswordConfirm();
                loadNumberInputAreaPasswordWrong();
                loadNumberDeleteNormal();
                loadNumberDeleteClicking();
                loadNumber0Normal();
                loadNumber0Clicking();
                break;
        }
    }

    /*****************************************************************************************
     *
     * 相关资源getter方法方法
     *
     *****************************************************************************************/

    public final Drawable getBackgroundPortrait() {
        // Null means never loaded or released by releaseThemeResources; reloading decodes the
        // image again at a screen-fitted sample size.
        if (backgroundPortrait == null) {
            loadBackgroundPortrait();
        }
        return backgroundPortrait;
    }

    public final Drawable getBackgroundLandscape() {
        // A reload may store the portrait drawable here when the theme has no landscape image, in
        // which case both fields hold the same object.
        if (backgroundLandscape == null) {
            loadBackgroundLandscape();
        }
        return backgroundLandscape;
    }

    /**
     * Falls back to the inputting drawable when the theme has no confirm drawable; the field then
     * stays null, so the load is retried on every call.
     */
    public final Drawable getNumberInputAreaPasswordConfirm() {
        if (numberInputAreaPasswordConfirm == null) {
            loadNumberInputAreaPasswordConfirm();
        }
        if (numberInputAreaPasswordConfirm == null) {
            return getNumberInputAreaInputting();
        }

        return numberInputAreaPasswordConfirm;
    }

    /**
     * gestureDotIndex matters only on the fallback path: a theme without a confirm dot gets the
     * connecting dot for that position.
     */
    public final Bitmap getGestureDotConfirm(int gestureDotIndex) {
        if (gestureDotConfirm == null) {
            loadGestureDotConfirm();
        }
        if (gestureDotConfirm == null) {
            return getGestureDotConnecting(gestureDotIndex);
        }

        return gestureDotConfirm;
    }

    /**
     * Takes a 0-based index. An index past the loaded list, for example 6 when only four dots
     * loaded before a failure, gets the first dot. If the list is still empty after reloading,
     * get(0) throws; debuggable builds rethrow it and others get a blank 1x1 bitmap.
     */
    public final Bitmap getGestureDotNormal(int gestureDotIndex) {
        // Empty means never loaded or cleared; a theme lacking dot 1 stays empty and is reloaded
        // on each call.
        if (gestureDotsNormal.isEmpty()) {
            loadGestureDotsNormal();
        }

        if (gestureDotIndex > gestureDotsNormal.size() - 1) {
            try {
                return gestureDotsNormal.get(0);
            } catch (Exception exception) {
                if (AppContext.debuggable) {
                    throw exception;
                }

                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        } else {
            return gestureDotsNormal.get(gestureDotIndex);
        }
    }

    /**
     * Same index fallback and empty-list handling as getGestureDotNormal.
     */
    public final Bitmap getGestureDotConnecting(int gestureDotIndex) {
        if (gestureDotsConnecting.isEmpty()) {
            loadGestureDotsConnecting();
        }

        if (gestureDotIndex > gestureDotsConnecting.size() - 1) {
            try {
                return gestureDotsConnecting.get(0);
            } catch (Exception exception) {
                if (AppContext.debuggable) {
                    throw exception;
                }

                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        } else {
            return gestureDotsConnecting.get(gestureDotIndex);
        }
    }

    /**
     * Same index fallback and empty-list handling as getGestureDotNormal.
     */
    public final Bitmap getGestureDotWrong(int gestureDotIndex) {
        if (gestureDotsWrong.isEmpty()) {
            loadGestureDotsWrong();
        }

        if (gestureDotIndex > gestureDotsWrong.size() - 1) {
            try {
                return gestureDotsWrong.get(0);
            } catch (Exception exception) {
                if (AppContext.debuggable) {
                    throw exception;
                }

                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        } else {
            return gestureDotsWrong.get(gestureDotIndex);
        }
    }

    /**
     * Does not call loadResources: a null themeResources throws, and a missing image gives
     * identifier 0, on which getDrawable throws; both cases return the app's launcher icon.
     */
    public final Drawable getWatermark() {
        try {
            return ResourcesCompat.getDrawable(themeResources, themeResources.getIdentifier("theme_ic_app_watermark", "drawable", themePackageName), null);
        } catch (Exception exception) {
            exception.printStackTrace();
            return AppContext.getContext().getResources().getDrawable(AppResources3.DrawableIds.ic_launcher);
        }
    }

    /**
     * Same lookup and failure path as getWatermark, with the app's settings button drawable as the
     * fallback.
     */
    public final Drawable getLockSettingIcon() {
        try {
            return ResourcesCompat.getDrawable(themeResources, themeResources.getIdentifier("theme_ic_app_lock_setting", "drawable", themePackageName), null);
        } catch (Exception exception) {
            exception.printStackTrace();
            return ResourcesCompat.getDrawable(AppContext.getContext().getResources(), AppResources3.drawable.svg_settings_button, null);
        }
    }

    /**
     * A theme color whose value is 0 (fully transparent) is indistinguishable from not loaded and
     * is looked up again on every call; the same holds for the other int getters below.
     */
    public final int getConnectingLineColor() {
        if (connectingLineColor == 0) {
            loadConnectingLineColor();
        }
        return connectingLineColor;
    }

    public final int getPasswordConfirmLineColor() {
        if (passwordConfirmLineColor == 0) {
            loadPasswordConfirmLineColor();
        }
        return passwordConfirmLineColor;
    }

    public final int getPasswordWrongLineColor() {
        if (passwordWrongLineColor == 0) {
            loadPasswordWrongLineColor();
        }
        return passwordWrongLineColor;
    }

    public final int getLineWidth() {
        if (lineWidth == 0) {
            loadLineWidth();
        }
        return lineWidth;
    }

    public final int getLockedAppNameTopColor() {
        if (lockedAppNameTopColor == 0) {
            loadLockedAppNameTopColor();
        }
        return lockedAppNameTopColor;
    }

    public final int getLockedAppNameMiddleColor() {
        if (lockedAppNameMiddleColor == 0) {
            loadLockedAppNameMiddleColor();
        }
        return lockedAppNameMiddleColor;
    }

    /**
     * Returns the cached list itself, so a caller holding it sees it emptied when a reload clears
     * it or the lock type switches to gesture.
     */
    public final List<Drawable> getNumberDrawablesNormal() {
        if (numberDrawablesNormal.isEmpty()) {
            loadNumberDrawablesNormal();
        }
        return numberDrawablesNormal;
    }

    public final List<Drawable> getNumberDrawablesClicking() {
        if (numberDrawablesClicking.isEmpty()) {
            loadNumberDrawablesClicking();
        }
        return numberDrawablesClicking;
    }

    public final Drawable getNumberInputAreaNormal() {
        if (numberInputAreaNormal == null) {
            loadNumberInputAreaNormal();
        }
        return numberInputAreaNormal;
    }

    public final Drawable getNumberInputAreaInputting() {
        if (numberInputAreaInputting == null) {
            loadNumberInputAreaInputting();
        }
        return numberInputAreaInputting;
    }

    public final Drawable getNumberInputAreaPasswordWrong() {
        if (numberInputAreaPasswordWrong == null) {
            loadNumberInputAreaPasswordWrong();
        }
        return numberInputAreaPasswordWrong;
    }

    public final Drawable getNumberDeleteNormal() {
        if (numberDeleteNormal == null) {
            loadNumberDeleteNormal();
        }
        return numberDeleteNormal;
    }

    public final Drawable getNumberDeleteClicking() {
        if (numberDeleteClicking == null) {
            loadNumberDeleteClicking();
        }
        return numberDeleteClicking;
    }

    public final Drawable getNumber0Normal() {
        if (number0Normal == null) {
            loadNumber0Normal();
        }
        return number0Normal;
    }

    public final Drawable getNumber0Clicking() {
        if (number0Clicking == null) {
            loadNumber0Clicking();
        }
        return number0Clicking;
    }

    /**
     * Nulling and clearing make the getters reload on next use; themeResources, colors and line
     * width are not reset.
     */
    public final void releaseThemeResources() {
        if (backgroundPortrait != null) {
            backgroundPortrait = null;
        }
        if (backgroundLandscape != null) {
            backgroundLandscape = null;
        }

        clearGestureBitmaps();
        clearNumberDrawables();
    }

    /**
     * Chooses the Resources to read from, in order: for the emoji theme, resources built from its
     * file on external storage; otherwise the installed package's resources; if both fail, the
     * app's own resources. Resetting to null first ties the result to the current themePackageName
     * instead of a previous theme.
     */
    private void loadResources() {
        themeResources = null;
        if (!TextUtils.isEmpty(themePackageName) && themePackageName.equals("com.oneapp.max.applock.theme.emoji")) {
            themeResources = AppLockThemeUtil.getExternalThemeResources("com.oneapp.max.applock.theme.emoji");
        }

        if (themeResources == null) {
            try {
                // Only resources are taken from this context; CONTEXT_INCLUDE_CODE is not passed,
                // so no code from the package is loaded.
                Context context = AppContext.getContext().createPackageContext(themePackageName,
                        Context.CONTEXT_IGNORE_SECURITY);
                themeResources = context.getResources();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (themeResources == null) {
            themeResources = AppContext.getContext().getResources();
        }
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds set, only fills outWidth and
     * outHeight without allocating pixels, and the sample size derived from them is applied in the
     * real decode. Exceptions are not caught here.
     */
    private void loadBackgroundPortrait() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        if (themeResources == null) {
            loadResources();
        }
        // This pass returns null by design; only the out fields of options are used.
        Bitmap bitmap = BitmapFactory.decodeResource(themeResources, themeResources.getIdentifier
                ("theme_background_port", "drawable", themePackageName), options);

        // The power-of-two factor from calculateInSampleSize2 shrinks a large theme image toward
        // the screen size before its pixels are allocated.
        options.inSampleSize = AppLockThemeUtil.calculateInSampleSize2(options,
                DisplayUtils2.getScreenWidth(), DisplayUtils2.getScreenHeight());

        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeResource(themeResources, themeResources.getIdentifier
                ("theme_background_port", "drawable", themePackageName), options);

        backgroundPortrait = new BitmapDrawable(bitmap);
    }

    private void loadBackgroundLandscape() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        if (themeResources == null) {
            loadResources();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(themeResources, themeResources.getIdentifier
                ("theme_background_land", "drawable", themePackageName), options);

        options.inSampleSize = AppLockThemeUtil.calculateInSampleSize2(options,
                DisplayUtils2.getScreenWidth(), DisplayUtils2.getScreenHeight());

        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeResource(themeResources, themeResources.getIdentifier
                ("theme_background_land", "drawable", themePackageName), options);

        // decodeResource yields null when the theme has no landscape image, and then the portrait
        // drawable, loaded if needed, is reused.
        if (bitmap == null) {
            backgroundLandscape = getBackgroundPortrait();
        } else {
            backgroundLandscape = new BitmapDrawable(bitmap);
        }
    }

    /**
     * The field is assigned only on success, so a failed lookup leaves whatever it held before;
     * the other single-drawable loads below follow the same pattern.
     */
    final void loadNumberInputAreaPasswordConfirm() {
        if (themeResources == null) {
            loadResources();
        }
        try {
            @SuppressWarnings("deprecation")
            Drawable drawable = themeResources.getDrawable(themeResources.getIdentifier
                    ("number_input_area_password_confirm", "drawable", themePackageName));
            numberInputAreaPasswordConfirm = drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored as a Bitmap through DisplayUtils2.drawableToBitmap, like the per-dot lists.
     */
    final void loadGestureDotConfirm() {
        if (themeResources == null) {
            loadResources();
        }
        try {
            gestureDotConfirm = DisplayUtils2.drawableToBitmap(themeResources
                    .getDrawable(themeResources.getIdentifier("gesture_dot_password_confirm",
                            "drawable", themePackageName)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears first so a reload replaces rather than appends. Names run from gesture_dot_1_normal
     * to gesture_dot_9_normal, and the first one that fails ends the loop, keeping only the dots
     * before it.
     */
    final void loadGestureDotsNormal() {
        gestureDotsNormal.clear();
        if (themeResources == null) {
            loadResources();
        }
        try {
            for (int i = 1; i <= 9; i++) {
                String bitmapName = "gesture_dot_" + i + "_normal";
                gestureDotsNormal
                        .add(DisplayUtils2.drawableToBitmap(themeResources
                                .getDrawable(themeResources.getIdentifier(bitmapName, "drawable",
                                        themePackageName))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as loadGestureDotsNormal with the _connecting suffix.
     */
    final void loadGestureDotsConnecting() {
        gestureDotsConnecting.clear();
        if (themeResources == null) {
            loadResources();
        }
        try {
            for (int i = 1; i <= 9; i++) {
                String bitmapName = "gesture_dot_" + i + "_connecting";
                gestureDotsConnecting
                        .add(DisplayUtils2.drawableToBitmap(themeResources
                                .getDrawable(themeResources.getIdentifier(bitmapName, "drawable",
                                        themePackageName))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as loadGestureDotsNormal with the _password_wrong suffix.
     */
    final void loadGestureDotsWrong() {
        gestureDotsWrong.clear();
        if (themeResources == null) {
            loadResources();
        }
        try {
            for (int i = 1; i <= 9; i++) {
                String bitmapName = "gesture_dot_" + i + "_password_wrong";
                gestureDotsWrong
                        .add(DisplayUtils2.drawableToBitmap(themeResources
                                .getDrawable(themeResources.getIdentifier(bitmapName, "drawable",
                                        themePackageName))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing theme color falls back to the app's confirm color, as loadPasswordConfirmLineColor
     * also does.
     */
    final void loadConnectingLineColor() {
        if (themeResources == null) {
            loadResources();
        }
        try {
            connectingLineColor = themeResources.getColor(themeResources.getIdentifier
                    ("gesture_line_color_connecting", "color", themePackageName));
        } catch (Exception e) {
            e.printStackTrace();
            connectingLineColor = AppContext.getContext().getResources().getColor(
                    AppResources3.ColorRes.app_lock_pattern_view_confirm_color);
        }
    }

    final void loadPasswordConfirmLineColor() {
        if (themeResources == null) {
            loadResources();
        }
        try {
            passwordConfirmLineColor = themeResources.getColor(themeResources.getIdentifier
                    ("gesture_line_color_password_confirm", "color", themePackageName));
        } catch (Exception e) {
            e.printStackTrace();
            passwordConfirmLineColor = AppContext.getContext().getResources().getColor(
                    AppResources3.ColorRes.app_lock_pattern_view_confirm_color);
        }
    }

    final void loadPasswordWrongLineColor() {
        if (themeResources == null) {
            loadResources();
        }
        try {
            passwordWrongLineColor = themeResources.getColor(themeResources.getIdentifier
                    ("gesture_line_color_password_wrong", "color", themePackageName));
        } catch (Exception e) {
            e.printStackTrace();
            passwordWrongLineColor = AppContext.getContext().getResources().getColor(
                    AppResources3.ColorRes.app_lock_pattern_view_error_color);
        }
    }

    /**
     * getDimensionPixelSize turns the theme dimension into whole pixels for this device; the
     * fallback is 2 dp converted by DisplayUtils2.dpToPx.
     */
    final void loadLineWidth() {
        if (themeResources == null) {
            loadResources();
        }
        try {
            lineWidth = themeResources.getDimensionPixelSize(themeResources.getIdentifier
                    ("gesture_line_width_dp", "dimen", themePackageName));
        } catch (Exception e) {
            e.printStackTrace();
            lineWidth = DisplayUtils2.dpToPx(2);
        }
    }

    private void loadLockedAppNameTopColor() {
        if (themeResources == null) {
            loadResources();
        }
        try {
            lockedAppNameTopColor = themeResources.getColor(themeResources.getIdentifier
                    ("locked_app_name_top_color", "color", themePackageName));
        } catch (Exception e) {
            e.printStackTrace();
            lockedAppNameTopColor = AppContext.getContext().getResources().getColor(
                    AppResources3.ColorRes.white_primary);
        }
    }

    /**
     * The fallback here is the literal opaque white 0xffffffff instead of an app color resource.
     */
    private void loadLockedAppNameMiddleColor() {
        if (themeResources == null) {
            loadResources();
        }
        try {
            lockedAppNameMiddleColor = themeResources.getColor(themeResources.getIdentifier
                    ("locked_app_name_middle_color", "color", themePackageName));
        } catch (Exception e) {
            e.printStackTrace();
            lockedAppNameMiddleColor = 0xffffffff;
        }
    }

    /**
     * Digits are kept as drawables, not bitmaps; a failure part way keeps only the digits before
     * it, so callers may get fewer than nine.
     */
    final void loadNumberDrawablesNormal() {
        numberDrawablesNormal.clear();
        if (themeResources == null) {
            loadResources();
        }
        try {
            for (int i = 1; i < 10; i++) {
                String bitmapName = "number_" + i + "_normal";
                numberDrawablesNormal
                        .add(themeResources.getDrawable(themeResources.getIdentifier(bitmapName,
                                "drawable", themePackageName)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as loadNumberDrawablesNormal with the _clicking suffix.
     */
    final void loadNumberDrawablesClicking() {
        numberDrawablesClicking.clear();
        if (themeResources == null) {
            loadResources();
        }
        try {
            for (int i = 1; i < 10; i++) {
                String bitmapName = "number_" + i + "_clicking";
                numberDrawablesClicking
                        .add(themeResources.getDrawable(themeResources.getIdentifier(bitmapName,
                                "drawable", themePackageName)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void loadNumberInputAreaNormal() {
        if (themeResources == null) {
            loadResources();
        }
        try {
            @SuppressWarnings("deprecation")
            Drawable drawable = themeResources.getDrawable(themeResources.getIdentifier
                    ("number_input_area_normal", "drawable", themePackageName));
            numberInputAreaNormal = drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If this drawable is also absent, getNumberInputAreaPasswordConfirm has nothing left to fall
     * back on and returns null.
     */
    final void loadNumberInputAreaInputting() {
        if (themeResources == null) {
            loadResources();
        }
        try {
            @SuppressWarnings("deprecation")
            Drawable drawable = themeResources.getDrawable(themeResources.getIdentifier
                    ("number_input_area_when_inputting", "drawable", themePackageName));
            numberInputAreaInputting = drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void loadNumberInputAreaPasswordWrong() {
        if (themeResources == null) {
            loadResources();
        }
        try {
            @SuppressWarnings("deprecation")
            Drawable drawable = themeResources.getDrawable(themeResources.getIdentifier
                    ("number_input_area_password_wrong", "drawable", themePackageName));
            numberInputAreaPasswordWrong = drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void loadNumberDeleteNormal() {
        if (themeResources == null) {
            loadResources();
        }
        try {
            @SuppressWarnings("deprecation")
            Drawable drawable = themeResources.getDrawable(themeResources.getIdentifier
                    ("number_delete_normal", "drawable", themePackageName));
            numberDeleteNormal = drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void loadNumberDeleteClicking() {
        if (themeResources == null) {
            loadResources();
        }
        try {
            @SuppressWarnings("deprecation")
            Drawable drawable = themeResources.getDrawable(themeResources.getIdentifier
                    ("number_delete_clicking", "drawable", themePackageName));
            numberDeleteClicking = drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void loadNumber0Normal() {
        if (themeResources == null) {
            loadResources();
        }
        try {
            @SuppressWarnings("deprecation")
            Drawable drawable = themeResources.getDrawable(themeResources.getIdentifier
                    ("number_0_normal", "drawable", themePackageName));
            number0Normal = drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void loadNumber0Clicking() {
        if (themeResources == null) {
            loadResources();
        }
        try {
            @SuppressWarnings("deprecation")
            Drawable drawable = themeResources.getDrawable(themeResources.getIdentifier
                    ("number_0_clicking", "drawable", themePackageName));
            number0Clicking = drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emptied lists and the null confirm dot make the gesture getters reload on next use.
     */
    final void clearGestureBitmaps() {
        gestureDotsNormal.clear();
        gestureDotsConnecting.clear();
        gestureDotsWrong.clear();
        gestureDotConfirm = null;
    }

    /**
     * Nulls every number-pad drawable and empties both digit lists so the number getters reload on
     * demand.
     */
    final void clearNumberDrawables() {
        numberDrawablesNormal.clear();
        numberDrawablesClicking.clear();

        numberInputAreaNormal = null;
        numberInputAreaInputting = null;
        numberInputAreaPasswordConfirm = null;
        numberInputAreaPasswordWrong = null;

        numberDeleteNormal = null;
        numberDeleteClicking = null;

        number0Normal = null;
        number0Clicking = null;
    }

}
