/*
 * Shows a freshly edited photo, saves it in the background and fills the lower area with either an
 * express ad or a promo card. launch stores the bitmap in a static field and starts the activity.
 * onCreate displays the bitmap, then loadAd hands it to a SavePhotoTask whose results arrive in
 * onSaved or onError. Those callbacks set adReady, which unlocks back navigation, the options menu
 * and the full-screen overlay preview. Handler message 1 switches the lower area to the promo
 * card, and onDestroy clears all pending handler work.
 */
package com.priledor.style.picscollage;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavel.colorcam.widget.MdProgressBar;

import java.util.ArrayList;

public class SavePhotoActivity extends SessionTrackingActivity implements SavePhotoTask.SaveCallback, ExpressAdView2.SwitchListener {
    /**
     * Static hand-off from launch to onCreate; loadAd moves it into the task and sets it to null,
     * so onCreate must read it before loadAd runs.
     */
    public static Bitmap previewBitmap;
    /**
     * Request code for the overlay permission screen, checked again in onActivityResult.
     */
    private static int overlayRequestCode = 1;
    /**
     * Read once when the class loads; the config value is in seconds with default 0, so a value of
     * 2 gives 2000 ms and the default gives no delay.
     */
    private static final int savedPhotoDelayMs = ConfigManager.getInt(0, new String[]{"Application", "Ads", "SavedPhotoDelaySec"}) * 1000;
    private String adChanceName;
    private String savedImagePath;
    private long loadStartTime;
    private MdProgressBar progressBar;
    NativeAdView adView;
    private WindowManager windowManager;
    private FrameLayout overlayView;
    private FollowUsDialog followUsDialog;
    private SavePhotoTask adLoader;
    /**
     * Makes loadAd run at most once, although onCreate, the transition end and the delayed
     * runnable may all call it.
     */
    private boolean loadStarted = false;
    /**
     * Set when saving finishes, on success in showLoadedAd or on failure in onError; it gates back
     * navigation, the menu items, the overlay and the promo-card exits.
     */
    private boolean adReady = false;
    /**
     * Tracks whether overlayView is attached to the window manager, so it is neither added twice
     * nor removed when absent.
     */
    private boolean overlayShown = false;
    /**
     * Message 1 is the only code handled; AdSwitchLayoutListener sends it after 3000 ms,
     * onAdLoaded sends it at once, and onAdReady removes it.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 1) {
                showPromoCard();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.b9n);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Analytics.logEvent("photo_saved_page_show");
        // Read here but used only 500 ms later, by showInterstitialAd.
        final String exitAdName = getIntent().getStringExtra("intent_extra_exit_interstitial_ad_chance_name");
        adChanceName = getIntent().getStringExtra("intent_extra_bottom_ad_chance_name");
        progressBar = (MdProgressBar) findViewById(R.id.as9);
        // Stroke width of 2 dp in pixels; at density 3.0 this is 6.
        progressBar.setProgressWidth(getResources().getDisplayMetrics().density * 2);
        final ImageView previewImage = (ImageView) findViewById(R.id.a_e);
        // Must come before loadAd, which clears the static bitmap.
        previewImage.setImageBitmap(previewBitmap);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        final ViewGroup rootContainer = (ViewGroup) findViewById(R.id.aya);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with rootContainer only to get layout params and left unattached; showOverlay
        // later adds it to the window.
        overlayView = (FrameLayout) inflater.inflate(R.layout.sx, rootContainer, false);
        ((ImageView) overlayView.findViewById(R.id.a55)).setImageBitmap(previewBitmap);
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                windowManager.removeView(overlayView);
                overlayShown = false;
            }
        });
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Tapping the preview does nothing until saving has finished.
                if (!adReady) {
                    return;
                }
                if (!overlayShown) {
                    // From Android M the overlay needs the draw-over-apps permission; without it
                    // the settings screen opens, and onActivityResult shows the overlay if the
                    // user grants it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(SavePhotoActivity.this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + SavePhotoActivity.this.getPackageName()));
                        SavePhotoActivity.this.startActivityForResult(intent, overlayRequestCode);
                    } else {
                        showOverlay();
                    }
                    Analytics.logEvent("save_photoview_click");
                }
            }
        });
        // Without a network or a bottom ad name, the promo card is shown at once and no ad view is
        // made.
        if (!NetworkUtils.isNetworkConnected() || TextUtils.isEmpty(adChanceName)) {
            showPromoCard();
        } else {
            AdEventLogger.logChance(adChanceName);
            final FrameLayout adContainer = (FrameLayout) findViewById(R.id.ay_);
            final int adWidth = DisplayUtils.dpToPx(335);
            // Waits for the first layout so the container's height is known before the ad view is
            // created; the listener removes itself so it runs only once.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int adContainerHeight = adContainer.getHeight();
                    Logger.debug("SavePhotoActivity", "adHeight: " + adWidth + " adContainerHeight: " + adContainerHeight);
                    adView = new ExpressAdView(SavePhotoActivity.this, adChanceName);
                    AdStatistics adStatistics = new AdStatistics(R.layout.i9);
                    adStatistics.loads = R.id.l;
                    adStatistics.shows = R.id.qr;
                    adStatistics.failures = R.id.b5z;
                    adStatistics.closes = R.id.a9j;
                    adStatistics.errors = R.id.arl;
                    adStatistics.clicks = R.id.b8q;
                    adView.setCustomLayout(adStatistics);
                    adView.setSwitchListener(SavePhotoActivity.this);
                    // Detaches the ad view from any previous parent, since a view that has a
                    // parent cannot be added to another container.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    adContainer.addView(adView, layoutParams);
                    // Once the ad view lays out, AdSwitchLayoutListener triggers the ad switch and
                    // the 3-second promo fallback.
                    adView.getViewTreeObserver().addOnGlobalLayoutListener(new AdSwitchLayoutListener(SavePhotoActivity.this));
                }
            });
        }
        // Same condition launch uses to start with a scene transition; in that case saving waits
        // for the transition end, otherwise it begins now.
        if (getResources().getBoolean(R.bool.p) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getSharedElementEnterTransition().addListener(new SceneTransitionListener(this));
        } else {
            loadAd();
        }
        // Fallback after 1000 ms in case the transition end never calls loadAd; repeat calls
        // return early.
        handler.postDelayed(new LoadAdRunnable(this), 1000L);
        // The interstitial is skipped on the very first visit and shown 500 ms after onCreate on
        // later visits.
        if (SettingsStore.getInstance().getBoolean("spkey_is_first_time_enter", true)) {
            SettingsStore.getInstance().putBoolean("spkey_is_first_time_enter", false);
        } else {
            handler.postDelayed(() -> showInterstitialAd(exitAdName), 500L);
        }
        if (AlbumSettings.shouldCreateShortcut()) {
            AlbumSettings.createAlbumShortcut(this);
        }
    }

    /**
     * Logs an ad chance and shows the exit interstitial under exitAdName, falling back to the
     * fixed name "interstitial_photo_save" when that name is null or empty.
     */
    private void showInterstitialAd(String exitAdName) {
        if (!TextUtils.isEmpty(exitAdName)) {
            AdEventLogger.logChance(exitAdName);
            AdAlertManager.showAd(exitAdName, this.getString(R.string.w_), this.getString(R.string.xq), null);
            return;
        }
        AdEventLogger.logChance("interstitial_photo_save");
        AdAlertManager.showAd("interstitial_photo_save", this.getString(R.string.w_), this.getString(R.string.xq), null);
    }

