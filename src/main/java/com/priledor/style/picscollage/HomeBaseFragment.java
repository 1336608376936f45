/*
 * Base for the home screen fragment: it turns taps on home entries, hot-feature templates and
 * store items into analytics events and navigation to other activities. onPosition dispatches on
 * the tapped entry position, onSelected on a template type, and onParcel on the kind of store
 * item. Paths that go through PermissionHelper build and start their Intent only in the granted
 * callback, and a denial starts nothing. startEditPage and openBigCamera are the shared routes
 * into PhotoAlbumActivity, with edit and finger-crop destinations. onCreate requires the host
 * activity to be a CameraCallback, which position 8 reports back to.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.lantavel.colorcam.livesticker.LiveSticker;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeBaseFragment extends BackKeyFragment
        implements TemplateSelectionListener, HomeAdapter.PositionListener, HomeAdapter.ParcelListener {

    /**
     * Host activity, set in onCreate; position 8 reports through it.
     */
    private CameraCallback listener;
    /**
     * Created along with the fragment and bound to the Looper of the thread that constructs it.
     */
    protected Handler handler2 = new Handler();

    /**
     * getActivity() must implement CameraCallback or this throws, so the cast below cannot fail and listener
     * is set only after the check passes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getActivity() instanceof CameraCallback)) {
            throw new RuntimeException("No instance of listener.");
        }
        listener = (CameraCallback) getActivity();
    }

    @Override
    public final void onPosition(int position) {
        // A position outside 0 to 13 matches no case, and position 10 does nothing.
        switch (position) {
            case 12:
                Analytics.logEvent("home_icon_bigcamera_clicked");
                openBigCamera();
                break;
            case 8:
                Analytics.logEvent("home_icon_camera_click");
                if (listener != null) {
                    listener.onResult(1, "icon_clicked");
                }
                break;
            // Positions 0, 1 and 2 open FilterActivity on a preset tab. Position 6 reaches the
            // default branch of openEntryTab, which logs a debug message and still starts
            // FilterActivity with only the interstitial extra.
            case 0:
            case 1:
            case 2:
            case 6:
                openEntryTab(position);
                SessionFlags.getInstance();
                break;

            case 4:
                SessionFlags.getInstance();
                // 1 when the third-party album guide should be shown, else 0
                final int showGuide = CleanPhotoManager.getInstance().shouldShowGuide() ? 1 : 0;
                // The request is made only while the fragment is attached. showGuide is computed
                // first and captured as a final local so the grant callback can pass it as an int
                // extra.
                if (isAdded()) {
                    PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                            intent.putExtra("intent_extra_album_from_key", "intent_extra_album_from_home");
                            intent.putExtra("extra_show_interstitial_entry_ad", true);
                            intent.putExtra("intent_extra_show_third_app_album_guide", showGuide);
                            Analytics.logEvent("home_icon_gallery_clicked");
                            startActivity(intent);
                            EventTracker.logAppEvent("home_icon_gallery_clicked");
                        }

                        @Override
                        public void onDenied() {

                        }
                    }, 3, "gallery");
                }
                break;
            case 7:
                SessionFlags.getInstance();
                // A grant opens the album with the compound-photo flag set, and the collage event
                // is logged after the activity is started.
                PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                        intent.putExtra("intent_extra_album_compound_photo", true);
                        intent.putExtra("intent_extra_album_from_key", "intent_extra_album_from_home");
                        intent.putExtra("extra_show_interstitial_entry_ad", true);
                        startActivity(intent);
                        Analytics.logEvent("home_icon_collage_clicked");
                    }

                    @Override
                    public void onDenied() {

                    }
                }, 3, "editEntry");
                break;
            case 5:
                Analytics.logEvent("home_icon_edit_click");
                // edit tab for the remotely configured default edit page
                int editTab;
                // The remote value at Application/DefaultEditPage picks the tab, with "filter" as
                // the fallback. For example, "sticker" gives tab 6, while "adjust" and any
                // unrecognized value give 7.
                switch (ConfigManager.getString("filter", new String[]{"Application", "DefaultEditPage"})) {
                    case "filter":
                        editTab = 0;
                        break;
                    case "sticker":
                        editTab = 6;
                        break;
                    case "beauty":
                        editTab = 1;
                        break;
                    case "adjust":
                    default:
                        editTab = 7;
                        break;
                    case "face":
                        editTab = 8;
                        break;
                    case "body":
                        editTab = 9;
                        break;
                }
                PhotoEditActivity.EntryType freeze = PhotoEditActivity.EntryType.IconEdit;
                SessionFlags.getInstance();
                startEditPage(editTab, freeze);
                break;
            case 9:
                Analytics.logEvent("home_icon_beauty_click");
                SessionFlags.getInstance();
                // Skips the config lookup and opens the beauty entry on tab 1 every time.
                startEditPage(1, PhotoEditActivity.EntryType.IconBeauty);
                break;
            case 13:
                openFilterSettings();
                break;
            case 10:
                break;
            case 11:
                Analytics.logEvent("home_icon_funnyquiz_clicked");
                startActivity(new Intent(getActivity(), FunnyQuizActivity.class));
                break;
            case 3:
                // With a saved zodiac the fortune screen opens directly with that zodiac's index;
                // otherwise the user is sent to pick one first.
                if (ZodiacPrefs.hasSelectedZodiac()) {
                    Intent intent = new Intent(getActivity(), ZodiacFortuneActivity.class);
                    intent.putExtra("zodiac_number", ZodiacPrefs.getSelectedZodiac().index);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), ZodiacSelectActivity.class));
                }
                break;
        }
    }

    /**
     * Every position starts FilterActivity. Only 0, 1 and 2 set a default tab and entry_from 2,
     * and only 0 and 1 log an event.
     */
    protected final void openEntryTab(int position) {
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        intent.putExtra("extra_show_interstitial_entry_ad", true);
        switch (position) {
            case 2:
                intent.putExtra("intent_key_default_tab", "tab_filter");
                intent.putExtra("entry_from", 2);
                break;
            case 1:
                intent.putExtra("intent_key_default_tab", "tab_sticker");
                intent.putExtra("entry_from", 2);
                Analytics.logEvent("home_icon_sticker_clicked");
                break;
            case 0:
                intent.putExtra("intent_key_default_tab", "tab_live_sticker");
                intent.putExtra("entry_from", 2);
                Analytics.logEvent("home_icon_effect_click");
                break;
            default:
                Logger.debug("wrong entry num.");
                break;
        }
        startActivity(intent);
    }

    /**
     * Returns before any permission request when isAdded() is false. editTab and freezeEditType are
     * final so the callback can put them into the intent after the grant.
     */
    private void startEditPage(final int editTab, final PhotoEditActivity.EntryType freezeEditType) {
        if (!isAdded()) return;
        PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                // Opens the album in single-photo mode without returning data, with the to-key set
                // to the edit-photo destination plus the chosen tab and entry type.
                intent.putExtra("intent_extra_album_select_a_photo", true);
                intent.putExtra("intent_extra_album_select_a_photo_should_return_data", false);
                intent.putExtra("intent_extra_album_from_key", "intent_extra_album_from_home");
                intent.putExtra("intent_extra_album_to_key", "intent_extra_album_to_edit_photo");
                intent.putExtra("intent_extra_edit_tab", editTab);
                intent.putExtra("extra_show_interstitial_entry_ad", true);
                intent.putExtra("intent_extra_entry_type", freezeEditType);
                startActivity(intent);
            }

            @Override
            public void onDenied() {

            }
        }, 3, "editEntry");

    }

    private void openBigCamera() {
        PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                intent.putExtra("intent_extra_album_select_a_photo", true);
                intent.putExtra("intent_extra_album_select_a_photo_should_return_data", false);
                intent.putExtra("intent_extra_album_from_key", "intent_extra_album_from_home");
                // Same single-photo album setup as startEditPage, but the destination is finger
                // crop and no edit tab or entry type is sent.
                intent.putExtra("intent_extra_album_to_key", "intent_extra_album_to_finger_crop");
                intent.putExtra("extra_show_interstitial_entry_ad", true);
                // The configured Application/BigCamera/Foreground list is copied into an ArrayList
                // because putStringArrayListExtra accepts only ArrayList, and is then sent as the
                // photo URLs extra.
                List<String> extraList = ConfigManager.getStringList("Application", "BigCamera", "Foreground");
                ArrayList<String> list = new ArrayList<>(extraList);
                intent.putStringArrayListExtra("intent_extra_photo_urls", list);
                startActivity(intent);
            }

            @Override
            public void onDenied() {

            }
        }, 3, "editEntry");
    }

    @Override
    public final void onParcel(final Parcelable parcel) {
        // A LiveSticker skips the permission request and goes straight to MainActivity;
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the
        // task.
        if (parcel instanceof LiveSticker) {
            LiveSticker sticker = (LiveSticker) parcel;
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("apply_store_item", sticker);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // Any other parcel, null included, needs the permission first and then goes to the
            // album as an item to apply, with entry type EffectsApply.
            PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    intent.putExtra("apply_store_item", parcel);
                    intent.putExtra("intent_extra_album_select_a_photo", true);
                    intent.putExtra("intent_extra_album_from_key", "intent_extra_album_from_home");
                    intent.putExtra("intent_extra_album_select_a_photo_should_return_data", false);
                    intent.putExtra("intent_extra_entry_type", PhotoEditActivity.EntryType.EffectsApply);
                    startActivity(intent);
                }

                @Override
                public void onDenied() {

                }
            }, 3, "homeApply");
        }
    }

    @Override
    public final void onSelected(TemplateItem templateItem) {
        String name;
        int editTab;
        boolean rush;
        // Each template type maps to an analytics name, an edit tab and whether to go straight to
        // the edit flow; unknown types become "unknown" on tab 1. Example: type 5 gives "slim",
        // tab 12 and the edit page.
        switch (templateItem.type) {
            default:
                name = "unknown";
                editTab = 1;
                rush = true;
                break;
            case 10:
                name = "filter";
                editTab = 0;
                rush = true;
                break;
            case 3:
                name = "pupil";
                editTab = 5;
                rush = true;
                break;
            case 1:
                name = "female_abs";
                editTab = 3;
                rush = true;
                break;
            // Type 12 is the only case with rush false, so its tab 15 is never used and the
            // big-camera flow opens instead; type 11 also uses tab 15, but through the edit page.
            case 12:
                name = "bigger";
                editTab = 15;
                rush = false;
                break;
            case 5:
                name = "slim";
                editTab = 12;
                rush = true;
                break;
            case 2:
                name = "hair_dye";
                editTab = 4;
                rush = true;
                break;
            case 0:
                name = "male_abs";
                editTab = 2;
                rush = true;
                break;
            case 4:
                name = "facelift";
                editTab = 8;
                rush = true;
                break;
            case 8:
                name = "sexy";
                editTab = 13;
                rush = true;
                break;
            case 7:
                name = "concealer";
                editTab = 11;
                rush = true;
                break;
            case 6:
                name = "lip_stick";
                editTab = 10;
                rush = true;
                break;
            case 11:
                name = "whiten";
                editTab = 15;
                rush = true;
                break;
            case 9:
                name = "smooth";
                editTab = 14;
                rush = true;
                break;

        }
        // The name is logged for every type before the branch, including "unknown".
        Analytics.logEvent("hot_feature_clicked", "name", name);
        SessionFlags.getInstance();
        if (rush) {
            startEditPage(editTab, PhotoEditActivity.EntryType.HotFeatures);
        } else {
            openBigCamera();
        }
    }

    /**
     * FilterDownloadExpress is preloaded before the settings screen opens. SINGLE_TOP with
     * REORDER_TO_FRONT reuses an existing SettingsActivity instead of stacking a new one.
     */
    protected final void openFilterSettings() {
        ConfigManager2.getInstance().preload("FilterDownloadExpress", 1);
        Intent i = new Intent(getActivity(), SettingsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
        Analytics.logEvent("camera_settings_clicked");
    }


}
