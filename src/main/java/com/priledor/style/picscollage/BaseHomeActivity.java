/*
 * Hosts a two-page pager where page 0 holds the fragment from showBottomBar and page 1 the
 * fragment from createHomeFragment, and the incoming intent decides which page opens first.
 * onCreate wires the pager and may show a usage-access alert, limited by a session interval. On
 * Android 6+ it may also show a tip dialog, and dismissing that dialog triggers the runtime
 * permission requests. applyIntent runs from onCreate and again from onNewIntent, so fresh
 * launches and later intents share the same page and extra handling. PageChangeListener writes
 * lastScrollState and currentPage to log swipes, while onResult moves pages in code.
 */
package com.priledor.style.picscollage;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatDialog;

import android.support.v4.app.FragmentManager;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tormerio.feature.funnyquiz.Quiz;
import com.lantavel.colorcam.widget.CustomViewPager;

public abstract class BaseHomeActivity extends ImmersiveActivity implements CameraCallback {
    /**
     * Set when the user is sent to usage-access settings; onResume consumes it once to log whether
     * access was granted on return.
     */
    private boolean usageAlertPending;

    private CustomViewPager viewPager;
    private Handler handler = new Handler();
    /**
     * Filled by HomePagerAdapter.instantiateItem, so an entry stays null until the pager has built
     * that page; the array length of 2 is also the page count.
     */
    private Fragment[] fragments = new Fragment[2]; 
    /**
     * Written by PageChangeListener; -1 means no drag or no selected page is recorded for the
     * current scroll.
     */
    int lastScrollState = -1;
    int currentPage = -1;
    /**
     * Returned by isReady and set only inside the permission result callback.
     */
    private boolean permissionsGranted;
    /**
     * Counts results, granted or not, one per entry in permissions, to tell when the last result
     * has arrived.
     */
    private int permissionDoneCount = 0;

    /**
     * The stat indexes 1, 2 and 3 given to PermissionStats follow this order: camera, storage,
     * location.
     */
    private String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION"};

    /**
     * Clears the global flag raised when the usage alert opened, so a later onCreate may show the
     * alert again.
     */
    private static void onAlertDismissed(DialogInterface dialogInterface) {
        GlobalFlags.enabled = false;
    }

    @Override 
    @SuppressLint("CheckResult")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After 100 ms, either marks the app-open guide as shown or counts one more app open;
        // onDestroy removes this callback if the activity ends first.
        handler.postDelayed(() -> {
            if (RecommendHelper.canShowAppOpenRecommend()) {
                RecommendHelper.markAppOpenGuideShown();
            } else {
                RecommendHelper.increaseAppOpenCount();
            }
        }, 100L);
        setContentView(R.layout.cp);

