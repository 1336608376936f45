/*
 * Runs the photo album screen as a pager of page fragments: a MyAlbumFragment, an
 * AlbumPickerFragment and a PrivateAlbumFragment, with the last one dropped when photos are picked
 * for the private album. The mode field is set in onCreate from the launching intent and switched
 * by selection events, and it decides the menus, the toolbar titles, the page count and the
 * arguments each fragment receives. The page fragments report selections through notifySelected
 * into selectedItems, which the share, delete and move actions read. In collage mode a horizontal
 * tray of selectedPhotos is sent to the collage editor. One-time guide tooltips share the
 * GuideState.isShowing flag, and request codes 1 to 4 tie each started activity to its branch in
 * onActivityResult.
 */
package com.priledor.style.picscollage;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavel.colorcam.sticker.StickerGroup;
import com.lantavel.colorcam.widget.CustomViewPager;
import com.lantavel.colorcam.widget.NewMarkImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives callbacks from its page fragments (album chosen, selection changed, import requested,
 * touch progress), from CleanPhotoManager scans and from refresh requests. Each callback updates
 * this activity's mode, toolbar or menu, or starts another activity.
 */
public class PhotoAlbumActivity extends SessionTrackingActivity implements AlbumPickerFragment.OnAlbumSelectedListener, BasePickerFragment.OnPhotosSelectedListener, PrivateAlbumFragment.ImportListener, RefreshableCallback, ProgressListener, CleanPhotoManager.ScanListener {
    /**
     * The tray adapter and its RecyclerView are created only when mode is 2 at that point of
     * onCreate, so onActivityResult request 1 and PhotoAdapter.onItemClick assume the collage flow
     * set them up.
     */
    public PhotoAdapter photoAdapter;
    public RecyclerView photoRecycler;
    /**
     * Elapsed-realtime timestamp of the last accepted share tap, used to ignore taps less than
     * 1500 ms apart.
     */
    long lastShareTime;
    /**
     * Set by the first onPrepareOptionsMenu, so the media scan started there runs once per
     * activity instance.
     */
    private boolean menuPrepared;
    private Toolbar toolbar;
    /**
     * Count label of the collage tray; it is assigned only in the mode-2 branch of onCreate, and
     * updateCount writes to it.
     */
    private TextView photoCountText;
    /**
     * Page fragments indexed by pager position and filled by AlbumPagerAdapter.instantiateItem; an
     * entry stays null until its page is instantiated, hence the null checks before each use.
     */
    private BasePickerFragment[] imageCollections = new BasePickerFragment[3];
    /**
     * True in pick-one mode unless the caller passed false for the return-data extra and the
     * action is neither ACTION_PICK nor ACTION_GET_CONTENT.
     */
    public boolean returnDataOnSelect = false;
    // -1 unset, 0 selecting, 1 pick one photo, 2 collage, 3 browsing, 4 pick photos for the private album
    public int mode = -1;
    private TabLayout tabLayout;
    private AdHandle adHandle;
    /**
     * Kept so that a second delete tap dismisses the earlier confirmation before a new one is
     * built.
     */
    private Dialog deleteConfirmDialog;
    private CustomViewPager viewPager;
    /**
     * Clean-photo tooltip from showCleanGuideDialog; it is null when none is open, and both
     * dismissCleanGuide and onCleanAlertDismissed reset it to null.
     */
    private TipBuilder cleanGuideDialog;
    /**
     * True from confirmDeletePhotos until DeleteTask.onPostExecute, so a confirmation that arrives
     * while a delete runs starts no second task.
     */
    private boolean deleting;
    /**
     * Latest selection reported by the current page through notifySelected. getSelectedPhotoUris
     * and the mode-4 branch of onPrivateAlbumAction skip any element that is not a MediaItem.
     */
    private List<?> selectedItems;
    private AlbumPagerAdapter pagerAdapter;
    /**
     * Created on the first delete and reused for later ones; onDestroy dismisses it and drops the
     * reference.
     */
    private Dialog progressDialog;
    /**
     * Action view of the cleaner menu item. It is set only when the default menu is built with the
     * cleaner enabled, and onScanned does nothing while it is null.
     */
    private NewMarkImageView cleanPhotoIcon;
    /**
     * Optional list from the launching intent, passed unchanged to page 0 in its arguments; it
     * stays empty when the extra is absent.
     */
    private ArrayList<String> photoUrls = new ArrayList<>();
    /**
     * Pager position of the visible page. onPageSelected updates it only after pausing the old
     * page, and currentPageFragment indexes imageCollections with it.
     */
    private int currentPage = 0;
    private final int firstTab = 0;
    /**
     * Collage tray contents. The same list object is given to PhotoAdapter, so changes made here
     * appear in the tray after a notify call.
     */
    public List<MediaItem> selectedPhotos = new ArrayList<>();
    /**
     * Toolbar titles indexed by pager position in onPageSelected; the tab labels come from
     * AlbumPagerAdapter.getPageTitle instead.
     */
    private final String[] pageTitles = {AppContext.getContext().getResources().getString(R.string.bz),
            AppContext.getContext().getResources().getString(R.string.bv),
            AppContext.getContext().getResources().getString(R.string.c0)};
    private final int secondTab = 1;
    /**
     * Main-thread handler, used only for the delayed auto-dismiss of the clean-photo tooltip.
     */
    private Handler handler = new Handler();

    private static void onDialogCancel(DialogInterface dialog, int which) {
        //do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ap);
        Intent intent = getIntent();
        // The entry interstitial is requested only when the caller asked for it and
        // SessionFlags.shouldShow returns false. Once the ad actually shows, SessionFlags.active
        // is set.
        boolean showEntryAd = intent.getBooleanExtra("extra_show_interstitial_entry_ad", false);
        boolean flag = SessionFlags.getInstance().shouldShow();
        if (showEntryAd && !flag) {
            AdEventLogger.logChance("interstitial_home_icon_entry");
            adHandle = AdAlertManager.showInterstitial("interstitial_home_icon_entry", getString(R.string.w_), getString(R.string.xq), new AdAlertManager.AdShowListener() {
                @Override
                public void onAdShow(boolean show) {
                    if (show) {
                        SessionFlags.getInstance().active = true;
                        EventTracker.logTopicEvent("topic-6xxumr4me", "home_entry_interstitial_ad_show");
                    }
                }
            });
        }

        //-- 合成入口,统一初始化UI
        if (getIntent().getBooleanExtra("intent_extra_album_compound_photo", false)) {
            mode = 2;
        }

        // This check runs before the pick and private checks below. An intent carrying both the
        // collage flag and the select-a-photo flag therefore still inflates the tray, but mode
        // ends as 1.
        if (mode == 2) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.b58);
            View compoundLayout = viewStub.inflate();
            View addView = compoundLayout.findViewById(R.id.b3y);
            photoCountText = (TextView) compoundLayout.findViewById(R.id.sc);