    /**
     * Adds overlayView as a full-screen window; the guard makes every call after the first do
     * nothing until the overlay is removed.
     */
    private void showOverlay() {
        if (overlayShown) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // fullscreen, translucent status and navigation bars
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        // The window type depends on API level: TYPE_PHONE before KitKat, TYPE_TOAST up to N
        // (TYPE_PHONE on Xiaomi devices), TYPE_PHONE on N_MR1, and TYPE_APPLICATION_OVERLAY from
        // O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        params.gravity = Gravity.CENTER;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.format = PixelFormat.RGBA_8888;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowManager.addView(overlayView, params);
        overlayShown = true;
    }

    @Override
    @TargetApi(23)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 returns from the overlay permission screen; the permission is checked
        // again because the user may have declined.
        if (requestCode == overlayRequestCode) {
            if (!Settings.canDrawOverlays(this)) {
                Logger.warn("SYSTEM_ALERT_WINDOW permission not granted");
                return;
            }
            showOverlay();
            return;
        }
        if (requestCode == 2) {
            // Request code 2 dismisses the follow-us dialog and disables its alert only if more
            // than 5000 ms have passed since its clickTime; returning after 6 s dismisses it,
            // after 3 s leaves it open.
            if (followUsDialog != null && System.currentTimeMillis() - followUsDialog.clickTime > 5000L) {
                followUsDialog.dismiss();
                FollowUsPrefs.disableFollowerAlert();
                return;
            }
        } else if (requestCode == 23242) {
            // On request code 23242 the write-storage permission is checked again: if granted, the
            // existing task is started again; if denied, the save is treated as failed through
            // onError.
            if (PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (adLoader != null) {
                    adLoader.startWithPermission(this);
                    return;
                }
            } else {
                onError();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The overlay window is removed when the activity pauses, so it does not stay on screen;
        // the flag is cleared as well.
        if (overlayShown) {
            overlayShown = false;
            windowManager.removeView(overlayView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.logEvent("primary_activities_open", "activityName", getClass().getSimpleName());
    }

    /**
     * Starts saving once: it shows the progress bar, notes the start time for the minimum delay in
     * onSaved, and gives the preview bitmap to a new SavePhotoTask aimed at the camera album; the
     * task receives this activity, which implements SavePhotoTask.SaveCallback.
     */
    final void loadAd() {
        if (loadStarted) {
            return;
        }
        loadStarted = true;
        progressBar.setVisibility(View.VISIBLE);
        loadStartTime = SystemClock.elapsedRealtime();
        adLoader = new SavePhotoTask(this);
        adLoader.input = previewBitmap;
        // Drops the static reference so the class no longer holds the bitmap; the task keeps it in
        // input.
        previewBitmap = null;
        ArrayList<ImageSaveOptions> saveOptions = new ArrayList<>();
        saveOptions.add(new ImageSaveOptions(AlbumManager.CAMERA_DIR));
        AlbumSettings.isAlbumPinningDisabled();
        adLoader.items = saveOptions;
        adLoader.startWithPermission(this);
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        Logger.debug("SavePhotoActivity", "onEnterAnimationComplete");
    }

    /**
     * Replaces the ad container with a promo card whose content depends on settings: locker mode 1
     * is checked first, then a disabled charging screen, and otherwise a banner that leads to
     * FilterActivity.
     */
    private void showPromoCard() {
        findViewById(R.id.ay_).setVisibility(View.GONE);
        findViewById(R.id.z5).setVisibility(View.VISIBLE);
        ImageView cover = (ImageView) findViewById(R.id.afk);
        ImageView icon = (ImageView) findViewById(R.id.b2w);
        TextView title = (TextView) findViewById(R.id.aap);
        TextView subtitle = (TextView) findViewById(R.id.aao);
        TextView btnText = (TextView) findViewById(R.id.aam);
        if (LockerSettings.getMode() == 1) {
            cover.setImageResource(R.drawable.a0f);
            icon.setImageResource(R.drawable.ic_camera);
            title.setText(R.string.aqo);
            subtitle.setText(R.string.aqn);
            btnText.setText(R.string.x4);
            btnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    LockerSettings.setUnlocked(true);
                    Toast.makeText(SavePhotoActivity.this, R.string.aqp, Toast.LENGTH_LONG).show();
                    // This promo leaves the page only once saving has finished.
                    if (adReady) {
                        openScanAlbum();
                    }
                }
            });
        } else if (!ChargingScreenHelper.isEnabled()) {
            cover.setImageResource(R.drawable.a0q);
            icon.setImageResource(R.drawable.ic_battery);
            title.setText(R.string.ln);
            subtitle.setText(R.string.lm);
            btnText.setText(R.string.x4);
            btnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ChargingModuleHelper.handleClick();
                    Toast.makeText(SavePhotoActivity.this, R.string.aq6, Toast.LENGTH_LONG).show();
                    if (adReady) {
                        openScanAlbum();
                    }
                }
            });
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // A 3 dp margin in pixels; at density 2.0 this is 6 px on every side.
            int margin = (int) (AppContext.getContext().getResources().getDisplayMetrics().density * 3);
            params.setMargins(margin, margin, margin, margin);
            icon.setLayoutParams(params);
            // Banner image URL read from config, with "" as the default.
            ImageLoader3.with(this).load(ConfigManager.getString("", "Application", "Home", "BannerURL")).into(cover);
            icon.setImageResource(R.drawable.a8i);
            title.setText(R.string.aq8);
            subtitle.setText(R.string.aq7);
            btnText.setText(R.string.x4);
            btnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(SavePhotoActivity.this, FilterActivity.class);
                    SavePhotoActivity.this.startActivity(intent);
                    // Finishes so this page is not left behind the filter screen.
                    SavePhotoActivity.this.finish();
                }
            });
        }
        btnText.setBackgroundDrawable(DrawableUtils.createColorResDrawable(R.color.a6));
    }

    /**
     * Entry point: it rejects a null bitmap, records the exit ad name when one is given, stores
     * the bitmap in the static field and starts the activity, using a shared-element transition of
     * previewImage when R.bool.p is true on Lollipop or later.
     */
    public static void launch(Activity activity, View previewImage, Bitmap previewBitmap, boolean fromCamera, String exitAdName, String bottomAdName) {
        if (previewBitmap == null) {
            DebugLog.logError(new RuntimeException("Bitmap is null."));
            return;
        }
        if (!TextUtils.isEmpty(exitAdName)) {
            AdUnitIds.record(1, exitAdName, 2);
        }
        SavePhotoActivity.previewBitmap = previewBitmap;
        Intent intent = new Intent(activity, SavePhotoActivity.class);
        intent.putExtra("intent_start_from_camera", fromCamera);
        intent.putExtra("intent_extra_exit_interstitial_ad_chance_name", exitAdName);
        intent.putExtra("intent_extra_bottom_ad_chance_name", bottomAdName);
        if (activity.getResources().getBoolean(R.bool.p) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, previewImage, activity.getResources().getString(R.string.aqd)).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu p is used once saving is done and menu q before that; invalidateOptionsMenu in
        // showLoadedAd and onError makes this run again.
        if (adReady) {
            getMenuInflater().inflate(R.menu.p, menu);
        } else {
            getMenuInflater().inflate(R.menu.q, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both menus must have at least two items, since the first two are enabled or disabled
        // according to adReady.
        menu.getItem(0).setEnabled(adReady);
        menu.getItem(1).setEnabled(adReady);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.ai) {
            // Sharing works only after a successful save has set savedImagePath; before that the
            // item does nothing.
            if (savedImagePath != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.fromPath(savedImagePath));
                intent.setType("image/*");
                // Grants the receiving app read access to the shared URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share image"));
                Analytics.logEvent("photo_saved_page_share_clicked");
            }
        } else if (id == R.id.a7) {
            Analytics.logEvent("photo_saved_page_home_clicked");
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("intent_extra_show_home", true);
            intent.putExtra("intent_extra_camera_activity_from_internal", true);
            // Clears the activities above an existing MainActivity instead of stacking a new one
            // on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            EventBus.post("update_beauty_album_guide");
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        // Drops every pending message and runnable, so the promo card, loadAd, the interstitial
        // and a delayed showLoadedAd do not run after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is blocked with a toast until saving has finished or failed.
        if (!adReady) {
            Toast.makeText(this, getResources().getString(R.string.aq_), Toast.LENGTH_SHORT).show();
            return;
        }
        openScanAlbum();
    }

    /**
     * Opens SinglePhotoActivity only when the page was not started from the camera; the page
     * finishes in both cases.
     */
    private void openScanAlbum() {
        if (!getIntent().getBooleanExtra("intent_start_from_camera", false)) {
            Intent intent = new Intent(this, SinglePhotoActivity.class);
            intent.putExtra("intent_extra_edit_photo_from_key", "intent_extra_edit_photo_from_camera");
            intent.putExtra("intent_extra_show_rate_alert", true);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Keeps the save result hidden until at least savedPhotoDelayMs has passed since loadAd: with
     * 3000 ms and a save that takes 1200 ms, showLoadedAd runs 1800 ms later; with a 0 ms setting
     * it runs at once.
     */
    @Override
    public final void onSaved(final String path) {
        RateAlertHelper.showRateAlertIfNeeded(this);
        SocialLinks.isInstagramEnabled();
        long loadDuration = SystemClock.elapsedRealtime() - loadStartTime;
        if (loadDuration < savedPhotoDelayMs) {
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    showLoadedAd(path);
                }
            }, savedPhotoDelayMs - loadDuration);
        } else {
            showLoadedAd(path);
        }
    }

    /**
     * Marks saving finished, stores the path for sharing, rebuilds the menu, completes the
     * progress bar and shows the success views.
     */
    private void showLoadedAd(String path) {
        adReady = true;
        savedImagePath = path;
        invalidateOptionsMenu();
        progressBar.complete = true;
        findViewById(R.id.a_g).setVisibility(View.VISIBLE);
        AlbumSettings.isAlbumPinningDisabled();
        ((TextView) findViewById(R.id.asg)).setText(R.string.aqb);
    }

    /**
     * Also sets adReady, so after a failed save the user can still leave the page and use the
     * menu; only the status text differs.
     */
    @Override
    public final void onError() {
        adReady = true;
        invalidateOptionsMenu();
        ((TextView) findViewById(R.id.asg)).setText(R.string.a7t);
    }

    /**
     * The ad is ready, so the pending promo-card message from AdSwitchLayoutListener is cancelled.
     */
    @Override
    public final void onAdReady(ExpressAdView2 view) {
        Logger.debug("SavePhotoActivity", "onAdReady");
        handler.removeMessages(1);
    }

    @Override
    public final void onAdLoaded(ExpressAdView2 view, AdError2 error) {
        Logger.debug("SavePhotoActivity", "onPrepareAdFailed acbError: " + error.errorMessage);
        handler.sendEmptyMessage(1);
    }
}
