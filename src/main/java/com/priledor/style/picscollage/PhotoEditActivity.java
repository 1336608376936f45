/*
 * Hosts the photo editor: it loads one bitmap, wraps it in an EditStateHolder whose renderer feeds
 * the zoomable GPU image view, and lets a stack of tool controllers work on it. The bitmap comes
 * from the static pendingBitmap handoff, from an encrypted album entry decoded by PhotoLockUtils,
 * or from a file path resolved from the intent. The two background paths end by attaching whatever
 * controller is already on the stack. Menu taps replace the whole stack, openController pushes a
 * tool above the current one, and closeController pops back, falling back to the configured
 * default menu when the stack runs empty. The top controller receives compare touches, undo and
 * redo, back-press locking and activity results, and controllers share data through putState and
 * getState. Save and exit close the activity when they go through, while share writes the rendered
 * result to a cache file and offers it to other apps.
 */
package com.priledor.style.picscollage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantavel.colorcam.widget.ZoomGPUImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Photo edit page.
 */
public class PhotoEditActivity extends ImmersiveActivity
        implements ControllerBase.ControllerCreator, ControllerBase.ControllerStateStorage, ControllerBase.EditViewHandler, EditMenuBar.MenuListener {

    /**
     * Built lazily by showProgress on its first call and then reused for every later progress
     * display; onDestroy dismisses it if it is still showing.
     */
    private Dialog progressDialog;
    /**
     * Guards showBottomBar and hideBottomBar so a repeated call does not restart the slide
     * animation. It starts false, so a showBottomBar before any hide returns at once.
     */
    private boolean bottomPanelHidden;
    /**
     * Mirrors the menu bar's state for showToolbar and hideToolbar. onCreate sets it true together
     * with making the bar invisible, so the first showToolbar call is the one that reveals the
     * bar.
     */
    private boolean menuHidden;
    private View bottomPanel;
    private View shareButton;
    private FrameLayout controlContainer;
    private FrameLayout secondaryContainer;
    private FrameLayout overlayContainer;
    private View loadingView;
    private EditMenuBar menuBar;
    private ZoomGPUImageView imageView;
    private EditStateHolder editor;
    private Button actionButton;
    private ImageView undoButton;
    private ImageView redoButton;
    /**
     * onCreate overwrites both flags from intent extras before anything reads them.
     */
    private boolean shouldShowAdAfterExit = false;
    private boolean shouldEnterSavePage = false;
    /**
     * Backing map for putState and getState. Values stored here outlive popping, clearing and
     * replacing controllers, since nothing in this activity removes entries.
     */
    private Map<String, Object> extrasMap = new HashMap<>();
    /**
     * The top element is the active controller: it gets the attached views, undo and redo, compare
     * touches, back-press locking and activity results. handleIntent makes the stack non-empty on
     * creation, and only save and exit clear it without pushing a replacement.
     */
    private final Stack<ControllerBase> controllerStack = new Stack<>();

    /**
     * Static handoff from the launching screen. onCreate consumes it and sets it back to null, so
     * a later launch of this activity loads from its intent instead of reusing the same bitmap.
     */
    public static Bitmap pendingBitmap;
    /**
     * Holds the most recent BeautyStickerPanel built by createController; onActivityResult reads
     * its adapter's dialog when request code 2 returns. It is not reset when that panel leaves the
     * stack.
     */
    private BeautyStickerPanel mainController;
    /**
     * Set in every onResume and read in the following onPause, so each logged length covers one
     * visible stretch.
     */
    private long startTime;

    /**
     * Held in a field so onDestroy can unregister the same listener instance that onCreate
     * registered.
     */
    private final Receiver notificationListener = (action, obj) -> onNotification(action, obj);

    /**
     * Only the new-mark click notification refreshes the menu dots; other actions are ignored.
     */
    private void onNotification(String action, Object obj) {
        if ("notification_new_mark_clicked".equals(action)) {
            refreshMenuItems();
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        // requestWindowFeature has to run before any content is set on the window, which is why it
        // precedes super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedState);
        uiReady = true;

        // Removes every fragment the manager already holds, such as ones recreated from
        // savedState, so none of them shows over the freshly inflated layout.
        // commitAllowingStateLoss lets each removal go through without the state-loss check.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sh);

        bottomPanel = findViewById(R.id.ap);
        findViewById(R.id.x).setOnClickListener(v -> onExitClick(v));
        shareButton = findViewById(R.id.ai);
        shareButton.setOnClickListener(v -> onShareClick(v));
        View saveButton = findViewById(R.id.af);
        // The save button is passed into the handler so the save error path can enable it again
        // after the click disabled it.
        saveButton.setOnClickListener(v -> onSaveClick(saveButton, v));

        overlayContainer = (FrameLayout) findViewById(R.id.a0f);
        secondaryContainer = (FrameLayout) findViewById(R.id.a65);
        controlContainer = (FrameLayout) findViewById(R.id.k_);
        loadingView = findViewById(R.id.zb);
        imageView = (ZoomGPUImageView) findViewById(R.id.a64);
        imageView.setBackgroundColor(getResources().getColor(R.color.mv));
        actionButton = (Button) findViewById(R.id.sm);
        actionButton.setEnabled(true);
        actionButton.setBackgroundResource(R.drawable.a0y);
        // The listener returns true for every event, so it keeps receiving the move, up and cancel
        // events that end a press.
        actionButton.setOnTouchListener((v, event) -> onActionTouch(v, event));

        undoButton = (ImageView) findViewById(R.id.bc5);
        // Undo and redo stay disabled until the active controller turns them on through
        // setUndoEnabled and setRedoEnabled.
        undoButton.setEnabled(false);
        undoButton.setOnClickListener(v -> onUndoClick(v));
        redoButton = (ImageView) findViewById(R.id.aw2);
        redoButton.setEnabled(false);
        redoButton.setOnClickListener(v -> onRedoClick(v));

        // The menu bar reports taps to onMenuSelected. It starts invisible with menuHidden true,
        // so it only appears once a controller calls showToolbar.
        menuBar = new EditMenuBar(this);
        refreshMenuItems();
        menuHidden = true;
        menuBar.setVisibility(View.INVISIBLE);
        controlContainer.addView(menuBar);

        // A missing extra counts as true for both flags.
        shouldShowAdAfterExit = getIntent().getBooleanExtra("EXTRA_SHOULD_SHOW_AD_AFTER_EXIT", true);
        shouldEnterSavePage = getIntent().getBooleanExtra("EXTRA_SHOULD_ENTER_SAVE_PAGE_FOR_SAVE", true);

        // Three sources are tried in order: the static pendingBitmap, an encrypted album entry,
        // then a plain file. Only the first builds the editor synchronously; the other two build
        // it in a callback, after handleIntent below has already pushed the first controller
        // without attaching it.
        if (pendingBitmap != null) {
            // Use the pending bitmap as input.
            editor = new EditStateHolder(this, pendingBitmap);
            imageView.setRendererSource(editor.renderer);
            pendingBitmap = null;
        } else {
            // Load bitmap.
            Uri uri = getIntent().getData();
            // The entry comes from an album lookup when the intent carries a uri, otherwise from a
            // serialized extra; either way it can stay null.
            AlbumManager.MediaItem entry = null;
            if (uri != null) {
                entry = AlbumManager.getInstance().queryPhotoByUri(uri);
            } else {
                entry = (AlbumManager.MediaItem) getIntent().getSerializableExtra("intent_extra_photo_entry");
            }

            // Videos and entries with the ".gif" extension are refused. The return skips
            // handleIntent and the rest of onCreate, so the controller stack stays empty.
            if (entry != null && (entry.isVideo || TextUtils.equals(".gif", entry.extension))) {
                // Can not edit GIF or video.
                Toast toast = Toast.makeText(this, R.string.wp, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
                return;
            }

            // Encrypted entries are decoded at the screen size, for example 1080 by 2340 pixels on
            // such a display, and the result goes to showBitmap.
            if (entry != null && entry.isEncrypted) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                ImageSize imageSize = new ImageSize(metrics.widthPixels, metrics.heightPixels);
                PhotoLockUtils.LoadBitmapTask task = new PhotoLockUtils.LoadBitmapTask(
                        entry.getPath(), null, imageSize, new PhotoLockUtils.LoadFinishListener() {
                    @Override
                    public void onLoadFinish(Bitmap bitmap) {
                        showBitmap(bitmap);
                    }
                });
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // The entry's path wins over the intent uri, and the uri's path is used only if
                // that file exists. When neither yields a file no load starts, editor stays null
                // and the controls that check it do nothing.
                Uri imageUri = null;
                if (entry != null && entry.getPath() != null) {
                    imageUri = Uri.fromFile(new File(entry.getPath()));
                } else if (uri != null) {
                    String path = uri.getPath();
                    if (path != null && new File(path).exists()) {
                        imageUri = Uri.fromFile(new File(path));
                    }
                }

                if (imageUri != null) {
                    BitmapLoadTask load = new BitmapLoadTask(
                            new BitmapLoadTask.LoadCallback() {
                        @Override
                        public void onLoadSucceeded(BitmapLoadTask.LoadResult result) {
                            // The activity may be gone by the time loading ends; a null bitmap is
                            // dropped here without the toast that showBitmap shows.
                            if (isDestroyed() || result.bitmap == null) {
                                return;
                            }
                            editor = new EditStateHolder(PhotoEditActivity.this, result.bitmap);
                            imageView.setRendererSource(editor.renderer);
                            // handleIntent pushed a controller while editor was still null, so
                            // pushController skipped attaching it. It is attached and entered now
                            // with animation type 0, which means no slide.
                            if (!controllerStack.empty()) {
                                attachView(controllerStack.peek(), 0);
                                controllerStack.peek().onEnter(0);
                            }
                        }

                        @Override
                        public void onLoadFailed() {
                            // A failed load only shows a toast; the activity stays open with
                            // editor null.
                            Toast.makeText(PhotoEditActivity.this, R.string.a9j, Toast.LENGTH_LONG).show();
                        }
                    },
                            imageUri);
                    load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            // Logged whether or not a load started, so an entry without a path is recorded even
            // when the intent uri supplied the file.
            if (entry != null && entry.getPath() == null) {
                DebugLog.logError(new RuntimeException("LoadPhotoFailed: "
                        + "displayName=" + entry.displayName
                        + " title:" + entry.title
                        + " dateTaken:" + entry.dateTaken
                        + " isPrivate:" + entry.isEncrypted));
            }
        }

        // Only the pendingBitmap path has an editor at this point; in that case handleIntent
        // attaches the first controller at once, otherwise the load callbacks attach it later.
        EventBus.register("notification_new_mark_clicked", notificationListener);
        handleIntent(getIntent());
        AdAlertManager.preload("interstitial_edit_exit");
        // Edit page statistics.
        EventTracker.logAppEvent("edit_page_show");
        EventTracker.logAppEvent("camera_app_open");

        ConfigManager2.getInstance().preload("FilterDownloadExpress", 1);
        ConfigManager2.getInstance().preload("Defuse", 2);
        ConfigManager2.getInstance().preload("AppHalfScreenAdExpress", 1);
    }

    /**
     * Same attach-and-enter step as the file load callback, used for encrypted entries. A null
     * bitmap shows the load-failure toast, and that check comes before the isDestroyed check.
     */
    private void showBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(PhotoEditActivity.this, R.string.a9j, Toast.LENGTH_LONG).show();
            return;
        }

        if (isDestroyed()) {
            return;
        }

        editor = new EditStateHolder(this, bitmap);
        imageView.setRendererSource(editor.renderer);
        if (!controllerStack.empty()) {
            attachView(controllerStack.peek(), 0);
            controllerStack.peek().onEnter(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The length is in whole seconds by integer division: resumed at 10,000 ms and paused at
        // 75,500 ms gives 65500 / 1000 = 65.
        long endTime = System.currentTimeMillis();
        Analytics.logEvent("time_length_edit",
                "length", String.valueOf((endTime - startTime) / 1000),
                "length_section", DurationFormatter.formatDuration(startTime, endTime));
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed before the activity's window goes away, so it is not
        // left attached to a destroyed window.
        dismissProgress();
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.unregister("notification_new_mark_clicked", notificationListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Screen capture entries skip this event; they are tracked under their own screenshot
        // events.
        if (!isScreenCaptureEntry()) {
            Analytics.logEvent("primary_activities_open", "activityName", getClass().getSimpleName());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not call setIntent, so getIntent and isScreenCaptureEntry still see the
        // launch intent while handleIntent reads the new one.
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // A locked controller swallows the back press entirely; nothing else happens.
        if (!controllerStack.empty() && controllerStack.peek().isLocked()) {
            return;
        }
        exitEditor();
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        // Every result is forwarded to the active controller as a bundle of the returned extras,
        // or an empty one, plus the request and result codes under EXTRA_REQUEST_CODE and
        // EXTRA_RESULT_CODE.
        if (!controllerStack.empty()) {
            Bundle arguments = new Bundle();
            if (data != null && data.getExtras() != null) {
                arguments = data.getExtras();
            }
            arguments.putInt("EXTRA_REQUEST_CODE", requestCode);
            arguments.putInt("EXTRA_RESULT_CODE", result);
            controllerStack.peek().setArguments(arguments);
        }

        // 999 is the request code ShareSaveTask uses when it starts the chosen share app, so
        // returning from sharing shows this interstitial.
        if (requestCode == 999) {
            AdEventLogger.logChance("interstitial_screenshot_edit_share");
            AdAlertManager.show("interstitial_screenshot_edit_share",
                    "", "", null);
        }

        // For request code 2 the follow dialog closes only when more than 5000 ms passed since its
        // clickTime: clicked at 100,000 and back at 106,000 gives 6000, so it gets result 2 and
        // the alert is disabled; back at 103,000 it stays open.
        if (requestCode == 2) {
            if (mainController != null) {
                final FollowUsDialog dialog = mainController.adapter.stickerListener;
                if (dialog != null && System.currentTimeMillis() - dialog.clickTime > 5000) {
                    dialog.result = 2;
                    dialog.dismiss();
                    FollowUsPrefs.disableFollowerAlert();
                }
            }
        }
    }

    /**
     * Shared by both exit paths; each caller checks shouldShowAdAfterExit first.
     */
    private void reportExit() {
        AdEventLogger.logChance("interstitial_edit_exit");
        AdAlertManager.show("interstitial_edit_exit", getString(R.string.w_),
                getString(R.string.xq), null);
    }

    /**
     * On an empty stack this builds the named controller, or the configured default, and pushes it
     * with the stack cleared. Once a controller is active, the new arguments reach it only when
     * the name matches its controllerName or no name is given; a different name is ignored rather
     * than switching tools. arguments may be null.
     */
    private void handleIntent(Intent intent) {
        logEntryType(intent);

        Bundle arguments = intent.getExtras();
        String controllerName = null;
        if (arguments != null) {
            controllerName = arguments.getString("controller_name");
        }
        if (controllerStack.empty()) {
            if (controllerName == null) {
                controllerName = defaultMenuName();
            }

            ControllerBase controller = createController(controllerName, arguments);
            pushController(controller, 0, true);
        } else {
            if (TextUtils.equals(controllerName, controllerStack.peek().controllerName)
                    || controllerName == null) {
                controllerStack.peek().setArguments(arguments);
            }
        }
    }

    /**
     * Without the entry type extra the page is logged with "unknown".
     */
    private void logEntryType(Intent intent) {
        EntryType entryType = EntryType.Unknown;
        if (intent.hasExtra("intent_extra_entry_type")) {
            entryType = (EntryType) intent.getSerializableExtra("intent_extra_entry_type");
        }

        if (isScreenCaptureEntry()) {
            Analytics.logEvent("screenshot_edit_page_show");
        } else {
            Analytics.logEvent("edit_page_show", "entry", entryType.toString());
        }

        AlbumSettings.isAlbumPinningDisabled();
    }

    /**
     * Reads getIntent rather than a passed intent, so the answer stays tied to the launch intent
     * for the life of the activity. It is true only when the extra is EntryType.ScreenCapture,
     * whose value is "screen_capture".
     */
    private boolean isScreenCaptureEntry() {
        Intent intent = getIntent();
        EntryType entryType = EntryType.Unknown;
        if (intent.hasExtra("intent_extra_entry_type")) {
            entryType = (EntryType) intent.getSerializableExtra("intent_extra_entry_type");
        }
        return TextUtils.equals(entryType.toString(), "screen_capture");
    }

    /**
     * The exit button goes through the same confirmation as the back key, minus the
     * locked-controller check.
     */
    private void onExitClick(View view) {
        if (isScreenCaptureEntry()) {
            Analytics.logEvent("screenshot_edit_page_button_click", "type", "exit");
        }
        exitEditor();
    }

    /**
     * Ends the active controller and empties the stack before saving, then disables the button so
     * a second tap cannot start another save. Without a loaded photo only the topic event is
     * logged.
     */
    private void onSaveClick(final View saveButton, View view) {
        EventTracker.logTopicEvent("topic-6xvdcmwe5", "edit_save");
        if (editor == null) {
            return;
        }

        if (!controllerStack.empty() && editor != null) {
            controllerStack.peek().onExit(0);
        }
        controllerStack.clear();
        saveButton.setEnabled(false);

        if (!isScreenCaptureEntry()) {
            Analytics.logEvent("edit_save");
        }

        // With shouldEnterSavePage false the rendered bitmap is saved straight to the camera
        // folder here; otherwise it is handed to SavePhotoActivity.
        if (!shouldEnterSavePage) {
            Analytics.logEvent("screenshot_edit_page_button_click", "type", "save");

            showProgress(getString(R.string.a7v));
            Bitmap image = imageView.getResultBitmap();
            // On success the activity finishes first, and the toast uses the application context,
            // which stays valid after the activity is gone. On error the button is enabled again
            // so the save can be retried.
            SavePhotoTask.SaveCallback callback = new SavePhotoTask.SaveCallback() {
                @Override
                public void onSaved(String path) {
                    dismissProgress();
                    finish();
                    Toast toast = Toast.makeText(AppContext.get(), getString(R.string.a7u), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    AdEventLogger.logChance("interstitial_screenshot_save");
                    AdAlertManager.show("interstitial_screenshot_save", "", "", null);
                }

                @Override
                public void onError() {
                    dismissProgress();
                    saveButton.setEnabled(true);
                    Toast toast = Toast.makeText(AppContext.get(), "Save ERROR!", Toast.LENGTH_SHORT);
                    toast.show();
                }
            };
            SavePhotoTask saveTask = new SavePhotoTask(callback);
            saveTask.input = image;
            ArrayList<ImageSaveOptions> savePaths = new ArrayList<>();
            savePaths.add(new ImageSaveOptions(AlbumManager.CAMERA_DIR));
            AlbumSettings.isAlbumPinningDisabled();
            saveTask.items = savePaths;
            saveTask.startWithPermission(this);
        } else {
            AlbumSettings.isAlbumPinningDisabled();
            SavePhotoActivity.launch(
                    this, imageView, imageView.getResultBitmap(), getIntent().getBooleanExtra("intent_extra_edit_photo_from_key", false),
                    "interstitial_photo_save", "express_ad_photo_save");
            // The activity finishes with RESULT_OK 1000 ms after launching the save page rather
            // than at once.
            new Handler().postDelayed(() -> finishWithResult(), 1000);
        }
    }

    /**
     * Press-and-hold compare: ACTION_DOWN switches the active controller's filter off and swaps
     * the button image, and ACTION_UP or ACTION_CANCEL switches it back. Handling cancel keeps an
     * interrupted press from leaving the filter off.
     */
    private boolean onActionTouch(View view, MotionEvent event) {
        if (!controllerStack.empty() && editor != null) {
            FilterStateListener controller = controllerStack.peek();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                actionButton.setBackgroundResource(R.drawable.a10);
                controller.disableFilter();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                actionButton.setBackgroundResource(R.drawable.a0y);
                controller.enableFilter();
            }
        }
        return true;
    }

    /**
     * updateButtons runs after each undo so the controller can refresh the undo and redo buttons.
     */
    private void onUndoClick(View view) {
        if (!controllerStack.empty()) {
            controllerStack.peek().undo();
            controllerStack.peek().updateButtons();
            return;
        }
        DebugLog.logError(new RuntimeException("Cant perform this action"));
    }

    /**
     * Same steps as undo, in the other direction.
     */
    private void onRedoClick(View view) {
        if (!controllerStack.empty()) {
            controllerStack.peek().redo();
            controllerStack.peek().updateButtons();
            return;
        }
        DebugLog.logError(new RuntimeException("Cant perform this action"));
    }

    /**
     * The result bitmap is rendered on the UI thread; only the file write runs in the background.
     */
    private void onShareClick(View shareButton) {
        Analytics.logEvent("screenshot_edit_page_button_click", "type", "share");

        new ShareSaveTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, imageView.getResultBitmap());
    }

    /**
     * Writes the bitmap to a fixed file in the external cache directory and opens a share chooser
     * for it. The progress dialog is shown in onPreExecute and dismissed in onPostExecute before
     * the chooser appears.
     */
    final class ShareSaveTask extends AsyncTask<Bitmap, Void, Uri> {
        @Override
        protected Uri doInBackground(Bitmap... params) {
            // Only the first bitmap passed to execute is used.
            Bitmap bitmap = params[0];
            File outputDir = AppContext.get().getExternalCacheDir();
            File tempFile = new File(outputDir, "edit_temp_save.jpg");
            // The file name is fixed, so each share replaces the previous file.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            if (saveBitmap(bitmap, tempFile)) {
                return Uri.fromFile(tempFile);
            } else {
                return null;
            }
        }

        /**
         * Writes JPEG at quality 100; false comes back only when the file cannot be opened or the
         * stream fails to close.
         */
        private boolean saveBitmap(Bitmap bitmap, File file) {
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
            } catch (Exception e) {
                return false;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            try {
                fos.close();
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            if (isFinishing() && uri == null) {
                return;
            }
            dismissProgress();

            FileUriHelper.shareUri(
                    PhotoEditActivity.this, uri, new FileUriHelper.Callback() {
                        @Override
                        public void onAppChosen(Intent shareIntent) {
                            Analytics.logEvent("screenshot_share_app_clicked",
                                    "app", shareIntent.getComponent() != null
                                            ? shareIntent.getComponent().getPackageName()
                                            : "unknown");
                            // Request code 999 makes onActivityResult show the share interstitial
                            // once the app returns.
                            startActivityForResult(shareIntent, 999);
                        }
                    },
                    false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("...");
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * The builder runs only while progressDialog is null, so the message of the first call stays
     * for later calls. show is skipped while the dialog is already showing or the activity is
     * finishing, and any exception from it is printed instead of thrown.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            ProgressDialogBuilder.Builder builder = new ProgressDialogBuilder.Builder(this);
            builder.setMessage(message)
                    .showSpinner()
                    .hideDim()
                    .hideTitle()
                    .setIndeterminate()
                    .disableCancel();
            progressDialog = builder.build();
        }
        if (!progressDialog.isShowing() && !isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when no dialog was built or it is already hidden.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * For each entry of EditMenuBar.menuItems the dot follows FeatureMenuManager's new-mark flag,
     * so calling this again brings all dots up to date.
     */
    private void refreshMenuItems() {
        for (MenuItem3 item : EditMenuBar.menuItems) {
            if (FeatureMenuManager.getInstance().hasNewMark(item.name)) {
                menuBar.showMenuDot(item.name);
            } else {
                menuBar.hideMenuDot(item.name);
            }
        }
    }

    /**
     * Asks for confirmation only when a loaded photo has changes. Otherwise it runs the exit steps
     * at once: end the active controller, show the exit ad if enabled, clear the stack and finish.
     */
    private void exitEditor() {
        boolean printDialog = false;
        if (editor != null && editor.isModified()) {
            printDialog = true;
        }
        if (printDialog) {
            // The positive button only closes the dialog and stays in the editor; the negative one
            // leads to confirmExit.
            AlertDialogBuilder.create(this, R.style.ll)
                    .setTitle(getString(R.string.c6))
                    .setPositiveButton(getString(R.string.c5), (dialog, which) -> dismissDialog(dialog, which))
                    .setNegativeButton(getString(R.string.cc), (dialog, which) -> confirmExit(dialog, which))
                    .build()
                    .show();
        } else {
            if (!controllerStack.empty() && editor != null) {
                controllerStack.peek().onExit(0);
            }
            if (shouldShowAdAfterExit) {
                reportExit();
            }
            controllerStack.clear();
            finish();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Same exit steps as the unconfirmed path of exitEditor, run after the dialog closes.
     */
    private void confirmExit(DialogInterface dialog, int which) {
        dialog.dismiss();

        if (!controllerStack.empty() && editor != null) {
            controllerStack.peek().onExit(0);
        }
        if (shouldShowAdAfterExit) {
            reportExit();
        }
        controllerStack.clear();
        finish();
    }

    //////////////// //////////////// //////////////// ////////////////
    //////////////// Menu controller
    //////////////// //////////////// //////////////// ////////////////

    @Override
    public final void onMenuSelected(String controllerName) {
        // Menu taps do nothing until the photo has loaded and the editor exists.
        if (editor == null) {
            return;
        }
        // The controller is built before the analytics switch, so a name createController does not
        // know throws before anything is logged or pushed.
        ControllerBase nextController = createController(controllerName, null);
        if (!isScreenCaptureEntry()) {
            switch (controllerName) {
                case "MENU_ADJUST":
                    Analytics.logEvent("edit_tab_clicked", "menu", "adjust");
                    break;
                case "MENU_STICKER":
                    Analytics.logEvent("edit_tab_clicked", "menu", "sticker");
                    break;
                case "MENU_FILTER":
                    Analytics.logEvent("edit_tab_clicked", "menu", "filter");
                    break;
                case "MENU_BEAUTY":
                    Analytics.logEvent("edit_tab_clicked", "menu", "beauty");
                    break;
                case "MENU_BODY":
                    Analytics.logEvent("edit_tab_clicked", "menu", "body");
                    break;
            }
        }

        // 4096 sets only the menu-enter bits: the old controller's tool, overlay and menu
        // containers are removed at once, the new menu container slides up from the bottom, and
        // clearing the stack keeps menus from nesting.
        pushController(nextController, 4096, true);
    }

    //////////////// //////////////// //////////////// ////////////////
    //////////////// Edit controller
    //////////////// //////////////// //////////////// ////////////////

    @Override
    public final void showLoading() {
        shareButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideLoading() {
        actionButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void showControls() {
        actionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void setZoomEnabled(boolean enabled) {
        undoButton.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        redoButton.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public final void setUndoEnabled(boolean enabled) {
        undoButton.setEnabled(enabled);
    }

    @Override
    public final void setRedoEnabled(boolean enabled) {
        redoButton.setEnabled(enabled);
    }

    @Override
    public final void showBottomBar() {
        // Slides the bottom panel down from one own height above into place over 200 ms; it
        // becomes visible before the animation starts.
        if (!bottomPanelHidden) {
            return;
        }
        bottomPanelHidden = false;

        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        bottomPanel.setVisibility(View.VISIBLE);
        bottomPanel.startAnimation(animation);
    }

    @Override
    public final void hideBottomBar() {
        if (bottomPanelHidden) {
            return;
        }
        // The panel stays visible while it slides up and turns invisible only when the animation
        // ends.
        bottomPanelHidden = true;

        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomPanel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomPanel.startAnimation(animation);
    }

    @Override
    public final void showToolbar(int animationType) {
        if (!menuHidden) {
            return;
        }
        // Only bits 4 to 7 choose the entrance: 0 shows the bar at once, 16 slides it down from
        // above, 32 slides it up from below. For example 18 & 0xf0 gives 16.
        menuHidden = false;

        int direction = (animationType & 0xf0);
        switch (direction) {
            case 0:
                menuBar.setMenuEnabled(true);
                menuBar.setVisibility(View.VISIBLE);
                break;
            case 16: {
                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0);
                animation.setDuration(200);
                menuBar.setMenuEnabled(true);
                menuBar.setVisibility(View.VISIBLE);
                menuBar.startAnimation(animation);
                break;
            }
            case 32: {
                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0);
                animation.setDuration(200);
                menuBar.setMenuEnabled(true);
                menuBar.setVisibility(View.VISIBLE);
                menuBar.startAnimation(animation);
                break;
            }
        }
    }

    @Override
    public final void hideToolbar(int animationType) {
        if (menuHidden) {
            return;
        }
        // Only bits 0 to 3 choose the exit: 0 hides at once, 1 slides up, 2 slides down. The menu
        // is disabled before the animation so taps during the slide are ignored, and the bar turns
        // invisible when it ends.
        menuHidden = true;

        int direction = (animationType & 0xf);
        switch (direction) {
            case 0: {
                menuBar.setMenuEnabled(false);
                menuBar.setVisibility(View.INVISIBLE);
                break;
            }
            case 1: {
                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        menuBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }
                });
                menuBar.setMenuEnabled(false);
                menuBar.startAnimation(animation);
                break;
            }
            case 2: {
                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        menuBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }
                });
                menuBar.setMenuEnabled(false);
                menuBar.startAnimation(animation);
                break;
            }
        }
    }

    @Override
    public final void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideLoadingView() {
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void hideMenuDot(String menuName) {
        menuBar.hideMenuDot(menuName);
    }

    @Override
    public final void setCurrentMenu(String menuName) {
        menuBar.setCurrentMenu(menuName);
    }

    /**
     * While a tool asks to confirm its edit, the other menus can't be switched to.
     */
    @Override
    public final void onConfirmPanelShown() {
        menuBar.setMenuEnabled(false);
    }

    @Override
    public final void onConfirmPanelHidden() {
        menuBar.setMenuEnabled(true);
    }

    @Override
    public final EditStateHolder getEditState() {
        // Returns null until a bitmap has loaded.
        return editor;
    }

    @Override
    public final ZoomGPUImageView getZoomImageView() {
        return imageView;
    }

    @Override
    public final void setBitmap(Bitmap bitmap) {
        // Replaces the renderer's bitmap and binds the renderer to the view again; before the
        // photo loads it does nothing.
        if (editor != null) {
            editor.renderer.setBitmap(bitmap);
            imageView.setRendererSource(editor.renderer);
        }
    }

    @Override
    public final void openController(ControllerBase controller) {
        // 18 is 0x12: tool exit 2 slides the current tool panel down, tool enter 16 slides the new
        // one in from the top, and the menu bits are 0. The stack is not cleared, so
        // closeController returns to the controller underneath.
        pushController(controller, 18, false);
    }

    /**
     * A null controller is ignored. Views are detached and attached only once editor exists;
     * before that the controller is just pushed, and the load callback later attaches whatever is
     * on top with animation type 0.
     */
    private void pushController(ControllerBase controller, int animationType, boolean clearStack) {
        if (controller == null) {
            return;
        }
        if (!controllerStack.empty() && editor != null) {
            detachView(controllerStack.peek(), animationType);
            controllerStack.peek().onExit(animationType);
        }
        // clearStack is true for menu switches and the first controller, and false for
        // openController. In that case the previous controller stays below, so closeController can
        // return to it.
        if (clearStack) {
            controllerStack.clear();
        }
        controllerStack.push(controller);
        if (editor != null) {
            attachView(controller, animationType);
            controller.onEnter(animationType);
        }
    }

    @Override
    public final void dismissOverlay() {
        systemUiSuppressed = true;
    }

    /**
     * 33 is 0x21: the closing tool panel slides up, the revealed one slides in from the bottom,
     * and the closing menu container is removed at once. An empty stack is ignored.
     */
    @Override
    public final void closeController() {
        if (controllerStack.empty()) {
            return;
        }

        if (editor != null) {
            detachView(controllerStack.peek(), 33);
            controllerStack.peek().onExit(33);
        }
        controllerStack.pop();
        // Popping the last controller would leave nothing active, so the configured default menu
        // is created and pushed.
        if (controllerStack.empty()) {
            ControllerBase controller = createController(defaultMenuName(), null);

            if (editor != null) {
                attachView(controller, 33);
                controller.onEnter(33);
            }
            controllerStack.push(controller);
        } else {
            if (editor != null) {
                attachView(controllerStack.peek(), 33);
                controllerStack.peek().onEnter(33);
            }
        }
    }

    // Animation flags: bits 0-3 tool panel exit (0 none, 1 up, 2 down), bits 4-7 tool panel
    // enter (16 from top, 32 from bottom), bits 8-11 menu exit (256 up), bits 12-15 menu
    // enter (4096 from bottom).
    private void attachView(final ControllerBase controller, int animationType) {
        // Each of the controller's three containers is emptied and placed in its slot:
        // toolContainer into controlContainer, the controller's overlayContainer into
        // secondaryContainer, and its menuContainer into the activity's overlayContainer. The
        // getParent check skips adding a container that is still attached. Because this empties
        // the containers, every caller runs it before onEnter rather than after.
        controller.toolContainer.removeAllViews();
        if (controller.toolContainer.getParent() == null) {
            controlContainer.addView(controller.toolContainer);
        }
        controller.overlayContainer.removeAllViews();
        if (controller.overlayContainer.getParent() == null) {
            secondaryContainer.addView(controller.overlayContainer);
        }
        controller.menuContainer.removeAllViews();
        if (controller.menuContainer.getParent() == null) {
            overlayContainer.addView(controller.menuContainer);
        }

        // Only the tool-panel enter bits (0xf0) are read here. Values: 4096 & 0xf0 = 0 (no slide),
        // openController's 18 & 0xf0 = 16 (slides in from the top), closeController's 33 & 0xf0 = 32
        // (slides in from the bottom). Any other value leaves the panel in place with no
        // animation.
        switch (animationType & 0xf0) {
            case 0:
                break;
            case 16: {
                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0);
                animation.setDuration(200);
                // setFillAfter keeps the panel at its end position when the animation stops.
                animation.setFillAfter(true);
                controller.toolContainer.startAnimation(animation);
                break;
            }
            case 32: {
                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0);
                animation.setDuration(200);
                animation.setFillAfter(true);
                controller.toolContainer.startAnimation(animation);
                break;
            }
        }

        // Only the menu-enter bits are tested here: 4096 slides the menu container up from the
        // bottom, while 18 and 33 give 0 and leave it in place.
        if ((animationType & 0xf000) == 4096) {
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0);
            animation.setDuration(200);
            animation.setFillAfter(true);
            controller.menuContainer.startAnimation(animation);
        }
    }

    private void detachView(final ControllerBase controller, int animationType) {
        // Tool exit bits: 0 removes the tool container at once; 1 and 2 slide it up or down and
        // remove it in onAnimationEnd, with setFillAfter keeping it off screen until then.
        switch (animationType & 0xf) {
            case 0: {
                controller.toolContainer.removeAllViews();
                controlContainer.removeView(controller.toolContainer);
                break;
            }
            case 1: {
                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
                animation.setDuration(200);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        controller.toolContainer.removeAllViews();
                        controlContainer.removeView(controller.toolContainer);
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }
                });
                controller.toolContainer.startAnimation(animation);
                break;
            }
            case 2: {
                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
                animation.setDuration(200);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        controller.toolContainer.removeAllViews();
                        controlContainer.removeView(controller.toolContainer);
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }
                });
                controller.toolContainer.startAnimation(animation);
                break;
            }
        }

        // Menu exit bits 0xf00: 0 removes the menu container at once, and 256 slides it up first
        // and removes it when the slide ends.
        switch (animationType & 0xf00) {
            case 0: {
                controller.menuContainer.removeAllViews();
                overlayContainer.removeView(controller.menuContainer);
                break;
            }
            case 256: {
                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
                animation.setDuration(200);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        controller.menuContainer.removeAllViews();
                        overlayContainer.removeView(controller.menuContainer);
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }
                });
                controller.menuContainer.startAnimation(animation);
                break;
            }
        }
        // The controller's overlayContainer is always removed at once, whatever the animation
        // type.
        controller.overlayContainer.removeAllViews();
        secondaryContainer.removeView(controller.overlayContainer);
    }

    //////////////// //////////////// //////////////// ////////////////
    //////////////// ControllerCreator
    //////////////// //////////////// //////////////// ////////////////

    private static String defaultMenuName() {
        // Reads Application/DefaultEditPage from the "filter" config: "face" and "beauty" both map
        // to MENU_BEAUTY, and any unlisted value falls back to MENU_ADJUST.
        String defaultEditPage = ConfigManager.getValue("filter", new String[]{"Application", "DefaultEditPage"});
        switch (defaultEditPage) {
            case "face": case "beauty":
                return "MENU_BEAUTY";
            case "body":
                return "MENU_BODY";
            case "filter":
                return "MENU_FILTER";
            case "sticker":
                return "MENU_STICKER";
            default:
                return "MENU_ADJUST";
        }
    }

    @Override
    public final ControllerBase createController(String controllerName, Bundle arguments) {
        // The caller's bundle is copied before controller_name is added, so a bundle from an
        // intent or onActivityResult is not changed. Null becomes an empty bundle.
        if (arguments == null) {
            arguments = new Bundle();
        } else {
            arguments = new Bundle(arguments);
        }
        arguments.putString("controller_name", controllerName);

        if (isScreenCaptureEntry()) {
            Analytics.logEvent("screenshot_edit_feature_clicked", "menu_name", controllerName);
        }

        // Any name not listed throws IllegalArgumentException, which onMenuSelected and
        // handleIntent do not catch. MENU_ADJUST, MENU_BEAUTY and MENU_BODY build the same class
        // and differ only in the controller_name argument.
        switch (controllerName) {
            case "MENU_ADJUST":
                return new EditMenuController(this, arguments);

            case "MENU_STICKER":
                return new StickerEditor(this, arguments);

            case "MENU_FILTER":
                return new FilterEditFeature(this, arguments);

            case "MENU_BEAUTY":
            case "MENU_BODY":
                return new EditMenuController(this, arguments);

            case "MENU_CROP":
                return new CropController(this, arguments);

            case "MENU_ROTATE":
                return new RotateEditor(this, arguments);

            case "MENU_BLUR":
                return new BlurModePanel(this, arguments);

            case "MENU_ENHANCE":
                return new ColorAdjustPanel(this, arguments);

            case "MENU_FACE_LIFT":
                return new OpacityController(this, arguments);

            case "MENU_SMOOTH":
                return new FilterEditor(this, arguments);

            case "MENU_WHITE":
                return new FilterLoadingPage(this, arguments);

            case "MENU_FRECKLE_REMOVING":
                return new SpotHealEditor(this, arguments);

            case "MENU_ENLARGE":
                return new StrokeWidthController(this, arguments);

            case "MENU_HAIR_COLOR":
                // The hair color tool picks its class from ShowTipUtil.supportsLollipop().
                if (ShowTipUtil.supportsLollipop()) {
                    return new HairDyeEditor(this, arguments);
                } else {
                    return new HairDyeFeature(this, arguments);
                }

            case "MENU_LIPSTICK":
                return new LipstickFeature(this, arguments);

            case "MENU_EYE_SHADOW":
            case "MENU_CONTACTS":
            case "MENU_EYE_LASH":
            case "MENU_EYEBROW":
            case "MENU_BLUSH":
                // Five menu names share this panel type, and the newest instance is kept for the
                // request code 2 handling in onActivityResult.
                mainController = new BeautyStickerPanel(this, arguments);
                return mainController;

            case "MENU_FEMALE_ABS":
            case "MENU_MALE_ABS":
            case "MENU_PECS":
                return new ToolPanel(this, arguments);

            case "MENU_SLIM":
                return new CircleBrushPanel(this, arguments);

            case "MENU_SWELL":
                return new SwellEditor(this, arguments);

            case "MENU_TALLER":
                return new RangeAdjustEditor(this, arguments);

            case "MENU_WATER_MARK":
                return new WatermarkEditor(this, arguments);

            case "MENU_DOODLE":
                return new DoodleController(this, arguments);

            case "MENU_SCREEN_CAPTURE":
                return new TitleTextEditor(this, arguments);
            default:
                throw new IllegalArgumentException(controllerName);
        }
    }

    //////////////// //////////////// //////////////// ////////////////
    //////////////// ControllerStateStorage
    //////////////// //////////////// //////////////// ////////////////

    @Override
    public final void putState(String key, Object obj) {
        // A repeated key replaces the earlier value.
        extrasMap.put(key, obj);
    }

    @Override
    public final Object getState(String key) {
        // Returns null for a key never stored.
        return extrasMap.get(key);
    }

    /**
     * toString returns the string value, which is logged as the "entry" parameter and compared in
     * isScreenCaptureEntry, so changing a value changes both analytics and the screen capture
     * check. Intents carry the constant itself as a serializable extra.
     */
    public enum EntryType {
        IconBeauty("icon_beauty"),
        IconEdit("icon_edit"),
        EditButton("edit_button"),
        HotFeatures("hot_features"),
        PhotoFrozenEdit("photo_forzen_edit"),
        PhotoFrozenBeauty("photo_forzen_beauty"),
        PhotoFrozenSticker("photo_forzen_sticker"),
        PhotoFrozenFilter("photo_forzen_filter"),
        EffectsApply("effects_apply"),
        ScreenCapture("screen_capture"),

        Push("push"),
        Unknown("unknown");

        private final String value;

        EntryType(String value) {
            this.value = value;
        }

        @Override
        public final String toString() {
            return this.value;
        }
    }
}