            addView.setBackgroundDrawable(ButtonDrawables.createRoundRectDrawable(getResources().getColor(R.color.fu), getResources().getDimension(R.dimen.m2)));
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty tray only shows a toast and does not launch the editor.
                    if (selectedPhotos.size() == 0) {
                        Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.pf), Toast.LENGTH_SHORT).show();
                    } else {
                        // A fresh ArrayList copy goes into the extra, so later tray edits do not
                        // change the list handed to the editor.
                        ArrayList<MediaItem> selectedPhotos1 = new ArrayList<>();
                        selectedPhotos1.addAll(selectedPhotos);
                        Intent targetIntent = new Intent(PhotoAlbumActivity.this, CollageEditActivity.class);
                        targetIntent.putExtra("intent_data_collage_photo", selectedPhotos1);
                        // Request code 1: a RESULT_OK return is handled in onActivityResult, which
                        // passes the tray photos to the pages and then empties the tray.
                        startActivityForResult(targetIntent, 1);

                        Map argMap = new HashMap();
                        argMap.put("photoCount", "" + selectedPhotos.size());
                        Analytics.logEventMap("layout_pic_num", argMap);
                    }
                }
            });

            photoRecycler = (RecyclerView) compoundLayout.findViewById(R.id.avz);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            photoRecycler.setLayoutManager(layoutManager);
            photoAdapter = new PhotoAdapter(selectedPhotos);
            photoRecycler.setAdapter(photoAdapter);
        }

        if (getIntent().getBooleanExtra("intent_extra_album_select_a_photo", false) || TextUtils.equals(getIntent().getAction(), Intent.ACTION_PICK) || TextUtils.equals(getIntent().getAction(),
                Intent.ACTION_GET_CONTENT)) {

            mode = 1;
            // The extra defaults to true, so returnDataOnSelect stays false only when the caller
            // passes false explicitly and the action is neither ACTION_PICK nor
            // ACTION_GET_CONTENT.
            if (getIntent().getBooleanExtra("intent_extra_album_select_a_photo_should_return_data", true) || TextUtils.equals(getIntent().getAction(), Intent.ACTION_PICK) || TextUtils.equals(getIntent().getAction(),
                    Intent.ACTION_GET_CONTENT)) {
                returnDataOnSelect = true;
            }
        }

        // Checked last, so the private-album flag overrides a mode 1 or 2 set above; onImport
        // starts this activity with exactly this flag.
        if (getIntent().getBooleanExtra("intent_extra_album_select_photo_to_private", false)) {
            mode = 4;
        }

        if (getIntent().hasExtra("intent_extra_photo_urls")) {
            photoUrls = getIntent().getStringArrayListExtra("intent_extra_photo_urls");
        }

        toolbar = (Toolbar) findViewById(R.id.b9n);
        AlbumSettings.isAlbumPinningDisabled();
        // setToolbarTitle runs after mode is final, so modes 1, 2 and 4 replace this default title
        // with their own.
        setToolbarTitle(getResources().getString(R.string.bz));
        setSupportActionBar(toolbar);
        // Queries this package's launcher entries and compares each activity name with this
        // class's canonical name to learn whether this activity is itself a launcher entry.
        Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
        intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
        intentToResolve.addCategory(Intent.CATEGORY_DEFAULT);
        intentToResolve.setPackage(getPackageName());
        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intentToResolve, 0);
        boolean isLauncherActivity = false;
        Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            ResolveInfo resolveInfo = iterator.next();
            if (resolveInfo.activityInfo.name.equals(getClass().getCanonicalName())) {
                isLauncherActivity = true;
                break;
            }
        }

        // Determine whether to show a home button
        if (isLauncherActivity) {
            getDelegate().getSupportActionBar();
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getDelegate().getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
        pagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager());
        viewPager = (CustomViewPager) findViewById(R.id.bo);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPagingEnabled(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                //记录当前选中页面
                AlbumSettings.isAlbumPinningDisabled();
                setToolbarTitle(pageTitles[index]);
                // The menu is rebuilt because onPrepareOptionsMenu depends on which page fragment
                // is current.
                invalidateOptionsMenu();
                // The old page is paused before currentPage is overwritten; in the other order the
                // newly entered page would be paused instead.
                if (imageCollections[currentPage] != null) {
                    imageCollections[currentPage].onPagePause();
                }
                if (imageCollections[index] != null) {
                    imageCollections[index].onEnter();
                }

                currentPage = index;
                AlbumSettings.isAlbumPinningDisabled();
                if (currentPage == secondTab) {
                    //tab click event
                    Analytics.logEvent("album_allalbum_click");
                }
            }
        });

        // Guide type 0, the default, allows the tab guide here; type 1 instead lets
        // onCreateOptionsMenu post the clean-icon guide.
        final int showThirdAppGuideType = getThirdAppGuideType();
        tabLayout = (TabLayout) findViewById(R.id.b6q);
        tabLayout.setupWithViewPager(viewPager);
        if (!isFingerCropTarget()) {
            // The tab guide is skipped when the album is a finger-crop target, when it was opened
            // from finger crop, when another guide type is requested, or while CleanPhotoManager
            // wants its own guide shown.
            boolean fromInternal = false;
            if (getIntent().hasExtra("intent_extra_album_from_key")) {
                String from = getIntent().getStringExtra("intent_extra_album_from_key");
                if (from != null && from.equals("intent_extra_album_from_finger_crop")) {
                    fromInternal = true;
                }
            }
            if (!fromInternal && showThirdAppGuideType == 0 && !CleanPhotoManager.getInstance().shouldShowGuide()) {
                //第一次打开,显示相册Private Album指南
                tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed at once, so the guide logic runs on the first
                        // layout pass only.
                        tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The TabLayout's first child holds the tab views, and index 2 is the
                        // third tab. In mode 4 only two pages exist, so getChildAt returns null
                        // and no guide appears.
                        ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);
                        final View view = viewGroup.getChildAt(2);//最后一个tab节点
                        if (view != null && !CameraPreferences.isTitleGuideShown()) {
                            AlbumSettings.isAlbumPinningDisabled();
                            // Checking GuideState.isShowing stops this guide from stacking on top
                            // of another guide that is already open.
                            if (GuideState.isShowing) {
                                return;
                            }
                            CameraPreferences.setTitleGuideShown();
                            int width = view.getWidth();
                            int height = view.getHeight();
                            if (width <= 0 || height <= 0) {
                                return;
                            }
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            // left and top keep the tab's top-left corner for the highlight.
                            // location becomes the arrow anchor at the tab's bottom centre.
                            // Example: a tab at (720, 150) sized 360x96 gives the anchor (900,
                            // 246).
                            int left = location[0];
                            int top = location[1];
                            location[0] += width / 2;
                            location[1] += height;

                            // The tab is captured to a bitmap and tinted white, so showHighlight
                            // can draw the copy above the mask at the tab's own position.
                            AppCompatImageView imageView = new AppCompatImageView(PhotoAlbumActivity.this);
                            Bitmap bitmap = DisplayUtils2.captureView(view);
                            imageView.setImageBitmap(bitmap);
                            imageView.setColorFilter(Color.WHITE);

                            View inflate = LayoutInflater.from(PhotoAlbumActivity.this).inflate(R.layout.ol, null);
                            TextView textView = (TextView) inflate.findViewById(R.id.b8n);
                            textView.setText(R.string.b0w);

                            Button button = (Button) inflate.findViewById(R.id.ls);
                            button.setBackground(ButtonDrawables.createRoundRectDrawable(getResources().getColor(R.color.fu), getResources().getDimension(R.dimen.mq)));

                            TipBuilder tipBuilder = new TipBuilder(PhotoAlbumActivity.this).setContentView(inflate).setBackgroundColor(getResources().getColor(R.color.rt));
                            tipBuilder.anchorLocation = location;
                            TipBuilder tooltip = tipBuilder.setArrowDirection(1).setDismissOnTouchOutside(false).setShowArrow(true).setArrowSize(DisplayUtils2.dpToPx(30.0F), DisplayUtils2.dpToPx(8.0F)).setAnimationAlpha(0.0F, 1.0F)
                                    .setMaskColor(getResources().getColor(R.color.mp)).build();
                            // Set before showing; hideStaticGuide clears it when the button is
                            // tapped.
                            GuideState.isShowing = true;
                            tooltip.showHighlight(imageView, left, top, view.getWidth(), view.getHeight());

                            button.setOnClickListener(v -> hideStaticGuide(imageView, tooltip, v));
                        }
                    }
                });
            }
        }


        // Startup prompts run only when the album was not opened by an internal flow that sets the
        // from-key extra, such as onImport.
        if (!getIntent().hasExtra("intent_extra_album_from_key")) {
            // When both prompts have been shown equally often, the screen-locker prompt goes first
            // if its priority is at least the charging prompt's; otherwise the prompt shown fewer
            // times goes first. Example: counts 2 and 3 try the screen-locker prompt first, and if
            // it returns false the charging alert is tried.
            if (ScreenLockerPrompt.getShowCount() == AlertHelperB.getAlertShowCount()
                    ? ScreenLockerPrompt.getPriority() >= AlertHelperB.getPriority()
                    : ScreenLockerPrompt.getShowCount() <= AlertHelperB.getAlertShowCount()) {
                if (!ScreenLockerPrompt.showScreenLockerAlert(this)) {
                    AlertHelperB.showChargingAlert(this);
                }
            } else {
                if (!AlertHelperB.showChargingAlert(this)) {
                    ScreenLockerPrompt.showScreenLockerAlert(this);
                }
            }
            SetDefaultCameraUtils.showSetDefaultPromptIfNeeded();
        }

        // Registered here and removed in onDestroy, so scan results reach onScanned for the whole
        // lifetime of the activity.
        CleanPhotoManager.getInstance().listeners.add(this);
        EventTracker.logAppEvent("album_page_show");
        EventTracker.logAppEvent("camera_app_open");
    }

    /**
     * Button handler of the clean-icon guide: it hides the highlight copy, closes the tooltip and
     * frees GuideState, then opens the cleaner with the source got_it.
     */
    private void hideGotItGuide(AppCompatImageView imageView, TipBuilder tooltip, View v) {
        imageView.setVisibility(View.GONE);
        tooltip.dismiss();
        GuideState.isShowing = false;
        openCleanPhotos("got_it");
    }

    /**
     * Run by the 5-second timer. It does nothing once cleanGuideDialog is null, and it clears
     * GuideState even when an outside touch has already closed the dialog.
     */
    private void dismissCleanGuide() {
        if (cleanGuideDialog != null) {
            if (cleanGuideDialog.isShowing()) {
                cleanGuideDialog.dismiss();
            }
            GuideState.isShowing = false;
            cleanGuideDialog = null;
        }
    }

    /**
     * Tap on the tooltip content: clears the icon's new mark, closes and forgets the tooltip,
     * frees GuideState and opens the cleaner with the source clean_alert.
     */
    private void onCleanAlertDismissed(NewMarkImageView cleanPhotoIcon, View v) {
        cleanPhotoIcon.setShowNewMark(false);
        cleanGuideDialog.dismiss();
        cleanGuideDialog = null;
        GuideState.isShowing = false;
        openCleanPhotos("clean_alert");
    }

    /**
     * Every cleaner entry point clears the album-icon mark before starting PhotoManagerActivity;
     * request code 4 makes onActivityResult show the return interstitial.
     */
    private void openCleanPhotos(String from) {
        Analytics.logEvent("photo_cleaner_icon_click", "from", from);
        CleanPhotoManager.getInstance().setAlbumIconNewMark(false);
        Intent intent = new Intent(this, PhotoManagerActivity.class);
        startActivityForResult(intent, 4);
    }

    /**
     * The result array is not read. The method waits for the menu icon to be laid out, then
     * chooses between the clean tooltip and the new mark.
     */
    @Override
    public void onScanned(Long[] result) {
        // Only guide type 0 allows this. With no cleaner icon (menu not yet built, cleaner
        // disabled, or a mode whose menu has no icon) nothing happens.
        if (cleanPhotoIcon != null && getThirdAppGuideType() == 0) {
            cleanPhotoIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes with a zero-size icon keep the listener registered, so the
                    // check repeats until the icon has a size.
                    if (cleanPhotoIcon.getWidth() > 0 && cleanPhotoIcon.getHeight() > 0) {
                        cleanPhotoIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        CleanPhotoManager cleanPhotoManager = CleanPhotoManager.getInstance();

                        boolean showAlert = false;
                        boolean shouldClean = cleanPhotoManager.shouldClean();
                        if (shouldClean) {
                            long currentTimeMillis = System.currentTimeMillis();
                            // The tooltip may reappear only if its time was never stored, or if at
                            // least 172800000 ms (48 hours) have passed since showCleanGuideDialog
                            // stored it. Example: stored 50 hours ago, with shouldClean true and
                            // no pending guide, gives showAlert true.
                            boolean timeToNextShowAlertPassed =
                                    !cleanPhotoManager.prefs.contains("SHOW_CLEAN_PHOTO_CUSTOM_DIALOG_TIME_LONG") || currentTimeMillis - cleanPhotoManager.prefs.getLong("SHOW_CLEAN_PHOTO_CUSTOM_DIALOG_TIME_LONG", 0L) >= 172800000L;
                            //超过时间间隔和不显示引导
                            showAlert = timeToNextShowAlertPassed && !cleanPhotoManager.shouldShowGuide();
                        }
                        if (showAlert) {
                            cleanPhotoManager.setAlbumIconNewMark(true);
                        }
                        //显示clean dialog
                        if (showAlert) {
                            cleanPhotoIcon.setShowNewMark(true);
                            showCleanGuideDialog(cleanPhotoIcon);
                        } else if (cleanGuideDialog != null && cleanGuideDialog.isShowing()) {
                            // A tooltip that is already open keeps the mark on without a second
                            // tooltip being shown.
                            cleanPhotoIcon.setShowNewMark(true);
                        } else {
                            //显示图片右上角红点
                            if (cleanPhotoManager.prefs.getBoolean("pref_key_show_clean_photo_album_icon_new_mark_boolean", false)) {
                                // Otherwise the mark appears only if the stored album-icon flag is
                                // set; this branch never turns the mark off.
                                cleanPhotoIcon.setShowNewMark(true);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns to MainActivity, clearing the activities above an existing instance, and marks the
     * start as internal.
     */
    @Override
    public void onRefresh() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("intent_extra_camera_activity_from_internal", true);
        startActivity(intent);
    }

    /**
     * Three guards come first: a missing or hidden anchor, a tooltip that is already open, or
     * another guide holding GuideState.
     */
    private void showCleanGuideDialog(NewMarkImageView anchorView) {
        if (anchorView == null || anchorView.getVisibility() != View.VISIBLE) {
            return;
        }

        if (cleanGuideDialog != null && cleanGuideDialog.isShowing()) {
            return;
        }

        if (GuideState.isShowing) {
            return;
        }

        View inflate = LayoutInflater.from(this).inflate(R.layout.lq, null);
        TextView contentTv = (TextView) inflate.findViewById(R.id.j7);
        CleanPhotoManager cleanPhotoManager = CleanPhotoManager.getInstance();
        // The text is CleanPhotoManager's size description at the moment the tooltip is shown.
        contentTv.setText(cleanPhotoManager.getSizeDescription());

        TipBuilder tipBuilder = new TipBuilder(this).setContentView(inflate).setBackgroundColor(getResources().getColor(R.color.dv)).setAnchorView(anchorView).setDismissOnTouchOutside(true);
        tipBuilder.attachedToAnchor = true;
        cleanGuideDialog = tipBuilder.setShowArrow(true).setArrowSize(DisplayUtils2.dpToPx(36.0F), DisplayUtils2.dpToPx(14.0F)).setAnimationAlpha(0.0F, 1.0F)
                .setMaskColor(getResources().getColor(android.R.color.transparent)).show();

        GuideState.isShowing = true;
        // The show time is stored here, so onScanned waits 48 hours before the next automatic
        // tooltip.
        cleanPhotoManager.prefs.putLong("SHOW_CLEAN_PHOTO_CUSTOM_DIALOG_TIME_LONG", System.currentTimeMillis());

        // The dialog auto-closes after 5 seconds. dismissCleanGuide clears GuideState unless a tap
        // already closed the dialog and released it, in which case it has no further effect.
        handler.postDelayed(() -> dismissCleanGuide(), 5000);
        inflate.setOnClickListener(v -> onCleanAlertDismissed(anchorView, v));
    }

    /**
     * A missing extra yields 0, the default guide type.
     */
    private int getThirdAppGuideType() {
        return getIntent().getIntExtra("intent_extra_show_third_app_album_guide", 0);
    }

    /**
     * True only when the to-key extra equals the finger-crop value; a missing or different value
     * gives false.
     */
    public boolean isFingerCropTarget() {
        if (getIntent().hasExtra("intent_extra_album_to_key")) {
            String targetTo = getIntent().getStringExtra("intent_extra_album_to_key");
            if (targetTo != null && targetTo.equals("intent_extra_album_to_finger_crop")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the tab guide and frees GuideState so that other guides may show.
     */
    private static void hideStaticGuide(AppCompatImageView imageView, TipBuilder tooltip, View v) {
        imageView.setVisibility(View.GONE);
        tooltip.dismiss();
        GuideState.isShowing = false;
    }

    /**
     * Closing handler for showShareGuide. That guide never sets GuideState, so this handler leaves
     * it unchanged.
     */
    private static void hideStaticGuideNoListener(AppCompatImageView imageView, TipBuilder tooltip, View v) {
        imageView.setVisibility(View.GONE);
        tooltip.dismiss();
    }

    /**
     * Opens a second instance of this activity in mode 4 with the from-key set, which also
     * suppresses the startup prompts. The picked photos return under request code 2 and are
     * encrypted in onActivityResult.
     */
    @Override
    public void onImport() {
        Intent targetIntent = new Intent(this, PhotoAlbumActivity.class);
        targetIntent.putExtra("intent_extra_album_select_photo_to_private", true);
        targetIntent.putExtra("intent_extra_album_from_key", "intent_extra_album_from_select_to_private");
        startActivityForResult(targetIntent, 2);
    }

    /**
     * Album titles go through setToolbarTitle, so modes 1, 2 and 4 keep their fixed titles.
     */
    @Override
    public void onAlbumSelected(String albumTitle) {
        setToolbarTitle(albumTitle);
        AlbumSettings.isAlbumPinningDisabled();
    }

    /**
     * A null list is ignored and keeps the old selection. A size of 1 enters selection mode, 0
     * returns to normal mode, and larger sizes only retitle. Example: selecting three photos one
     * at a time enters selection mode at 1 and retitles at 2 and 3; clearing them all calls
     * enterNormalMode.
     */
    @Override
    public void notifySelected(List<?> photoSet) {
        if (photoSet == null) {
            AlbumSettings.isAlbumPinningDisabled();
            return;
        }
        selectedItems = photoSet;
        int size = selectedItems.size();
        if (size == 1) {
            enterSelectionMode(size);
        } else if (size == 0) {
            enterNormalMode();
        } else {
            updateEditTitle(size);
        }
    }

    /**
     * Valid only after the collage tray was inflated, because photoCountText is assigned nowhere
     * else.
     */
    public void updateCount() {
        photoCountText.setText("" + selectedPhotos.size());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.logEvent("primary_activities_open", "activityName", this.getClass().getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Each tray photo is passed to setOptions on every instantiated page before the
                // tray is cleared; clearing first would leave nothing to pass.
                for (MediaItem albumPhoto : selectedPhotos) {
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        if (imageCollections[i] != null) {
                            imageCollections[i].setOptions(albumPhoto);
                        }
                    }
                }
                selectedPhotos.clear();
                // photoAdapter holds this same list, so the notify makes the tray show it as
                // empty.
                photoAdapter.notifyDataSetChanged();
                updateCount();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // The list comes from the mode-4 instance's onPrivateAlbumAction; a missing or
                // empty list encrypts nothing.
                List<MediaItem> albumPhotos = (ArrayList<MediaItem>) data.getSerializableExtra("key_current_selected_photos");

                if (albumPhotos != null && !albumPhotos.isEmpty()) {
                    Analytics.logEvent("transfer_to_privateAlbum", "from", "private_album_entry");
                    PhotoLockUtils.encryptPhotos(this, albumPhotos, null);
                }
            }
        } else if (requestCode == 3) {
            // A success from PrivateAlbumPasswordActivity, in either init mode 1 or 4, finishes the move that
            // onPrivateAlbumAction started.
            if (resultCode == RESULT_OK) {
                Logger.debug("AlbumActivity set private album password success.");
                currentPageFragment().onHide();
            }
        } else if (requestCode == 4) {
            // This branch does not check the result code, so the return interstitial is requested
            // however the cleaner screen was closed.
            AdEventLogger.logChance("interstitial_junk_clean_return");
            AdAlertManager.showInterstitial("interstitial_junk_clean_return", "", "", (AdAlertManager.AdListener) null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu follows mode: 4 gets the select menu with a custom action view; 1 and 2 get a
        // menu only for a store item that is not a sticker group; 0 gets the selection menu; -1
        // and 3 get the default menu with the cleaner icon.
        if (mode == 4) {
            getMenuInflater().inflate(R.menu.d, menu);
            MenuItem selectedItem = menu.findItem(R.id.a9);

            selectedItem.setActionView(R.layout.ah);
            View menuView = selectedItem.getActionView();
            // A custom action view needs its own click listener; this one goes to the same
            // onPrivateAlbumAction as the menu item.
            menuView.setOnClickListener(view -> onSelectButtonClick(view));
            if (!CameraPreferences.isLockButtonGuideShown()) {
                // Posted so the action view has been laid out and has a size and screen position
                // when the guide measures it.
                menuView.post(() -> showShareGuide(menuView));
            }

        } else if (mode == 1 || mode == 2) {
            // Without the apply_store_item extra, no menu is inflated in modes 1 and 2.
            if (getIntent().hasExtra("apply_store_item")) {
                //not show menu in sticker apply mode
                if (getIntent().getParcelableExtra("apply_store_item") instanceof StickerGroup) {
                    Logger.debug("not show menu in sticker apply mode.");
                } else {
                    getMenuInflater().inflate(R.menu.c, menu);
                }
            }
        } else if (mode == 0) {
            getMenuInflater().inflate(R.menu.b, menu);
        } else {
            getMenuInflater().inflate(R.menu.a, menu);
            AlbumSettings.isAlbumPinningDisabled();
            CleanPhotoManager.getInstance();
            // With the cleaner disabled the item is removed, so cleanPhotoIcon stays null and
            // onScanned skips its work.
            if (!CleanPhotoManager.isEnabled()) {
                menu.removeItem(R.id.y);
            } else {
                Analytics.logEvent("photo_cleaner_icon_show");
                MenuItem cleanIcon = menu.findItem(R.id.y);
                cleanIcon.setActionView(R.layout.af);
                cleanPhotoIcon = (NewMarkImageView) cleanIcon.getActionView();

                cleanPhotoIcon.setOnClickListener(v -> onCleanIconClick(v));
                // Guide type 1 with a pending cleaner guide shows the icon guide; this is the
                // counterpart of the tab guide that onCreate shows for type 0.
                if (CleanPhotoManager.getInstance().shouldShowGuide() && getThirdAppGuideType() == 1) {
                    AlbumSettings.isAlbumPinningDisabled();
                    cleanPhotoIcon.post(() -> showCleanIconGuide());
                }
            }
        }
        return true;
    }

    private void onSelectButtonClick(View view) {
        onPrivateAlbumAction();
    }

    private void onCleanIconClick(View v) {
        cleanPhotoIcon.setShowNewMark(false);
        openCleanPhotos("icon");
    }

    /**
     * Does nothing while another guide holds GuideState. The first-entry guide flag is stored as
     * soon as the guide is attempted. The geometry follows the tab guide: the highlight sits at
     * the icon's top-left corner and the arrow at its bottom centre.
     */
    private void showCleanIconGuide() {
        View anchor = cleanPhotoIcon;
        if (!GuideState.isShowing) {
            CleanPhotoManager cleanPhotoManager = CleanPhotoManager.getInstance();
            cleanPhotoManager.prefs.putBoolean("SHOW_CLEAN_PHOTO_AUTO_FIRST_ENTRY_GUIDE_BOOLEAN", true);
            int width = anchor.getWidth();
            int height = anchor.getHeight();
            if (width <= 0 || height <= 0) {
                return;
            }

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            location[0] += width / 2;
            location[1] += height;

            AppCompatImageView imageView = new AppCompatImageView(this);
            Bitmap bitmap = DisplayUtils2.captureView(anchor);
            imageView.setImageBitmap(bitmap);
            imageView.setColorFilter(Color.WHITE);

            View inflate = LayoutInflater.from(this).inflate(R.layout.ol, null);
            TextView textView = (TextView) inflate.findViewById(R.id.b8n);
            textView.setText(R.string.bd);

            Button button = (Button) inflate.findViewById(R.id.ls);
            button.setBackground(ButtonDrawables.createRoundRectDrawable(getResources().getColor(R.color.fu), getResources().getDimension(R.dimen.mq)));

            TipBuilder tipBuilder = new TipBuilder(this).setContentView(inflate).setBackgroundColor(getResources().getColor(R.color.rt));
            tipBuilder.anchorLocation = location;
            TipBuilder tooltip = tipBuilder.setArrowDirection(1).setDismissOnTouchOutside(false).setShowArrow(true).setArrowSize(DisplayUtils2.dpToPx(30.0F), DisplayUtils2.dpToPx(8.0F)).setAnimationAlpha(0.0F, 1.0F)
                    .setMaskColor(getResources().getColor(R.color.mp)).build();
            GuideState.isShowing = true;
            tooltip.showHighlight(imageView, left, top, anchor.getWidth(), anchor.getHeight());

            button.setOnClickListener(v -> hideGotItGuide(imageView, tooltip, v));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mode == 0) {
            // While the album list is shown inside the current page, the share item and both move
            // items are hidden. Otherwise share is shown and only the move item that fits the page
            // stays: move-to-my-album on the private page, move-to-private elsewhere.
            if (currentPageFragment().isAlbumPickerShown()) {
                menu.findItem(R.id.ai).setVisible(false);

                menu.findItem(R.id.a9).setVisible(false);
                menu.findItem(R.id.al).setVisible(false);
            } else {
                menu.findItem(R.id.ai).setVisible(true);

                if (currentPageFragment() instanceof PrivateAlbumFragment) {
                    menu.findItem(R.id.a9).setVisible(false);
                } else {
                    menu.findItem(R.id.al).setVisible(false);
                }
            }
        } else if (mode == 4) {
            menu.findItem(R.id.a9).setVisible(true);

            // With nothing selected, the move button is disabled and its icon tinted gray; any
            // selection re-enables it and clears the tint.
            if (selectedItems == null || selectedItems.size() == 0) {
                menu.findItem(R.id.a9).setEnabled(false);
                ((ImageView) menu.findItem(R.id.a9).getActionView().findViewById(R.id.ao)).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            } else {
                menu.findItem(R.id.a9).setEnabled(true);
                ((ImageView) menu.findItem(R.id.a9).getActionView().findViewById(R.id.ao)).clearColorFilter();
            }
        }
        if (!menuPrepared) {
            CleanPhotoManager.getInstance().scanMedia(null);
            menuPrepared = true;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.w) {
            // Camera button: it reuses an existing MainActivity below this one and forwards any
            // store item from the launching intent.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("intent_extra_camera_activity_from_internal", true);
            if (getIntent().hasExtra("apply_store_item")) {
                intent.putExtra("apply_store_item", (Parcelable) getIntent().getParcelableExtra("apply_store_item"));
            }
            startActivity(intent);
            Analytics.logEvent("album_button_camera_clicked");
        } else if (id == R.id.ag) {
            // The select button asks the current page to update its views, then opens selection
            // mode with a count of 0.
            currentPageFragment().updateVisibility();
            enterSelectionMode(0);
            Analytics.logEvent("album_button_select_clicked");
        } else if (id == R.id.ai) {
            // Taps within 1500 ms of the last accepted tap are ignored without logging. Example:
            // taps at 10000 ms and 10800 ms share once, and a third tap at 11600 ms is accepted
            // because 1600 ms have passed.
            if ((SystemClock.elapsedRealtime() - lastShareTime) > 1500) {
                lastShareTime = SystemClock.elapsedRealtime();
                Analytics.logEvent("album_button_share_clicked");
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    ArrayList<Uri> urls = getSelectedPhotoUris();
                    ShareUtils.sharePhotos(this, urls);
                } else {
                    Toast toast = Toast.makeText(this, getResources().getString(R.string.bp), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        } else if (id == R.id.a9) {
            onPrivateAlbumAction();
        } else if (id == R.id.al) {
            if (selectedItems != null && !selectedItems.isEmpty()) {
                Analytics.logEvent("PrivateAlbum_MoveToMyAlbum_clicked");
                currentPageFragment().onExit();
            } else {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.bp), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else if (id == R.id.a1) {
            Analytics.logEvent("album_button_delete_clicked");
            if (selectedItems != null && !selectedItems.isEmpty()) {
                if (deleteConfirmDialog != null && deleteConfirmDialog.isShowing()) {
                    deleteConfirmDialog.dismiss();
                }

                String title;

                String message;
                // Single and multiple selections use different title and message strings.
                if (selectedItems.size() == 1) {
                    title = getResources().getString(R.string.tz);
                    message = getResources().getString(R.string.ty);
                } else {
                    title = getResources().getString(R.string.u1);
                    message = getResources().getString(R.string.u0);
                }

                deleteConfirmDialog = new AlertDialog.Builder(this).setTitle(title)
                        .setMessage(message).setPositiveButton(getResources().getString(R.string.tx), (dialog, which) -> confirmDeletePhotos(dialog, which))
                        .setNegativeButton(getResources().getString(R.string.tw), (dialog, which) -> onDialogCancel(dialog, which)).create();
                // Outside taps do not cancel the dialog, so only its two buttons close it.
                deleteConfirmDialog.setCanceledOnTouchOutside(false);
                deleteConfirmDialog.show();
            } else {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.ba), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The page fragment gets the first chance; when it consumes the press, nothing else
        // happens.
        if (currentPageFragment().onBackPressed()) {
            return;
        }
        // On any page but the first, back returns to page 0 instead of leaving the screen.
        if (currentPage != 0) {
            viewPager.setCurrentItem(0);
        } else {
            //点击返回按钮拦截首页
            boolean shortcutEntry = getIntent().hasExtra("intent_extra_album_from_key") && TextUtils.equals(getIntent().getStringExtra("intent_extra_album_from_key"), "intent_extra_album_from_shortcut");
            // Only shortcut launches read the string variation: "1" opens MainActivity's home in a
            // new task before finishing, "2" just finishes, and any other value falls through to
            // the normal exit.
            if (shortcutEntry) {
                int createShortcut = 0;
                String createShortcutVar = AutopilotFacade.getStringVariation("topic-6wwx1e7ao", "create_shortcut", "0");
                if (TextUtils.equals(createShortcutVar, "1")) {
                    createShortcut = 1;
                } else if (TextUtils.equals(AutopilotFacade.getStringVariation("topic-6wwx1e7ao", "create_shortcut", "0"), "2")) {
                    createShortcut = 2;
                }
                if (createShortcut == 1) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("intent_extra_show_home", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else if (createShortcut == 2) {
                    finish();
                    return;
                }
            }
            if (isTaskRoot()) {
                Analytics.logEvent("quit_app", "quit_way", "back");
            }
            // RESULT_CANCELED tells a caller that is waiting on a pick that nothing was chosen.
            setResult(RESULT_CANCELED);
            finish();
            super.onBackPressed();
        }
    }

    private void onPrivateAlbumAction() {
        if (selectedItems == null || selectedItems.isEmpty()) {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.bp), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // In mode 4 this activity was started by onImport, request 2. The chosen photos
        // go back under key_current_selected_photos, which the caller reads in onActivityResult.
        if (mode == 4) {
            List<MediaItem> currentSelectedPhotos = new ArrayList<>();
            for (Object mediaFile : selectedItems) {
                if (mediaFile instanceof MediaItem) {
                    currentSelectedPhotos.add((MediaItem) mediaFile);
                }
            }
            Intent intent = new Intent();
            intent.putExtra("key_current_selected_photos", (Serializable) currentSelectedPhotos);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Outside mode 4 the path depends on the lock state. With a password and a changed
            // media database, onHide is called on the current page at once. With a password only,
            // PrivateAlbumPasswordActivity opens in init mode 4. With no password, the lock dialog
            // starts the account setup.
            Analytics.logEvent("Album_MoveToPrivateAlbum_clicked");
            if (PhotoLockUtils.hasLockPassword() && MediaDbHelper.getInstance().changed) {
                currentPageFragment().onHide();
            } else if (PhotoLockUtils.hasLockPassword()) {
                Intent passwordIntent = new Intent(this, PrivateAlbumPasswordActivity.class);
                passwordIntent.putExtra("EXTRA_INIT_MODE", 4);
                startActivityForResult(passwordIntent, 3);
            } else {
                // The account chain ends in openPrivateAlbumEntry, and a RESULT_OK for its request
                // code 3 calls onHide.
                PhotoLockUtils.showLockDialog(this, view -> loginAndMove(view));
            }
        }
    }

    private void loginAndMove(View view) {
        PhotoLockUtils.showAccountPicker(this, accountName -> onAccountSelected(accountName));
    }

    /**
     * Choosing the entry that matches the add-account string starts account creation through
     * AccountManager. Any other name is saved as the mailbox account and the password screen opens
     * directly.
     */
    private void onAccountSelected(String accountName) {
        if (TextUtils.equals(accountName, getResources().getString(R.string.a_l))) {
            PhotoLockUtils.addGoogleAccount(AccountManager.get(this), this, googleAccountString -> onGoogleLoginResult(googleAccountString));
        } else {
            PhotoLockUtils.saveMailboxAccount(accountName);
            openPrivateAlbumEntry();
        }
    }

    private void onGoogleLoginResult(String googleAccountString) {
        // An empty name means the account step was cancelled, and the move stops there.
        if (TextUtils.isEmpty(googleAccountString)) {
            Logger.warn("AlbumActivity loginGoogleAccount canceled.");
        } else {
            openPrivateAlbumEntry();
        }
    }

    /**
     * Used after the account step when no password exists yet; request code 3 returns to
     * onActivityResult.
     */
    private void openPrivateAlbumEntry() {
        Intent okIntent = new Intent(this, PrivateAlbumPasswordActivity.class);
        okIntent.putExtra("EXTRA_INIT_MODE", 1);
        startActivityForResult(okIntent, 3);
    }

    private void confirmDeletePhotos(DialogInterface dialog, int which) {
        deleteConfirmDialog.dismiss();
        // The deleting flag ignores confirmations while a DeleteTask runs. The progress dialog is
        // built once as non-cancelable and shown only while the activity is not finishing, and any
        // failure from show is caught and printed.
        if (!deleting) {
            AdEventLogger.logChance("interstitial_album_page_delete_photo");
            AdAlertManager.showInterstitial("interstitial_album_page_delete_photo", getString(R.string.w_), getString(R.string.xq), (AdAlertManager.AdListener) null);
            deleting = true;
            if (progressDialog == null) {
                android.app.ProgressDialog deletingDialog = new android.app.ProgressDialog(this);
                deletingDialog.setMessage("Deleting...");
                deletingDialog.setCancelable(false);
                progressDialog = deletingDialog;
            }
            if (!progressDialog.isShowing() && !isFinishing()) {
                try {
                    progressDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The task runs on the thread pool executor; doInBackground does not read the
            // empty-string parameter.
            new DeleteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Entries that are not MediaItem are skipped, and a null selection gives an empty list; each
     * file path becomes a Uri through FileUriHelper.
     */
    private ArrayList<Uri> getSelectedPhotoUris() {
        ArrayList<Uri> urls = new ArrayList<>();
        if (selectedItems != null) {
            for (Object itemToUpload : selectedItems) {
                if (itemToUpload instanceof MediaItem) {
                    MediaItem albumPhoto = (MediaItem) itemToUpload;
                    Uri uri = FileUriHelper.fromPath(albumPhoto.data.path);
                    urls.add(uri);
                }
            }
        }
        return urls;
    }

    /**
     * Returns null until the pager has instantiated the current page.
     */
    private BasePickerFragment currentPageFragment() {
        return imageCollections[currentPage];
    }

    @Override
    public void onPause() {
        // adHandle exists only when the entry interstitial was requested in onCreate.
        if (adHandle != null) {
            adHandle.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters the scan listener added in onCreate, then empties the image caches,
        // including ImageLoader2's disk cache.
        CleanPhotoManager.getInstance().listeners.remove(this);
        ImageLoader.getInstance().memoryCache.evictAll();
        ImageLoader2 imageLoader2 = ImageLoader2.getInstance();
        imageLoader2.clearMemoryCache();
        imageLoader2.config.diskCache.clear();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // An open clean tooltip is closed and GuideState freed, so later screens may show guides.
        if (cleanGuideDialog != null && cleanGuideDialog.isShowing()) {
            cleanGuideDialog.dismiss();
            GuideState.isShowing = false;
        }
        AlbumSettings.isAlbumPinningDisabled();
        super.onDestroy();
    }

    /**
     * The select_photo_for_ins extra fixes the title in every mode. Otherwise modes 1, 2 and 4 use
     * their own strings and ignore the argument, while other modes show it. Example:
     * onAlbumSelected with an album name shows that name in mode 3 and the pick-one title in mode
     * 1.
     */
    private void setToolbarTitle(String title) {
        if (getIntent().getBooleanExtra("select_photo_for_ins", false)) {
            toolbar.setTitle("Select A Photo");
            return;
        }
        Logger.debug("setToolbarTitle currentM: " + mode);
        if (mode == 1) {
            title = getResources().getString(R.string.bt);
        } else if (mode == 2) {
            title = getResources().getString(R.string.bu);
        } else if (mode == 4) {
            title = getResources().getString(R.string.ak_);
        }
        toolbar.setTitle(title);
    }

    /**
     * Mode 4 stays 4, so its two-page adapter and select menu remain; other modes become 0. The
     * close icon and the count title replace the usual ones, and the menu is rebuilt for
     * selection.
     */
    private void enterSelectionMode(int selected) {
        if (mode != 4) {
            mode = 0;
        }
        toolbar.setNavigationIcon(R.drawable.ic_clear_black_24dp);
        updateEditTitle(selected);
        invalidateOptionsMenu();
    }

    /**
     * The title is the count followed by a fixed suffix string, so three selected photos show 3
     * and then that suffix.
     */
    private void updateEditTitle(int selected) {
        Logger.debug("updateEditState currentM: " + mode);
        toolbar.setTitle(selected + " " + getResources().getString(R.string.asn));
    }

    /**
     * Mode 4 stays 4, and every other mode becomes 3 rather than the launch mode. Example: a
     * collage launch that selects and then clears photos ends in mode 3 and gets the default menu.
     * The title comes from becomeHidden on the current page, passed through setToolbarTitle.
     */
    private void enterNormalMode() {
        if (mode != 4) {
            mode = 3;
        }
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        AlbumSettings.isAlbumPinningDisabled();
        setToolbarTitle(currentPageFragment().becomeHidden());
        invalidateOptionsMenu();
        Analytics.logEvent("album_button_cancel_clicked");
    }

    /**
     * A diff of 0 stops the pager from intercepting touches; any other value lets paging resume.
     */
    @Override
    public void onProgress(int diff) {
        if (diff == 0) {
            viewPager.requestDisallowInterceptTouchEvent(true);
        } else {
            viewPager.requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Marks the lock-button guide as shown first, so it appears only once. The arrow anchor sits
     * 20 dp below the button's bottom centre. Example: a button at (960, 60) sized 144x144, with
     * dpToPx(20) returning 60, gives the anchor (1032, 264). This guide does not change
     * GuideState.
     */
    private void showShareGuide(View anchor) {
        CameraPreferences.setLockButtonGuideShown();
        int width = anchor.getWidth();
        int height = anchor.getHeight();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        location[0] += width / 2;
        location[1] += height + DisplayUtils2.dpToPx(20.0F);

        AppCompatImageView imageView = new AppCompatImageView(this);
        Bitmap bitmap = DisplayUtils2.captureView(anchor);
        imageView.setImageBitmap(bitmap);
        imageView.setColorFilter(Color.WHITE);

        View inflate = LayoutInflater.from(this).inflate(R.layout.ol, null);
        TextView textView = (TextView) inflate.findViewById(R.id.b8n);
        textView.setText(R.string.b0u);

        Button button = (Button) inflate.findViewById(R.id.ls);
        button.setBackground(ButtonDrawables.createRoundRectDrawable(getResources().getColor(R.color.fu), getResources().getDimension(R.dimen.mq)));

        TipBuilder tipBuilder = new TipBuilder(this).setContentView(inflate).setBackgroundColor(getResources().getColor(R.color.rt));
        tipBuilder.anchorLocation = location;
        TipBuilder tooltip = tipBuilder.setArrowDirection(1).setDismissOnTouchOutside(false).setShowArrow(true).setArrowSize(DisplayUtils2.dpToPx(30.0F), DisplayUtils2.dpToPx(8.0F)).setAnimationAlpha(0.0F, 1.0F)
                .setMaskColor(getResources().getColor(R.color.mp)).build();
        tooltip.showHighlight(imageView, left, top, anchor.getWidth(), anchor.getHeight());

        button.setOnClickListener(v -> hideStaticGuideNoListener(imageView, tooltip, v));
    }

    /**
     * Runs the current page's onShow off the main thread. Then, on the main thread, it closes the
     * progress dialog, returns to normal mode, calls becomeVisible, clears deleting and shows a
     * toast. When the activity is finishing, onPostExecute skips all of these steps.
     */
    public final class DeleteTask extends AsyncTask {
        protected DeleteTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            if (!isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                enterNormalMode();
                currentPageFragment().becomeVisible();
                deleting = false;
                Toast toast = Toast.makeText(PhotoAlbumActivity.this, getResources().getString(R.string.bb), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            currentPageFragment().onShow();
            return null;
        }
    }

    /**
     * Builds the page fragments with the mode flags in force when each page is created, and
     * records every instantiated page in imageCollections.
     */
    public final class AlbumPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        AlbumPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Recording here rather than in getItem also covers fragments that the FragmentManager
            // restores, because FragmentPagerAdapter then returns the existing fragment without
            // calling getItem.
            BasePickerFragment collection = (BasePickerFragment) super.instantiateItem(container, position);
            imageCollections[position] = collection;
            return collection;
        }

        @Override
        public Fragment getItem(int position) {
            // The three flags are read from mode when a page is created, so later switches between
            // 0 and 3 do not reach pages that already exist.
            Bundle bundle = new Bundle();
            bundle.putBoolean("isSelectOnePhotoMode", mode == 1);
            bundle.putBoolean("isCollagePhotosMode", mode == 2);
            bundle.putBoolean("key_is_in_select_photos_mode", mode == 4);
            switch (position) {
                case 0:
                    AlbumSettings.isAlbumPinningDisabled();
                    MyAlbumFragment myAlbumFragment = new MyAlbumFragment();
                    bundle.putStringArrayList("urls", photoUrls);
                    myAlbumFragment.setArguments(bundle);
                    return myAlbumFragment;
                case 1:
                    AlbumPickerFragment albumFragment = new AlbumPickerFragment();
                    // Only the album list page receives the guide type.
                    bundle.putInt("intent_extra_show_third_app_album_guide", getIntent().getIntExtra("intent_extra_show_third_app_album_guide", 0));
                    albumFragment.setArguments(bundle);
                    return albumFragment;
                case 2:
                    PrivateAlbumFragment privateAlbumFragment = new PrivateAlbumFragment();
                    privateAlbumFragment.setArguments(bundle);
                    return privateAlbumFragment;
                default:
                    return null;
            }

        }

        @Override
        public int getCount() {
            // Mode 4 drops position 2, so no private album page exists while photos are being
            // picked for it.
            return mode == 4 ? 2 : 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    AlbumSettings.isAlbumPinningDisabled();
                    return getResources().getString(R.string.br);
                case 1:
                    AlbumSettings.isAlbumPinningDisabled();
                    return getResources().getString(R.string.bq);
                case 2:
                    AlbumSettings.isAlbumPinningDisabled();
                    return getResources().getString(R.string.bs);
                default:
                    return null;
            }
        }
    }

    /**
     * Shows the collage tray. items is the activity's selectedPhotos list, so the adapter and the
     * activity share one list.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter<PhotoAlbumActivity.PhotoViewHolder> {
        private List<MediaItem> items;

        public PhotoAdapter(List<MediaItem> photoList) {
            items = photoList;
        }

        @Override
        public PhotoAlbumActivity.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View photoView = layoutInflater.inflate(R.layout.t6, parent, false);
            PhotoAlbumActivity.PhotoViewHolder viewHolder = new PhotoAlbumActivity.PhotoViewHolder(photoView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(PhotoAlbumActivity.PhotoViewHolder holder, int position) {
            AlbumManager.MediaItem data = items.get(position).data;
            String thumbKey = data.getPath();
            // Encrypted photos are decoded through PhotoLockUtils.LoadBitmapTask at half the
            // gallery thumb size; videos and unencrypted photos go through ImageLoader at 300x300.
            ImageSize targetSize = new ImageSize(GalleryAdapter.thumbSize / 2, GalleryAdapter.thumbSize / 2, data.orientation);
            if (data.isEncrypted && !data.isVideo) {
                new PhotoLockUtils.LoadBitmapTask(thumbKey, holder.thumbnail, targetSize).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ImageLoader.getInstance().displayImage(holder.thumbnail, thumbKey, data.isVideo, data.orientation, 300, 300);
            }
            // A new listener is set on each bind; it reads the position at click time, so it stays
            // correct after earlier items are removed.
            holder.clickView.setOnClickListener(view -> onItemClick(holder, view));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items != null ? items.size() : 0;
        }

        /**
         * getAdapterPosition returns -1 while the item is being removed or laid out, so such
         * clicks are dropped. Otherwise the photo leaves the tray and every instantiated page
         * receives it through setOptions; then the removal is notified and the count updated.
         */
        private void onItemClick(PhotoViewHolder holder, View v) {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition >= 0) {
                MediaItem item = selectedPhotos.get(adapterPosition);

                selectedPhotos.remove(item);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    if (imageCollections[i] != null) {
                        imageCollections[i].setOptions(item);
                    }
                }
                photoAdapter.notifyItemRemoved(adapterPosition);
                updateCount();
            }
        }
    }

    /**
     * Holds the thumbnail and the separate click target that onItemClick listens on.
     */
    static final class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView clickView;

        public ImageView thumbnail;

        public PhotoViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.b0z);
            clickView = (ImageView) v.findViewById(R.id.b10);
        }
    }
}