        viewPager = (CustomViewPager) findViewById(R.id.bde);
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));   
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        // With paging off, pages change only through code, and the fade transformer makes those
        // switches crossfade instead of slide.
        if(isPagingEnabledByConfig()){
            viewPager.setPagingEnabled(true);
        }else{
            viewPager.setPagingEnabled(false);
            viewPager.setPageTransformer(false, new FadePageTransformer());
        }

        // The usage alert is considered only on Android 5+, when the remote config enables it and
        // usage access is still missing.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP&& ConfigManager.getBoolean(false, new String[]{"Application", "AccessUsageAlert", "enable"})&&!UsageStatsPermission.hasUsageStatsPermission()){
             boolean shouldPopup =false;
             int currentSessionId = FrameworkSessionHelper.getCurrentSessionId();
             // A stored session id of 0 means the alert has never been recorded, so it shows at
             // once and the current session is stored.
             if(SettingsStore.getInstance().getInt("SP_LAST_USAGE_ALERT_SESSION_ID", 0) == 0){
                 //first time
                 SettingsStore.getInstance().putInt("SP_LAST_USAGE_ALERT_SESSION_ID", currentSessionId);
                 shouldPopup = true;
             }else{
                 // Example: interval 3, last alert in session 5, current session 8 gives 8 - 5 =
                 // 3, so the alert shows and 8 is stored; in session 7 the gap is 2 and it is
                 // skipped. With no config entry the interval is 0, so every session qualifies.
                 int askInterval = ConfigManager.getInt(0, new String[]{"Application", "AccessUsageAlert", "AskInterval"});
                 if((currentSessionId - SettingsStore.getInstance().getInt("SP_LAST_USAGE_ALERT_SESSION_ID", 0)) >= askInterval){
                     SettingsStore.getInstance().putInt("SP_LAST_USAGE_ALERT_SESSION_ID", currentSessionId);
                     shouldPopup = true;
                 }
             }
             // GlobalFlags.enabled blocks a second alert while one is open; onAlertDismissed
             // resets it.
             if(shouldPopup&&!GlobalFlags.enabled) {
                 GlobalFlags.enabled = true;
                 SettingsStore.getInstance().putInt("SP_LAST_USAGE_ALERT_SESSION_ID", FrameworkSessionHelper.getCurrentSessionId());
                 ConfirmDialog.Builder confirmDialogBuilder = new ConfirmDialog.Builder(this).setTitle(getString(R.string.ut)).setMessage(getString(R.string.us)).
                         setIcon(R.drawable.a22).
                         setPositiveButton(getString(R.string.uq).toUpperCase(), (v) -> this.onUsageAccessClick(v));
                 String negativeText = getString(R.string.uv).toUpperCase();
                 // The negative button is set straight through params with no listener of its own.
                 confirmDialogBuilder.params.negativeButtonText = negativeText;
                 confirmDialogBuilder.params.negativeButtonListener = null;
                 confirmDialogBuilder.setOnDismissListener(dialogInterface -> onAlertDismissed(dialogInterface)).show();
                 Analytics.logEvent("appalert_usageaccess_showed");
             }
        }
        // Runs before the permission block, so the start page is chosen whether or not the tip
        // dialog appears.
        applyIntent();
        // The tip shows only while the persisted "entry_app_permission" flag is unset, on Android
        // 6+, and while at least one of the three permissions is missing.
        if(!hideLoading() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldRequestPermissions()) {
            final View contentView = View.inflate(this, R.layout.re, null);
            final AppCompatDialog dialog = AlertDialogBuilder.newBuilder(this).setView(contentView).build();
            dialog.setCanceledOnTouchOutside(false);
            DialogManager.show(dialog);
            // Screens wider than 1200 px get a 330 dp dialog and others 310 dp; if the window call
            // throws, the error is printed and the dialog keeps its default size.
            if (DisplayUtils2.getScreenWidth() > 1200) {
                try {
                    dialog.getWindow().setLayout(DisplayUtils2.dpToPx(330), WindowManager.LayoutParams.WRAP_CONTENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    dialog.getWindow().setLayout(DisplayUtils2.dpToPx(310), WindowManager.LayoutParams.WRAP_CONTENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Analytics.logEvent("permission_tips_show");
            final View dismissButton = contentView.findViewById(R.id.sn);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     DialogManager.dismiss(dialog);
                }
            });
            dismissButton.setBackgroundDrawable(ButtonDrawables.createButtonDrawable(Color.parseColor("#f32e78ff")));
            // The system prompts come only after the tip closes, through its button or any other
            // dismissal; outside touches cannot close it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    // The three "shown" stats are recorded before the system prompts appear.
                    PermissionStats.recordPermissionShown(1, "first_open");
                    PermissionStats.recordPermissionShown(2, "first_open");
                    PermissionStats.recordPermissionShown(3, "first_open");
                    new PermissionRequest(BaseHomeActivity.this).requestEach(BaseHomeActivity.this.permissions).subscribe(result -> {
                        if (result.granted) {
                            String permission = result.name;
                            // 65535 is the largest char value and matches no case. Each hash test
                            // is backed by equals, so only the exact three permission names pick a
                            // case.
                            char c = 65535;
                            int hashCode = permission.hashCode();
                            if (hashCode != -1888586689) {
                                if (hashCode != 463403621) {
                                    if (hashCode == 1365911975 && permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                        c = 1;
                                    }
                                } else if (permission.equals("android.permission.CAMERA")) {
                                    c = 0;
                                }
                            } else if (permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
                                c = 2;
                            }
                            switch (c) {
                                case 0:
                                    PermissionStats.recordPermissionAccepted(1, "first_open");
                                    break;
                                case 1:
                                    PermissionStats.recordPermissionAccepted(2, "first_open");
                                    // A storage grant starts AlbumManager loading at once.
                                    AlbumManager.getInstance().startLoading();
                                    break;
                                case 2:
                                    PermissionStats.recordPermissionAccepted(3, "first_open");
                                    break;
                            }
                        }
                        // When the count reaches permissions.length, the last result is in;
                        // permissionsGranted then turns true only if camera permission is still
                        // absent and page 1 is showing.
                        BaseHomeActivity.this.permissionDoneCount++;
                        if (BaseHomeActivity.this.permissionDoneCount == BaseHomeActivity.this.permissions.length && !PermissionHelper.hasPermission("android.permission.CAMERA") && BaseHomeActivity.this.viewPager.getCurrentItem() == 1) {
                            BaseHomeActivity.this.permissionsGranted = true;
                        }
                    });
                }
            });
            // Persisting the flag right after showing the tip keeps it from returning on later
            // launches, but only when the activity opened as the main page or camera access
            // already exists; otherwise the tip can appear again next time.
            if(isLaunchedFromLauncher()) {
                showControls();
            }else if(PermissionHelper.hasPermission("android.permission.CAMERA")){
                showControls();
            }
        }
        ConfigFlags.register(this);
        // A user in a GDPR country is asked for consent before the app uses their data.
        if (GdprManager.isGdprUser() && GdprManager.getConsentState() == GdprManager.ConsentState.TO_BE_CONFIRMED) {
            GdprManager.showGdprAlert(this, GdprManager.AlertStyle.AGREE_STYLE,
                    ConfigManager.getString("", "Application", "Policy", "GdprPrivacyPolicy"));
        }

    }
    

    /**
     * True while any of the permissions the home screen asks for is not granted yet.
     */
    private boolean shouldRequestPermissions() {
        for (String permission : permissions) {
            if (!PermissionHelper.hasPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isReady() {
        // Stays false unless the permission callback in onCreate set it.
        return permissionsGranted;
    }

    
    protected abstract Fragment showBottomBar();

    protected abstract Fragment createHomeFragment();
    
    /**
     * hideLoading and showControls share the "entry_app_permission" key: showControls sets it and
     * hideLoading reads it, and once it is set onCreate no longer shows the permission tip.
     */
    public static boolean hideLoading() {
        return SettingsStore.getInstance().getBoolean("entry_app_permission", false);
    }

    public static void showControls () {
        SettingsStore.getInstance().putBoolean("entry_app_permission", true);
    }

    private boolean isLaunchedFromLauncher(){
        Intent intent = getIntent();
        boolean isMainPage = false;
        // A launcher launch counts as the main page only when R.bool.d is false, the show-home
        // extra forces true, and the open-camera action overrides both to false.
        if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            final boolean isLaunch = getResources().getBoolean(R.bool.d);
            isMainPage = !isLaunch;
        } else if (intent != null && intent.getBooleanExtra("intent_extra_show_home", false)) {
            isMainPage = true;
        }
        if (intent != null && "com.action.keyboard.colorcam.open.camera".equals(intent.getAction())) {
            isMainPage = false;
        }
        return isMainPage;
    }
    
    private boolean isPagingEnabledByConfig(){
        return getResources().getBoolean(R.bool.j);
    }

    private void applyIntent() {
        // The main page opens page 0 and anything else opens page 1. The extras below can override
        // this, and the later check wins: an intent carrying both the challenge and zodiac extras
        // ends on page 0.
        int item = !isLaunchedFromLauncher() ? 1 : 0;
        Intent intent = getIntent();
        // A null intent only sets the page, skipping extras and paging changes.
        if (intent == null) {
            viewPager.setCurrentItem(item);
            return;
        }
        
        if (intent.getBooleanExtra("intent_extra_challenge_take_pic", false)) {
            item = 1;
        }
        if (intent.hasExtra("apply_store_item")) {
            Parcelable storeItem = intent.getParcelableExtra("apply_store_item");
            // The cast expects page 1 to be an AbstractCameraFragment; the store item is dropped
            // when page 1 has not been instantiated yet.
            AbstractCameraFragment abstractCameraFragment = (AbstractCameraFragment) fragments[1];
            if (abstractCameraFragment != null) {
                abstractCameraFragment.onPanelItemApplied(storeItem);
            }
        }
        //ZODIAC:
        if (intent.hasExtra("zodiac_index_number")) {
            int zodiacNumber = intent.getIntExtra("zodiac_index_number", -1);
            // A stored -1, or an extra that is not an int, opens the zodiac selection screen
            // instead of a fortune.
            if (zodiacNumber == -1) {
                startActivity(new Intent(this, ZodiacSelectActivity.class));
            } else {
                Intent fortuneIntent = new Intent(this, ZodiacFortuneActivity.class);
                fortuneIntent.putExtra("zodiac_number", zodiacNumber);
                startActivity(fortuneIntent);
            }
            item = 0;
        }
        
        if (intent.hasExtra(FunnyQuizManager.extraQuizKey)) {
            Intent quizIntent = new Intent();
            quizIntent.putExtra(FunnyQuizManager.extraQuizKey, (Quiz) intent.getParcelableExtra(FunnyQuizManager.extraQuizKey));
            quizIntent.setClass(this, FunnyQuizActivity.class);
            startActivity(quizIntent);
        }
        boolean isPreviewCallBack = TextUtils.equals(intent.getAction(), "android.media.action.IMAGE_CAPTURE");
        boolean isImageCaptureSecure = TextUtils.equals(intent.getAction(), "android.media.action.IMAGE_CAPTURE_SECURE");
        boolean isVideoCapture = TextUtils.equals(intent.getAction(), "android.media.action.VIDEO_CAPTURE");
        // Capture requests from other apps keep the pager fixed on its page
        if (!isPreviewCallBack && !isImageCaptureSecure && !isVideoCapture) {
            // Paging is turned back on only if the config allows it, so a later ordinary intent
            // can undo the lock set by an earlier capture intent.
            if (isPagingEnabledByConfig()) {
                viewPager.setPagingEnabled(true);
            }
        } else {
            viewPager.setPagingEnabled(false);
        }

        // Jumps without smooth scrolling; extras handled above may already have started other
        // activities.
        viewPager.setCurrentItem(item);   
    }

    @Override 
    public void onResume() {
        super.onResume();
        if (usageAlertPending) {
            usageAlertPending = false;
            if (UsageStatsPermission.hasUsageStatsPermission()) {
                Analytics.logEvent("permission_usage_access");
            }
        }
        // Runs on every resume, independent of the usage check.
        EventStats.reset();
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.logEvent("primary_activities_open", "activityName", this.getClass().getSimpleName());
    }

    @Override
    public final void onResult(int requestCode, String from) {
        // requestCode doubles as the page index: 0 and 1 log their event and show that page, while
        // other codes log nothing and ViewPager clamps them into its range.
        switch (requestCode) {
            case 0:
                Analytics.logEvent("camera_home_enter", "from", from);
                break;
            case 1:
                // Clears the challenge flag on the stored intent so that intent no longer forces
                // page 1.
                if (getIntent().getBooleanExtra("intent_extra_challenge_take_pic", false)) {
                    getIntent().putExtra("intent_extra_challenge_take_pic", false);
                }

                Analytics.logEvent("home_icon_camera_clicked", "from", from);
                break;
        }

        viewPager.setCurrentItem(requestCode, true);
    }

    @Override 
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // setIntent comes first because applyIntent and isLaunchedFromLauncher read getIntent.
        this.setIntent(newIntent);
        applyIntent();
    }

    private void onUsageAccessClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !UsageStatsPermission.hasUsageStatsPermission()) {
            usageAlertPending = true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !UsageStatsPermission.hasUsageStatsPermission()) {
            // Started from the application context, which requires NEW_TASK; NO_HISTORY keeps
            // settings out of the history once the user leaves it.
            Intent settingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            AppContext.getContext().startActivity(settingsIntent);

            // A floating tip is laid over the settings screen. Its view and params live on the
            // manager singleton and are built once; later clicks re-add the same view, reset both
            // animations and replay them.
            FloatingWindowManager manager = FloatingWindowManager.getInstance();
            if (FloatingWindowManager.getWindowManager() != null) {
                try {
                    if (manager.view == null) {
                        manager.view = new FloatingView(AppContext.getContext());
                        manager.view.setPermissionTipText(1);
                        if (manager.layoutParams == null) {
                            manager.layoutParams = new WindowManager.LayoutParams();
                            manager.layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            manager.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            manager.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                            manager.layoutParams.format = PixelFormat.TRANSPARENT;
                            manager.layoutParams.windowAnimations = android.R.style.Animation_Toast;
                            manager.layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                            // Android 8+ requires the application-overlay window type; older
                            // versions use the toast type.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                manager.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                            } else {
                                manager.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                            }
                            manager.layoutParams.screenOrientation =
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            manager.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        }
                        manager.view.setLayoutParams(manager.layoutParams);
                        FloatingWindowManager.getWindowManager().addView(manager.view, manager.layoutParams);
                    } else {
                        manager.view.setPermissionTipText(1);
                        FloatingWindowManager.getWindowManager().addView(manager.view, manager.layoutParams);
                        if (manager.view.primaryAnimation != null) {
                            manager.view.primaryAnimation.reset();
                        }
                        if (manager.view.secondaryAnimation != null) {
                            manager.view.secondaryAnimation.reset();
                        }
                        manager.view.playAnimation();
                    }
                    Analytics.logEvent("Authorization_Mov_Viewed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Analytics.logEvent("appalert_usageaccess_agree_clicked");
    }

    @Override 
    public void onBackPressed() {
        // Back exits after showing the pending config prompt when online; otherwise it exits
        // unless the survey can show now, in which case the first press only marks the survey as
        // shown.
        if (ConfigFlags.isEnabled() && ConfigFlags.isPending() && NetworkUtils.isNetworkConnected()) {
            ConfigFlags.show();
            super.onBackPressed();
        } else if (SurveyMonkeyAlert.getShown() || !SurveyMonkeyAlert.showSurveyActivity()) {
            super.onBackPressed();
        } else {
            SurveyMonkeyAlert.setShown(true);
        }
    }

    @Override 
    public void onDestroy() {
        // Drops the delayed app-open callback posted in onCreate before teardown.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // After teardown, the assistive key is attached when its guide is allowed.
        if (AssistiveKeyManager.getInstance().isGuideAllowed()) {
            AssistiveKeyManager.getInstance().attach();
        }
    }

    final class HomePagerAdapter extends FragmentPagerAdapter {
        HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        @Override
        public Object instantiateItem(ViewGroup viewpager, int position) {
            // Caching here, not in getItem, also captures fragments the FragmentManager restores,
            // since FragmentPagerAdapter calls getItem only for fragments it does not already
            // hold.
            fragments[position] = (Fragment) super.instantiateItem(viewpager, position);
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return showBottomBar();
                case 1:
                    return createHomeFragment();
                default:
                    // Positions past 1 do not occur while getCount returns 2.
                    return null;
            }
        }
    }
    final class FadePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            Logger.debug("FadePageTransformer position: " + position);
            // For positions strictly between -1 and 1 the page fades and is shifted against the
            // scroll. For example, position 0.25 gives alpha 0.75 and translationX of -0.25 ×
            // width, so neighbours crossfade in place.
            if (Float.compare(position, -1f) > 0 && Float.compare(position, 1f) < 0) {
                if(Float.compare(position, 0f) == 0){
                    page.setTranslationX(page.getWidth() * position);
                    page.setAlpha(1f);
                    return;
                }
                page.setAlpha(1f - Math.abs(position));

                page.setTranslationX(page.getWidth() * -position);

            } else {

                // At position 0 and from -1 or 1 outward, the page is fully opaque and shifted by
                // position × width.
                page.setTranslationX(page.getWidth() * position);
                page.setAlpha(1f);
            }
        }
    }
}
