/*
 * A camera screen that turns the launching intent into photo or video mode and capture-intent
 * rules, wires the on-screen controls to a CameraController2, and turns shutter presses into a
 * countdown, a video recording or a still capture. A still result is shown in a freeze overlay,
 * returned to the calling app or saved. markVisible starts the camera, the orientation sensor and
 * the permission and launch prompts, and markHidden stops them, so most camera work assumes the
 * fragment sits between those two calls. The filter, beauty and sticker panels are child fragments
 * tagged by class name; opening one slides the shutter down and hides side controls, and closing
 * one reverses that.
 */
package com.priledor.style.picscollage;

import android.support.v7.content.res.AppCompatResources;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavel.colorcam.engine.camera.CameraPreview;
import com.lantavel.colorcam.engine.camera.CameraPreviewHolder;
import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.lantavel.colorcam.filter.BaseFilterFragment;
import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.widget.BlurCoverView;
import com.lantavel.colorcam.widget.CameraImageButton;
import com.lantavel.colorcam.widget.CameraMenuBtnBaseView;
import com.lantavel.colorcam.widget.GridPreview;
import com.lantavel.colorcam.widget.InoperableView;
import com.lantavel.colorcam.widget.ShutterButton;
import com.lantavel.colorcam.widget.VerticalSeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * One object receives the callbacks of the preview holder, blur cover, album manager, camera
 * module, face detection, panels and sticker adapter. Each source is attached by an explicit
 * assignment or register call, such as previewHolder.setEventListener(this) or
 * cameraModule.readyListener = this, and onDestroy clears the album and camera module links.
 */
public abstract class AbstractCameraFragment extends BackKeyFragment implements CameraPreviewHolder.EventListener,
        BlurCoverView.BlurCoverListener, AlbumManager.AlbumsChangedListener, LayoutListener, ZoomListener,
        RefreshListener, CameraController.FaceListener, CameraFeature.ReadyListener,
        CameraFeature.FocusListener, FilterAdapter.OnFilterSelectedListener, LiveStickerListener, BeautyLevelListener, StickerPanelFragment.StickerPanelListener,
        CameraStickerAdapter.StickerListener {

    /**
     * Values of cameraMode. takePicture reads it to choose between a still capture and starting or
     * stopping a recording, and updateShutterMode maps photo to shutter mode 1 and video to mode
     * 2.
     */
    private static final int MODE_PHOTO = 0;
    private static final int MODE_VIDEO = 1;

    /**
     * onActivityResult acts only on this request code with RESULT_OK, and then it clears the
     * freeze overlay.
     */
    private static final int REQUEST_OPEN_ALBUM = 1;

    protected ImageView freezeImageView;
    protected ViewGroup freezeWatermarkPanel;
    protected ImageView freezeWatermarkIcon;
    protected ViewGroup freezeBottomPanel;
    protected String selectedWatermark;
    protected TextView photoLabel;
    protected TextView videoLabel;
    protected RelativeLayout bottomBar;
    protected TextView hintView;
    protected TextView countdownView;
    protected TextView tipView;
    protected View blackOverlay;
    protected ZoomBar zoomBar;
    protected AnimationSet countdownAnimation;
    protected boolean filterChanged;
    /**
     * The panel fragment opened most recently. hideStickerAnimation and maybeAnimateStickerList
     * check whether it is the sticker panel before they animate the recommendation list.
     */
    protected Fragment currentPanel;
    private int touchSlop;
    /**
     * Becomes true when the more menu starts fading in. It becomes false only when the fade-out
     * animation ends, so it stays true while the menu is disappearing.
     */
    private boolean menuShown;
    /**
     * Holds the latest shutter out or back animation. isShutterAnimating reads it so that panel
     * opening, panel closing and the back key are ignored while the shutter is moving.
     */
    private AnimatorSet shutterAnimator;
    private long captureStartTime;
    /**
     * Set for secure or locker launches. When it is set, the show-when-locked window flag is
     * added, the unlock receiver is registered, and a captured photo skips the freeze overlay.
     */
    private boolean fromLockScreen;
    /**
     * When true, the album thumbnail shows a lock icon and tapping the close group asks for
     * confirmation before the album opens. The unlock broadcast clears it.
     */
    private boolean galleryLocked;
    protected CameraImageButton moreButton;
    protected CameraImageButton flashButton;
    protected CameraImageButton switchCameraButton;
    protected CameraImageButton ratioButton;
    protected LinearLayout moreMenu;
    protected CameraMenuBtnBaseView timerMenuItem;
    protected CameraMenuBtnBaseView vignetteMenuItem;
    protected CameraMenuBtnBaseView touchMenuItem;
    protected CameraMenuBtnBaseView gridMenuItem;
    protected CameraMenuBtnBaseView blurMenuItem;
    protected CameraMenuBtnBaseView ratioMenuItem;
    protected CameraMenuBtnBaseView flashMenuItem;
    protected TextView timerText;
    protected CameraImageButton beautyButton;
    protected CameraImageButton stickerButton;
    protected CameraImageButton filterButton;
    protected ShutterButton shutterButton;
    protected ImageView albumThumbnail;
    protected ViewGroup closeButtonGroup;
    protected RelativeLayout freezeOverlay;
    protected CameraController2 cameraModule;
    private FrameLayout stickerContainer;
    private LinearLayout bottomLayout;
    /**
     * Height of the sticker container, measured the first time showStickerList runs. Zero means it
     * has not been measured yet.
     */
    private int freezeLayoutHeight;
    private ValueAnimator rotationAnimator;
    private boolean imageCaptureIntent;
    private boolean videoCaptureIntent;
    /**
     * Tells markVisible whether to reattach the face listener and tells onFaceDetected whether a
     * lost face should show a tip.
     */
    private boolean liveStickerApplied;
    /**
     * Once true, the face-triggered sticker hint cannot show again until a new sticker is applied,
     * which resets it to false.
     */
    private boolean stickerChanged;
    /**
     * True for the 3-second window in which a sticker hint is on screen. While it is true, other
     * face events do not hide or replace the tip.
     */
    private boolean tipShowing;
    private Uri outputUri;
    /**
     * The save-oriented copy of the frozen photo, used by the edit and save buttons.
     * showFreezePreview(null) resets it to null.
     */
    Bitmap frozenBitmap;
    private OrientationSensor orientationSensor;
    private float touchDownY;
    /**
     * False when the current touch only closed a panel or the menu. onTouchZoom checks it so that
     * such a tap does not also fire touch-to-shoot.
     */
    private boolean touchHandled;
    private long cameraStartTime;
    /**
     * Marked by face-lift and skin-smoothing changes and written to CameraPreferences in onStop.
     */
    private boolean beautyLevelAdjusted;
    private CameraCallback cameraCallback;
    /**
     * Read again on every still capture that reaches the freeze path. inflateFreezeOverlay uses it
     * to pick one of four save icons, and any other value leaves the layout's icon unchanged.
     */
    private int freezeIconType;
    private RecyclerView stickerList;
    private TextView recommendHint;
    private Animation stickerShowAnim;
    private Animation stickerHideAnim;
    private Animation guideAnim;
    private Runnable hideStickerRunnable;
    private CameraStickerAdapter stickerAdapter;
    protected ViewGroup rootView;
    protected CameraPreviewHolder previewHolder;
    protected CameraPreview cameraPreview;
    protected GridPreview gridPreview;
    protected BlurCoverView blurCover;
    protected CameraImageButton homeButton;
    protected CameraImageButton dismissButton;
    protected int cameraMode = MODE_PHOTO;
    protected TimerMode timerMode = TimerMode.OFF;
    protected boolean timerRunning = false;
    protected long timerEndTime = 0L;
    protected boolean photoFrozen = false;
    /**
     * Created with the fragment, so it uses the looper of the thread that constructs it. Every
     * timer, hint, zoom and sticker delay below is posted through this handler or through a view.
     */
    Handler uiHandler = new Handler();
    private final Runnable hideZoomRunnable = () -> hideZoomBar();
    private final Random random = new Random();
    private boolean showLaunchAlert = false;
    private final OrientationSensor.OnOrientationChangedListener orientationListener = orientation -> rotateButtons(orientation);
    /**
     * Recommendations for the sticker applied most recently. onStickerReady applies a ready
     * sticker only if it is in this list, and hideStickerList empties it after a delay.
     */
    private final List<LiveSticker> similarStickers = new ArrayList<>();

    /**
     * Registered only when fromLockScreen is set. When the device is unlocked it drops the gallery
     * lock, reloads the real album thumbnail and unregisters itself.
     */
    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any other action is only logged. The receiver stays registered, and the gallery lock
            // stays in force.
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_USER_PRESENT)) {
                // Clearing fromLockScreen here stops onDestroy from unregistering this receiver a
                // second time after it has already unregistered itself.
                galleryLocked = false;
                fromLockScreen = false;
                refreshThumbnail();
                getActivity().unregisterReceiver(unlockReceiver);
                return;
            }
            Logger.error("wrong action.");
        }
    };

    /**
     * Re-posts itself through tickRecordTime once a second while a video records.
     * stopVideoRecording removes it.
     */
    private final Runnable updateTimerRunnable = () -> tickRecordTime();

    /**
     * Each tick recomputes the seconds left from timerEndTime instead of counting ticks, so late
     * handler runs do not add up. For a 3-second timer, the first run shows "3", about a second
     * later "2", then "1", and once the remaining time is zero or negative it takes the picture
     * and clears the text.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public final void run() {
            // The remaining time is kept as a double so that dividing by 1000.0 and then taking
            // the ceiling rounds partial seconds up. For example, 2300 ms left shows "3".
            double remaining = timerEndTime - System.currentTimeMillis();
            int seconds = (int) Math.ceil(remaining / 1000.0);
            if (seconds <= 0) {
                takePicture();
                timerRunning = false;
                showCountdownText(null);
                return;
            }
            showCountdownText(String.valueOf(seconds));
            // Re-posts itself. cancelCountdown removes the pending run, which is the only way a
            // running countdown stops before it fires.
            uiHandler.postDelayed(AbstractCameraFragment.this.countdownRunnable, 1000L);
        }
    };

    private final Runnable hideHintRunnable = () -> hideHint();

    private void hideZoomBar() {
        zoomBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The host activity must implement CameraCallback. Otherwise creation fails at once with a
     * RuntimeException rather than at the first home, dismiss or back callback.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getActivity() instanceof CameraCallback)) {
            throw new RuntimeException("No instance of listener.");
        }
        cameraCallback = (CameraCallback) getActivity();
    }

    /**
     * bindViews must run first because every listener and visibility call below touches the bound
     * views. The switch-camera and ratio buttons start disabled, and onSettingsApplied enables
     * them once the camera has reported its settings.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        bindViews(inflater, parent, savedInstanceState);
        switchCameraButton.setEnabled(false);
        previewHolder.setEventListener(this);

        // Home, dismiss, flash, ratio, beauty, sticker, filter and switch buttons are null-checked
        // because a layout may leave them out. The shutter, close group, more button and mode
        // labels are used without checks and must exist.
        if (homeButton != null) {
            homeButton.setOnClickListener((v1) -> onHomeClick(v1));
            homeButton.setShowNewMark(false);
        }
        if (dismissButton != null) {
            dismissButton.setOnClickListener((v1) -> onDismissClick(v1));
        }
        if (flashButton != null) {
            flashButton.setOnClickListener((v1) -> onFlashClick(v1));
        }

        if (ratioButton != null) {
            ratioButton.setEnabled(false);
            ratioButton.setOnClickListener((v1) -> onRatioClick(v1));
        }

        if (beautyButton != null) {
            beautyButton.setOnClickListener((v1) -> onBeautyClick(v1));
        }

        if (stickerButton != null) {
            setStickerNewMark(NewMarkManager.getInstance().hasNewMarkFor(NewMarkManager.cameraLiveSticker));
            stickerButton.setOnClickListener((v1) -> onStickerClick(v1));
        }

        if (filterButton != null) {
            setFilterNewMark(NewMarkManager.getInstance().hasNewMarkFor(NewMarkManager.cameraFilter));
            filterButton.setOnClickListener((v1) -> onFilterClick(v1));
        }

        if (switchCameraButton != null) {
            switchCameraButton.setOnClickListener((v) -> onSwitchCameraClick(v));
        }

        // Looked up again here, so the record-time text is bound even if an overriding bindViews
        // does not assign it.
        timerText = (TextView) rootView.findViewById(R.id.bcy);
        shutterButton.setOnClickListener((v) -> onShutterClick(v));
        closeButtonGroup.setOnClickListener((v) -> onCloseClick(v));
        moreButton.setOnClickListener((v1) -> onMoreClick(v1));
        photoLabel.setOnClickListener((v1) -> onPhotoModeClick(v1));
        videoLabel.setOnClickListener((v1) -> onVideoModeClick(v1));

        // The distance a finger must move vertically before onInterceptTouch takes a drag for the
        // zoom bar.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // getDoubleVariation returns a double (default 0.0) that is truncated to an int. Only 1
        // selects the 4:3 ratio, and any other value, 0.0 included, selects the screen ratio.
        int intType = Double.valueOf(AutopilotFacade.getDoubleVariation("topic-6xv56yym3", "ratio", 0.0)).intValue();
        Logger.debug("CameraDefault", "default int type: ".concat(String.valueOf(intType)));

        // A new camera module is built for each created view. It must exist before rotateButtons
        // runs below, because that method reads the camera parameters from it.
        CameraController cameraSource = new CameraController();
        cameraModule = new CameraController2(cameraSource, cameraPreview);
        if (intType != 1) {
            cameraModule.filterMode = CameraController2.RatioMode.SCREEN_RATIO;
        } else {
            cameraModule.filterMode = CameraController2.RatioMode.RATIO_4_3;
            updateRatioIcon();
        }

        cameraModule.readyListener = this;
        cameraModule.focusListener = this;
        // When the module reports that recording has ended, stopVideoRecording logs the clip and
        // restores the hidden controls.
        cameraModule.recordingListener = () -> stopVideoRecording();

        // Photo mode is reset as the default before the intent action is inspected. Unknown or
        // null actions keep photo mode with no capture or lock flags.
        cameraMode = MODE_PHOTO;
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        Analytics.logEvent("CameraActivityOnCreate", "Action", action != null ? action : "None");

        // The buttons are rotated once to the sensor's current orientation. The sensor itself only
        // starts delivering changes in markVisible.
        orientationSensor = new OrientationSensor(getActivity());
        orientationSensor.listener = orientationListener;
        rotateButtons(orientationSensor.orientation);

        // When this extra is set, the secure still-camera action does not count as a lock-screen
        // launch, so no receiver is registered and the gallery stays unlocked.
        boolean chooseDefaultCamera = intent.getBooleanExtra("intent_extra_choose_default_camera", false);

        // If the keyguard service is unavailable, the device is treated as unlocked, so the
        // gallery lock cannot turn on.
        KeyguardManager km = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        boolean keyguardLocked = km != null ? km.isKeyguardLocked() : false;
        // Each known action sets the starting mode and the capture or lock-screen flags. The
        // gallery lock needs both the lock setting enabled and a locked keyguard. Both video
        // actions request video permissions right away.
        if (TextUtils.equals(action, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)) {
            cameraMode = MODE_PHOTO;
        } else if (TextUtils.equals(action, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE)) {
            cameraMode = MODE_PHOTO;
            if (!chooseDefaultCamera) {
                fromLockScreen = true;
                galleryLocked = LockerUtils.isGalleryLockEnabled(getContext()) && keyguardLocked;
            }
        } else if (TextUtils.equals(action, MediaStore.INTENT_ACTION_VIDEO_CAMERA)) {
            cameraMode = MODE_VIDEO;
            PermissionHelper.requestVideoPermissions(this, null);
        } else if (TextUtils.equals(action, MediaStore.ACTION_IMAGE_CAPTURE)) {
            cameraMode = MODE_PHOTO;
            imageCaptureIntent = true;
        } else if (TextUtils.equals(action, MediaStore.ACTION_IMAGE_CAPTURE_SECURE)) {
            cameraMode = MODE_PHOTO;
            fromLockScreen = true;
            imageCaptureIntent = true;
        } else if (TextUtils.equals(action, MediaStore.ACTION_VIDEO_CAPTURE)) {
            cameraMode = MODE_VIDEO;
            PermissionHelper.requestVideoPermissions(this, null);
            videoCaptureIntent = true;
        } else if (TextUtils.equals(action, "com.action.keyboard.colorcam.locker")) {
            cameraMode = MODE_PHOTO;
            Analytics.logEvent("camera_opened", "entry", "locker_camera_entry");
            fromLockScreen = true;
            galleryLocked = LockerUtils.isGalleryLockEnabled(getContext()) && keyguardLocked;
        }
        Logger.debug("onCreateView action: " + action + " isFromLockScreen: " + fromLockScreen + " isGalleryLock: " + galleryLocked);

        // A normal launch shows the album, home, close and both mode labels. A capture intent
        // hides the album and home button, hides the close group while keeping its space, and
        // hides the label of the other mode so the caller only gets the kind of media it asked
        // for.
        if (!imageCaptureIntent && !videoCaptureIntent) {
            if (albumThumbnail != null) {
                albumThumbnail.setVisibility(View.VISIBLE);
            }
            if (homeButton != null) {
                homeButton.setVisibility(View.VISIBLE);
            }
            if (videoLabel != null) {
                videoLabel.setVisibility(View.VISIBLE);
            }
            if (photoLabel != null) {
                photoLabel.setVisibility(View.VISIBLE);
            }
            if (closeButtonGroup != null) {
                closeButtonGroup.setVisibility(View.VISIBLE);
            }
        } else {
            if (albumThumbnail != null) {
                albumThumbnail.setVisibility(View.GONE);
            }
            if (closeButtonGroup != null) {
                closeButtonGroup.setVisibility(View.INVISIBLE);
            }
            if (homeButton != null) {
                homeButton.setVisibility(View.GONE);
            }
            if (imageCaptureIntent) {
                if (videoLabel != null) {
                    videoLabel.setVisibility(View.GONE);
                }
            } else if (photoLabel != null) {
                photoLabel.setVisibility(View.GONE);
            }
        }

        // EXTRA_OUTPUT wins. Otherwise the loop keeps the last non-null URI in the clip data, so
        // items [a, null, b] give b. If neither source has one, outputUri stays null and an image
        // result is returned inline.
        if (imageCaptureIntent || videoCaptureIntent) {
            outputUri = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (outputUri == null) {
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    int itemCount = clipData.getItemCount();
                    Uri uri = null;
                    for (int i = 0; i < itemCount; i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        if (item.getUri() != null) {
                            uri = item.getUri();
                        }
                    }
                    if (uri != null) {
                        outputUri = uri;
                    }
                }
            }
        }

        // A lock-screen launch shows over the keyguard and listens for the unlock broadcast.
        if (fromLockScreen) {
            // Lets the camera show over the keyguard. The receiver learns of unlock and is
            // unregistered there or in onDestroy.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            getActivity().registerReceiver(unlockReceiver, filter);
        }

        // A notification item is applied at once, which opens its panel, and the launch alert is
        // skipped. Without one, showLaunchAlert makes the next markVisible show a launch prompt.
        Parcelable notificationItem = intent.getParcelableExtra("intent_extra_notification_item");
        if (notificationItem != null) {
            onPanelItemApplied(notificationItem);
        } else {
            showLaunchAlert = true;
        }

        EventTracker.logAppEvent("camera_app_open");
        return rootView;
    }

    /**
     * Runs when the module reports the end of a recording. The logged type counts a filter only
     * when it is non-null and its source type is not "origin". For example, an origin filter with
     * a sticker logs "liveSticker", a real filter with a sticker logs "both", and neither logs
     * "none".
     */
    private void stopVideoRecording() {
        String filterName = cameraModule.filter == null ? "none" : (TextUtils.equals(cameraModule.filter.sourceType, "origin") ? "none" : cameraModule.filter.filterName);
        String liveStickerName = cameraModule.sticker == null ? "none" : cameraModule.sticker.name;
        boolean hasFilterOrSticker = !((cameraModule.filter == null || TextUtils.equals(cameraModule.filter.sourceType, "origin")) && cameraModule.sticker == null);
        String logLabel = "none";
        if (hasFilterOrSticker) {
            boolean hasSticker = (cameraModule.filter == null || TextUtils.equals(cameraModule.filter.sourceType, "origin")) && cameraModule.sticker != null;
            boolean hasFilter = cameraModule.filter != null && !TextUtils.equals(cameraModule.filter.sourceType, "origin") && cameraModule.sticker == null;
            logLabel = hasFilter ? "filter" : hasSticker ? "liveSticker" : "both";
        }
        // The time is read from timerText before updateRecordTime(0) resets it, so the event
        // carries the final clip length.
        Analytics.logEvent("video_finish", "type", logLabel, "filter_name", filterName, "liveSticker_name", liveStickerName, "time", timerText.getText().toString());

        // Resetting the start time and the text and removing the tick stops the counter, and
        // shutter mode 2 returns the button to its idle video state.
        captureStartTime = System.currentTimeMillis();
        updateRecordTime(0L);
        uiHandler.removeCallbacks(updateTimerRunnable);
        shutterButton.setShutterButtonMode(2);

        // This undoes every visibility change that takePicture made when recording started, using
        // the same null checks for optional buttons.
        beautyButton.setVisibility(View.VISIBLE);
        if (stickerButton != null) {
            stickerButton.setVisibility(View.VISIBLE);
        }
        filterButton.setVisibility(View.VISIBLE);
        closeButtonGroup.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        if (homeButton != null) {
            homeButton.setVisibility(View.VISIBLE);
        }
        if (dismissButton != null) {
            dismissButton.setVisibility(View.VISIBLE);
        }
        bottomBar.setVisibility(View.VISIBLE);
        if (flashButton != null) {
            flashButton.setVisibility(View.VISIBLE);
        }
        if (ratioButton != null) {
            ratioButton.setVisibility(View.VISIBLE);
        }
        moreButton.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.INVISIBLE);

        // A video capture intent ends after its single clip.
        if (videoCaptureIntent) {
            getActivity().finish();
        }
    }

    /**
     * The album listener added here is removed in onDestroy. Until then, every album change
     * reloads the thumbnail.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshThumbnail();
        AlbumManager.getInstance().addListener(this);
    }

    /**
     * True only when the activity is present and its intent asks for a challenge photo.
     */
    private boolean isChallengeTakePic() {
        return getActivity() != null &&
                getActivity().getIntent().getBooleanExtra("intent_extra_challenge_take_pic", false);
    }

    /**
     * Runs each time the camera page becomes visible. It applies the challenge layout, checks the
     * camera permission, starts the camera and sensor, and shows a launch prompt or logs a resume.
     * markHidden undoes the camera, sensor and listener steps.
     */
    @Override
    public final void markVisible() {
        super.markVisible();
        if (getActivity() == null) {
            return;
        }
        // With the challenge extra set to false, the normal controls return and the back view is
        // hidden. With it set to true, home, close and both labels are hidden, the back view calls
        // onBackKeyPressed, and photo mode is forced because the labels to switch modes are gone.
        if (getActivity() != null && getActivity().getIntent().hasExtra("intent_extra_challenge_take_pic")) {
            if (!getActivity().getIntent().getBooleanExtra("intent_extra_challenge_take_pic", false)) {
                if (homeButton != null) {
                    homeButton.setVisibility(View.VISIBLE);
                }
                if (closeButtonGroup != null) {
                    closeButtonGroup.setVisibility(View.VISIBLE);
                }
                View ffView = rootView.findViewById(R.id.fi);
                if (ffView != null) {
                    ffView.setVisibility(View.GONE);
                }
                if (videoLabel != null) {
                    videoLabel.setVisibility(View.VISIBLE);
                }
                getActivity().getIntent().putExtra("intent_extra_challenge_take_pic", false);
                if (photoLabel != null) {
                    photoLabel.setVisibility(View.VISIBLE);
                }
            } else {
                if (homeButton != null) {
                    homeButton.setVisibility(View.GONE);
                }
                if (closeButtonGroup != null) {
                    closeButtonGroup.setVisibility(View.GONE);
                }
                View ffView = rootView.findViewById(R.id.fi);
                if (ffView != null) {
                    ffView.setVisibility(View.VISIBLE);
                    ffView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackKeyPressed();
                        }
                    });
                }
                if (videoLabel != null) {
                    videoLabel.setVisibility(View.GONE);
                }
                if (photoLabel != null) {
                    photoLabel.setVisibility(View.GONE);
                }
                if (cameraMode != MODE_PHOTO) {
                    switchMode();
                }
            }
        }
        // Without the camera permission, a dialog appears only once loading has finished or the
        // callback reports ready. If a past denial was recorded, the positive button opens the app
        // settings page; otherwise it asks the system again with request code 1. Cancelling the
        // dialog finishes the activity.
        boolean hasPermission = PermissionHelper.hasPermission("android.permission.CAMERA");
        if (!hasPermission) {
            if (BaseHomeActivity.hideLoading() || cameraCallback.isReady()) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The flag written by onRequestPermissionsResult's onDenied chooses which set
                    // of title, message and button texts the dialog uses.
                    boolean neverAskAgainSelected = SettingsStore.getInstance().getBoolean("sp_camera_never_ask_selected", false);
                    int positiveTextId;
                    int contentId;
                    int titleMessageId;
                    if (neverAskAgainSelected) {
                        titleMessageId = R.string.age;
                        contentId = R.string.agd;
                        positiveTextId = R.string.a8v;
                    } else {
                        titleMessageId = R.string.agc;
                        contentId = R.string.agb;
                        positiveTextId = R.string.c8;
                    }

                    new AlertDialog.Builder(activity)
                            .setTitle(titleMessageId)
                            .setMessage(contentId)
                            .setPositiveButton(positiveTextId, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (neverAskAgainSelected) {
                                        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", activity.getPackageName(), null));
                                        activity.startActivity(settings);
                                    } else {
                                        activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 1);
                                    }
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    activity.finish();
                                }
                            })
                            .create()
                            .show();
                    PermissionStats.recordDetainEvent(1, true);
                }
                BaseHomeActivity.showControls();
            }
        } else {
            // With the permission granted, the recommendation prompt is posted so it runs after
            // the rest of this visibility work.
            uiHandler.post(() -> showRecommendPrompt());
        }

        // The camera starts whether or not the permission has been granted.
        cameraModule.start();
        updateShutterMode();
        // Face tracking is reattached only while a sticker effect is active. markHidden always
        // detaches it.
        if (liveStickerApplied) {
            cameraModule.setFaceListener(this);
        }
        // The launch prompt runs once per created view because the flag is cleared afterwards.
        // Internal launches and the locker action skip it.
        if (showLaunchAlert) {
            boolean launchFromInternal = getActivity().getIntent().hasExtra("intent_extra_camera_activity_from_internal");
            boolean fromLocker = TextUtils.equals("com.action.keyboard.colorcam.locker", getActivity().getIntent().getAction());
            if (!launchFromInternal && !fromLocker) {
                FragmentActivity activity = getActivity();
                boolean show = false;
                // nextInt(3) gives 0, 1 or 2. Case 0 tries the rate alert first, and cases 1 and 2
                // try the screen-locker alert first, so locker-first happens about two times in
                // three. Because || short-circuits, the second helper runs only if the first
                // showed nothing.
                int priority = random.nextInt(3);
                Logger.debug("OpenAlert priority  = ".concat(String.valueOf(priority)));
                switch (priority) {
                    case 0: {
                        if (RateAlertHelper.showRateAlertIfNeeded(activity) || ScreenLockerPrompt.showScreenLockerAlert(activity)) {
                            show = true;
                        } else {
                            Logger.debug("OpenAlert priority  = " + priority + " show nothing.");
                        }
                        break;
                    }
                    case 1: {
                        if (ScreenLockerPrompt.showScreenLockerAlert(activity) || RateAlertHelper.showRateAlertIfNeeded(activity)) {
                            show = true;
                        } else {
                            Logger.debug("OpenAlert priority  = " + priority + " show nothing.");
                        }
                        break;
                    }
                    case 2: {
                        if (ScreenLockerPrompt.showScreenLockerAlert(activity) || RateAlertHelper.showRateAlertIfNeeded(activity)) {
                            show = true;
                        } else {
                            Logger.debug("OpenAlert priority  = " + priority + " show nothing.");
                        }
                        break;
                    }
                    default: {
                        Logger.warn("OpenAlert priority wrong");
                    }
                }
                // If neither helper showed a dialog, AlertManager gets its turn.
                if (!show) {
                    AlertManager.showAlertIfNeeded(activity);
                }
            }
            showLaunchAlert = false;
        } else {
            Analytics.logEvent("camera_resume");
        }

        orientationSensor.start();
        cameraStartTime = System.currentTimeMillis();

        EventTracker.logAppEvent("camera_page_show");
    }

    /**
     * Reverses the camera work of markVisible. The menu closes, face tracking detaches, and the
     * countdown is cancelled so it cannot fire into a stopped camera. The camera and sensor stop,
     * and the visible time is logged in whole seconds; for example, 65400 ms logs "65".
     */
    @Override
    public final void markHidden() {
        super.markHidden();
        hideMenuIfShown();
        cameraModule.setFaceListener(null);
        cancelCountdown();
        cameraModule.stop();
        orientationSensor.stop();
        long endTime = System.currentTimeMillis();
        Analytics.logEvent("time_length_camera", "length",
                String.valueOf((endTime - cameraStartTime) / 1000L),
                "length_section", DurationFormatter.formatDuration(cameraStartTime, endTime));
    }

    /**
     * Persists whether beauty levels were changed during this session.
     */
    @Override
    public final void onStop() {
        super.onStop();
        CameraPreferences.setBeautyLevelAdjusted(beautyLevelAdjusted);
    }

    /**
     * Unregisters the receiver only if the unlock broadcast never arrived. Clearing the two
     * listener fields stops the module from calling back into a destroyed fragment.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (fromLockScreen) {
            getActivity().unregisterReceiver(unlockReceiver);
        }
        // The first-time flag is written only while it still holds its default, so later launches
        // skip the write.
        if (SettingsStore.getInstance().getBoolean("enter_camera_first_time", true)) {
            SettingsStore.getInstance().putBoolean("enter_camera_first_time", false);
        }
        AlbumManager.getInstance().removeListener(this);
        cameraModule.readyListener = null;
        cameraModule.focusListener = null;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OPEN_ALBUM && resultCode == Activity.RESULT_OK) {
            showFreezePreview(null);
        }
    }

    /**
     * The volume keys act as a shutter in photo mode when no photo is frozen and no countdown
     * runs. Either key is consumed even when it is ignored, so the volume never changes on this
     * screen. All other keys return false.
     */
    @Override
    public final boolean onOtherKey(int keyCode) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            return false;
        }
        if (cameraMode == MODE_PHOTO && !photoFrozen && !timerRunning) {
            onCaptureRequested();
        }
        return true;
    }

    /**
     * Checks run in order, and the first match ends handling: cancel a countdown, ignore while the
     * shutter moves, drop a frozen photo, close a panel, hide the menu, and finally report
     * "camera_back". Capture intents skip all of these and finish with RESULT_CANCELED. A
     * challenge launch first starts ChallengeActivity and then continues through the same steps.
     */
    @Override
    public final void onBackKeyPressed() {
        if (isChallengeTakePic()) {
            ChallengeActivity.launch(getActivity(), "camera_back");
        }

        if (!imageCaptureIntent && !videoCaptureIntent) {
            if (timerRunning) {
                cancelCountdown();
                return;
            }
            if (isShutterAnimating()) {
                return;
            }
            if (photoFrozen) {
                showFreezePreview(null);
                Analytics.logEvent("camera_photo_freeze_cancel");
                return;
            }
            if (closePanelIfShown()) {
                return;
            }
            if (hideMenuIfShown()) {
                return;
            }
            if (cameraCallback != null) {
                cameraCallback.onResult(0, "camera_back");
            }
            return;
        }
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @Override
    public final void onAlbumsChanged(List<String> changed) {
        refreshThumbnail();
    }

    /**
     * Applying a sticker clears any tip and attaches face tracking. Resetting stickerChanged lets
     * the next detected face show this sticker's hint once. The beauty button is dimmed because
     * onBeautyClick refuses to open while a sticker is set. The call ends by loading similar
     * stickers.
     */
    @Override
    public final void onLiveStickerClick(LiveSticker sticker) {
        Analytics.logEvent("livesticker_apply", "name", sticker.name, "from", "camera");
        cameraModule.setSticker(sticker);
        showTip(null);
        cameraModule.setFaceListener(this);
        liveStickerApplied = true;
        stickerChanged = false;
        beautyButton.setAlpha(0.5f);
        loadStickerList(sticker);
    }

    /**
     * Applies only stickers that are in the current recommendation list, using the same steps as a
     * direct click. It does not reload recommendations, so the list on screen stays the same.
     */
    @Override
    public final void onStickerReady(LiveSticker sticker) {
        if (similarStickers != null && similarStickers.contains(sticker)) {
            Analytics.logEvent("livesticker_similar_apply");
            Analytics.logEvent("livesticker_apply", "name", sticker.name, "from", "camera");
            cameraModule.setSticker(sticker);
            showTip(null);
            cameraModule.setFaceListener(this);
            liveStickerApplied = true;
            stickerChanged = false;
            beautyButton.setAlpha(0.5f);
        }
    }

    /**
     * While the guide preference is true, every interaction hides the recommendation guide and
     * plays guideAnim on the hint, if the hint exists.
     */
    @Override
    public final void onUserInteraction() {
        if (SettingsStore.getInstance().getBoolean("PREF_KEY_SHOULD_SHOW_RECOMMEND_GUIDE", true)) {
            StickerRecommendHelper.hideRecommendGuide();
            if (recommendHint != null) {
                recommendHint.startAnimation(guideAnim);
            }
        }
    }

    /**
     * Does nothing when no sticker list view exists. Non-empty recommendations replace the list,
     * and the list is shown after the container's next layout pass so measured heights are
     * available. An empty result hides the list.
     */
    private void loadStickerList(LiveSticker currentSticker) {
        if (stickerList == null) {
            return;
        }
        List<LiveSticker> stickers = StickerRecommendHelper.getRecommendStickers(currentSticker.name);
        if (stickers.size() > 0) {
            similarStickers.clear();
            similarStickers.addAll(stickers);
            stickerAdapter.resetState();
            stickerAdapter.notifyDataSetChanged();
            stickerContainer.post(() -> showStickerList());
            return;
        }
        stickerList.startAnimation(stickerHideAnim);
        hideStickerList();
    }

    /**
     * The list is centred in the space left after the bottom layout and the container height. For
     * example, screen 1920, bottom 400, container 200 and four 150-pixel items give
     * (1920-400-200-600)/2 = 360.
     */
    private void showStickerList() {
        if (freezeLayoutHeight == 0) {
            freezeLayoutHeight = stickerContainer.getHeight();
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = (DisplayUtils2.screenHeight - bottomLayout.getHeight()
                - freezeLayoutHeight - stickerAdapter.itemHeight * similarStickers.size()) / 2;
        params.rightMargin = DisplayUtils2.dpToPx(7.0F);
        params.addRule(RelativeLayout.BELOW, R.id.aqe);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        stickerList.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) recommendHint.getLayoutParams();
        // The hint lines up with the middle of the second item, shifted up by half its own height.
        // For example, 360 + 225 - 30 = 555. rightMargin equal to the list width places it just
        // left of the list.
        params2.topMargin = (int) (params.topMargin + stickerAdapter.itemHeight * 1.5 - recommendHint.getHeight() / 2);
        params2.rightMargin = stickerList.getWidth();
        params2.addRule(RelativeLayout.BELOW, R.id.aqe);
        params2.addRule(RelativeLayout.ALIGN_PARENT_END);
        recommendHint.setLayoutParams(params2);
        // The show animation starts only from the invisible state, so re-laying out a visible list
        // does not replay it.
        if (stickerList.getVisibility() == View.INVISIBLE) {
            stickerList.post(() -> startStickerAnim());
        }
    }

    private void startStickerAnim() {
        stickerList.startAnimation(stickerShowAnim);
    }

    /**
     * Clears the sticker. Face tracking and liveStickerApplied stay on while whitenLevel or
     * brightnessLevel is non-zero. Otherwise both turn off and the tip hides. stickerChanged
     * blocks the hint, the beauty button is restored to full opacity, and the recommendation list
     * hides.
     */
    @Override
    public final void onRefreshed() {
        cameraModule.setSticker(null);
        int faceLift = cameraModule.whitenLevel;
        int eyeEnlarge = cameraModule.brightnessLevel;
        LiveSticker sticker = cameraModule.sticker;
        if (faceLift == 0 && eyeEnlarge == 0 && sticker == null) {
            cameraModule.setFaceListener(null);
            liveStickerApplied = false;
            showTip(null);
        } else {
            cameraModule.setFaceListener(this);
            liveStickerApplied = true;
        }
        stickerChanged = true;
        beautyButton.setAlpha(1.0F);
        hideStickerList();
    }

    /**
     * The pending hide task is cancelled. Clearing the data waits 200 ms, so the items stay in
     * place while the hide animation starts.
     */
    private void hideStickerList() {
        if (stickerList != null) {
            stickerList.startAnimation(stickerHideAnim);
            if (hideStickerRunnable != null) {
                uiHandler.removeCallbacks(hideStickerRunnable);
                hideStickerRunnable = null;
            }
            uiHandler.postDelayed(() -> clearStickerList(), 200L);
        }
    }

    private void clearStickerList() {
        similarStickers.clear();
        stickerAdapter.resetState();
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * The toast warns that a sticker is active, but the eye-enlarge level is still stored and
     * applied.
     */
    @Override
    public final void setEyeEnlarge(int level) {
        if (cameraModule.sticker != null) {
            Toast.makeText(getContext(), R.string.id, Toast.LENGTH_SHORT).show();
        }
        cameraModule.brightnessLevel = level;
        cameraModule.applyBeauty();
    }

    /**
     * Same flow as setEyeEnlarge for whitenLevel. This change also counts as a beauty adjustment
     * for onStop.
     */
    @Override
    public final void setFaceLift(int level) {
        if (cameraModule.sticker != null) {
            Toast.makeText(getContext(), R.string.id, Toast.LENGTH_SHORT).show();
        }
        cameraModule.whitenLevel = level;
        cameraModule.applyBeauty();
        beautyLevelAdjusted = true;
    }

    @Override
    public final void onBeautyLevelChanged(int level) {
        cameraModule.setSmoothLevel(level);
        beautyLevelAdjusted = true;
    }

    @Override
    public final void setWhiten(int level) {
        // slimLevel is the whiten level that applyBeauty draws and onStop stores.
        cameraModule.slimLevel = level;
        cameraModule.applyBeauty();
    }

    /**
     * filterChanged is set either way. With openStore, the filter store opens on its filter tab
     * and the camera filter is left as it was.
     */
    @Override
    public final void onSelected(FilterInfo info, boolean openStore) {
        filterChanged = true;
        if (openStore) {
            Intent intent = new Intent(getActivity(), FilterActivity.class);
            intent.putExtra("intent_key_default_tab", "tab_filter");
            intent.putExtra("show_default_tab_only", true);
            intent.putExtra("entry_from", 0);
            startActivity(intent);
            return;
        }
        cameraModule.setFilter(info);
    }

    /**
     * With no face and a sticker applied, a resumed front camera shows the "no face" tip, and
     * other cases clear the tip. With a face and a pending trigger, face or gesture hint, one hint
     * shows for 3 seconds, chosen in the order face, gesture, trigger. Other face events clear the
     * tip unless a timed hint is showing.
     */
    @Override
    public final void onFaceDetected(boolean faceDetected) {
        if (!faceDetected) {
            if (!tipShowing && liveStickerApplied) {
                if (isResumed() && cameraModule.cameraController.isFrontFacing) {
                    showTip(getString(R.string.b25));
                    return;
                }
                showTip(null);
            }
            return;
        }
        if ((cameraModule.triggerHintPending || cameraModule.faceHintPending || cameraModule.gestureHintPending)
                && !stickerChanged && !tipShowing) {
            // Both flags are set before the delayed reset. Repeated detections within the 3
            // seconds therefore do nothing, and stickerChanged stays true afterwards so the hint
            // appears once per applied sticker.
            tipShowing = true;
            stickerChanged = true;
            if (isResumed()) {
                showTip(cameraModule.faceHintPending ? getString(R.string.a9e)
                        : cameraModule.gestureHintPending ? getString(R.string.a9f)
                        : cameraModule.triggerHintPending ? getString(R.string.a9_)
                        : getString(R.string.a9a));
            }
            uiHandler.postDelayed(() -> resetTipState(), 3000L);
            return;
        }
        if (!tipShowing) {
            showTip(null);
        }
    }

    /**
     * Ends the timed hint window started in onFaceDetected.
     */
    private void resetTipState() {
        showTip(null);
        tipShowing = false;
    }

    /**
     * Runs once the module has applied its settings. It hands the module to the preview, enables
     * the buttons that onCreateView disabled, and sizes the preview for the ratio mode. It then
     * recolours each control by whether the preview lies under it and passes the preview's top and
     * bottom to onSizeChanged2.
     */
    @Override
    public void onSettingsApplied() {
        cameraPreview.setCameraModule(cameraModule);
        updateFlashIcons();
        switchCameraButton.setEnabled(true);
        if (ratioButton != null) {
            ratioButton.setEnabled(true);
        }
        if (ratioMenuItem != null) {
            ratioMenuItem.setEnabled(true);
        }

        int mode = cameraModule.filterMode;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraPreview.getLayoutParams();
        int screenWidth = DisplayUtils2.getScreenWidth();
        int screenHeight = DisplayUtils2.getScreenHeight();
        boolean darkIcons;
        int previewHeight;
        int previewWidth;
        int topPadding;
        switch (mode) {
            // Full screen uses the long side as height and the short side as width, with no top
            // offset. 4:3 keeps the short side as width and sets height to width × 4/3, so 1080
            // becomes 1440.
            case CameraController2.RatioMode.SCREEN_RATIO:
                previewHeight = Math.max(screenWidth, screenHeight);
                previewWidth = Math.min(screenWidth, screenHeight);
                params.topMargin = 0;
                topPadding = 0;
                darkIcons = false;
                break;
            case CameraController2.RatioMode.RATIO_4_3:
                previewWidth = Math.min(screenWidth, screenHeight);
                previewHeight = (int) (previewWidth * 1.3333334F);
                params.topMargin = 0;
                darkIcons = false;
                topPadding = 0;
                break;
            // The square preview starts below a top offset equal to the theme's action bar size.
            // If that attribute is missing or resolves to zero, the g3 dimension is used instead.
            // The height equals the width.
            case CameraController2.RatioMode.SQUARE: {
                previewWidth = Math.min(screenWidth, screenHeight);
                TypedValue tv = new TypedValue();
                if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    topPadding = TypedValue.complexToDimensionPixelSize(tv.data,
                            getContext().getResources().getDisplayMetrics());
                } else {
                    topPadding = 0;
                }
                if (topPadding <= 0) {
                    topPadding = (int) AppContext.get().getResources().getDimension(R.dimen.g3);
                }
                params.topMargin = topPadding;
                previewHeight = previewWidth;
                darkIcons = true;
                break;
            }
            // An unknown mode collapses the preview size to zero.
            default:
                darkIcons = false;
                previewHeight = 0;
                previewWidth = 0;
                topPadding = 0;
                break;
        }

        // Only the square mode selects darkIcons, and only the top buttons and the timer text
        // follow that choice.
        if (darkIcons) {
            if (homeButton != null) {
                homeButton.showOffImage();
            }
            if (dismissButton != null) {
                dismissButton.showOffImage();
            }
            if (flashButton != null) {
                flashButton.showOffImage();
            }
            moreButton.showOffImage();
            if (ratioButton != null) {
                ratioButton.showOffImage();
            }
            timerText.setTextColor(Color.BLACK);
        } else {
            if (homeButton != null) {
                homeButton.showOnImage();
            }
            if (dismissButton != null) {
                dismissButton.showOnImage();
            }
            if (flashButton != null) {
                flashButton.showOnImage();
            }
            moreButton.showOnImage();
            if (ratioButton != null) {
                ratioButton.showOnImage();
            }
            timerText.setTextColor(Color.WHITE);
        }

        // Full-screen mode replaces the computed height with MATCH_PARENT. The computed height is
        // still used for the colour checks below.
        params.height = previewHeight;
        params.width = previewWidth;
        if (mode == CameraController2.RatioMode.SCREEN_RATIO) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // The grid and blur cover receive the same params object, so both overlays cover exactly
        // the preview's area.
        cameraPreview.setLayoutParams(params);
        if (gridPreview != null) {
            gridPreview.setLayoutParams(params);
        }
        if (blurCover != null) {
            blurCover.setLayoutParams(params);
        }

        // The preview's bottom edge in screen pixels. For example, a 4:3 preview 1080 wide with no
        // top offset ends at 1440.
        int cameraPreviewBottomMarginTop = previewHeight + topPadding;
        Logger.debug("ratioUITest", "updateBottomButtonColorByPreviewHeight height: ".concat(String.valueOf(cameraPreviewBottomMarginTop)));
        updateButtonColor(cameraPreviewBottomMarginTop, beautyButton);
        if (stickerButton != null) {
            updateButtonColor(cameraPreviewBottomMarginTop, stickerButton);
        }
        updateButtonColor(cameraPreviewBottomMarginTop, filterButton);

        // Subtracting the translation measures the shutter at its resting position, even while a
        // panel has pushed it down.
        int shutterButtonBottomBorderMarginScreenTop = (int) (DisplayUtils2.getViewScreenTop(shutterButton)
                + shutterButton.getHeight() - shutterButton.getTranslationY());
        Logger.debug("ratioUITest", "shutterButtonBottomBorderMarginScreenTop: ".concat(String.valueOf(shutterButtonBottomBorderMarginScreenTop)));

        // The shutter button sits on the preview when the preview reaches its bottom edge.
        if (cameraPreviewBottomMarginTop >= shutterButtonBottomBorderMarginScreenTop) {
            shutterButton.applyState(true, true);
        } else {
            shutterButton.applyState(false, false);
        }

        // The switch button uses its on image only if the preview starts above the button's bottom
        // and reaches at least the button's top, meaning the preview overlaps the button.
        int cameraImageButtonBottomMarginTop = DisplayUtils2.getViewScreenBottom(switchCameraButton);
        int cameraImageButtonTopMarginTop = DisplayUtils2.getViewScreenBottom(switchCameraButton)
                - switchCameraButton.getHeight();
        if (topPadding < cameraImageButtonBottomMarginTop
                && cameraPreviewBottomMarginTop >= cameraImageButtonTopMarginTop) {
            switchCameraButton.showOnImage();
        } else {
            switchCameraButton.showOffImage();
        }

        // If the preview ends above the bottom bar's lower edge, the selected label is black and
        // the other uses colour eg. Otherwise the selected label is white and the other uses
        // colour ef.
        if (cameraPreviewBottomMarginTop < DisplayUtils2.getViewScreenTop(bottomBar) + bottomBar.getHeight()) {
            if (cameraMode == MODE_PHOTO) {
                photoLabel.setTextColor(Color.BLACK);
                videoLabel.setTextColor(getContext().getResources().getColor(R.color.eg));
            } else {
                photoLabel.setTextColor(getContext().getResources().getColor(R.color.eg));
                videoLabel.setTextColor(Color.BLACK);
            }
        } else if (cameraMode == MODE_PHOTO) {
            photoLabel.setTextColor(Color.WHITE);
            videoLabel.setTextColor(getContext().getResources().getColor(R.color.ef));
        } else {
            photoLabel.setTextColor(getContext().getResources().getColor(R.color.ef));
            videoLabel.setTextColor(Color.WHITE);
        }
        onSizeChanged2(topPadding, cameraPreviewBottomMarginTop);
    }

    /**
     * x and y are fractions of the preview. For example, on a 1080×1440 preview at y 0, (0.25,
     * 0.5) becomes pixel (270, 720). The zoom bar is created on first use, centred on that point,
     * and placed on the side chosen by setBarPos(x > 0.5).
     */
    @Override
    public final void onFocusPosition(float x, float y) {
        int focusX = (int) (cameraPreview.getWidth() * x);
        int focusY = (int) (cameraPreview.getHeight() * y + cameraPreview.getY());
        if (zoomBar == null) {
            zoomBar = new ZoomBar(getContext());
            zoomBar.setProgressListener((progress) -> onZoomProgress(progress));
            rootView.addView(zoomBar);
        }
        zoomBar.reset();
        zoomBar.setBarPos(x > 0.5);
        // A pending hide from earlier focus or zoom activity is cancelled, so it cannot hide the
        // bar that is just being shown.
        uiHandler.removeCallbacks(hideZoomRunnable);

        int zoomBarSize = getContext().getResources().getDimensionPixelSize(R.dimen.fx)
                + getContext().getResources().getDimensionPixelSize(R.dimen.fw) * 2;
        RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(zoomBarSize, zoomBarSize);
        int half = zoomBarSize / 2;
        zoomParams.setMargins(focusX - half, focusY - half, -half, -half);
        zoomBar.setLayoutParams(zoomParams);
        zoomBar.setVisibility(View.VISIBLE);

        // The bar shrinks from 1.5× and fades in over 200 ms. From 200 ms on it flickers between
        // 0.8 and 0.2 alpha every 50 ms with no end; onFocusMove cancels that.
        AnimationSet zoomBarAnim = new AnimationSet(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(200L);
        scaleAnim.setInterpolator(new DecelerateInterpolator());
        zoomBarAnim.addAnimation(scaleAnim);

        AlphaAnimation alphaInAnim = new AlphaAnimation(0f, 1f);
        alphaInAnim.setDuration(200L);
        zoomBarAnim.addAnimation(alphaInAnim);

        AlphaAnimation alphaAnim = new AlphaAnimation(0.8f, 0.2f);
        alphaAnim.setDuration(50L);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setRepeatMode(Animation.REVERSE);
        alphaAnim.setStartOffset(200L);
        zoomBarAnim.addAnimation(alphaAnim);
        zoomBar.startAnimation(zoomBarAnim);
    }

    /**
     * Each zoom step applies the zoom, keeps the bar active and restarts the 2-second hide timer.
     */
    private void onZoomProgress(int progress) {
        cameraModule.setZoom(progress, true);
        zoomBar.activate();
        uiHandler.removeCallbacks(hideZoomRunnable);
        uiHandler.postDelayed(hideZoomRunnable, 2000L);
    }

    /**
     * Stops the flicker. A manual focus keeps the bar for 2 seconds, and autofocus hides it at
     * once. The bar's seek bar is then rebuilt at 50 and the module's zoom is set to match.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final void onFocusMove(boolean autoFocus) {
        if (zoomBar == null) {
            return;
        }
        if (zoomBar.getAnimation() != null) {
            zoomBar.getAnimation().cancel();
        }
        zoomBar.clearAnimation();
        uiHandler.removeCallbacks(hideZoomRunnable);
        if (!autoFocus) {
            uiHandler.postDelayed(hideZoomRunnable, 2000L);
        } else {
            zoomBar.setVisibility(View.INVISIBLE);
        }

        // Rebuild the zoom seek bar at the middle position.
        ZoomBar bar = zoomBar;
        bar.lastProgress = 50;
        bar.reset();
        bar.seekBar = new VerticalSeekBar(bar.context);
        // Progress runs from 0 to 100. The seek bar itself is disabled, so zoom changes come only
        // from onTouchZoom's drag handling and the progress listener.
        bar.seekBar.setMax(100);
        Bitmap thumb = ((BitmapDrawable) bar.getResources().getDrawable(R.drawable.n5)).getBitmap();
        int thumbSize = DisplayUtils2.dpToPx(23.0F);
        BitmapDrawable thumbDrawable = new BitmapDrawable(bar.getResources(),
                Bitmap.createScaledBitmap(thumb, thumbSize, thumbSize, true));
        bar.seekBar.setThumb(thumbDrawable);
        bar.seekBar.setProgressDrawable(bar.getResources().getDrawable(R.drawable.n4));
        bar.deactivate();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = DisplayUtils2.dpToPx(8.0F);
        params.setMargins(margin, 0, margin, 0);
        // barOnLeft, set through setBarPos, decides on which side of the focus ring the seek bar
        // sits.
        if (bar.barOnLeft) {
            params.addRule(RelativeLayout.LEFT_OF, bar.focusView.getId());
        } else {
            params.addRule(RelativeLayout.RIGHT_OF, bar.focusView.getId());
        }
        bar.seekBar.setLayoutParams(params);
        bar.seekBar.setEnabled(false);
        bar.setProgress(50);
        bar.addView(bar.seekBar);
        bar.seekBar.setOnSeekBarChangeListener(new ZoomBar.SeekBarChangeListener(bar));
        cameraModule.setZoom(zoomBar.getProgress(), false);
    }

    /**
     * Binds only the views this class uses without null checks, plus a few optional ones. It reads
     * from rootView, which must already hold the inflated layout. Subclasses override it to bind
     * the remaining optional views.
     */
    protected void bindViews(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        cameraPreview = (CameraPreview) rootView.findViewById(R.id.mw);
        previewHolder = (CameraPreviewHolder) rootView.findViewById(R.id.my);
        beautyButton = (CameraImageButton) rootView.findViewById(R.id.hb);
        stickerButton = (CameraImageButton) rootView.findViewById(R.id.b4_);
        filterButton = (CameraImageButton) rootView.findViewById(R.id.a1m);
        timerText = (TextView) rootView.findViewById(R.id.bcy);
        shutterButton = (ShutterButton) rootView.findViewById(R.id.b2b);
        flashButton = (CameraImageButton) rootView.findViewById(R.id.a3y);
        ratioButton = (CameraImageButton) rootView.findViewById(R.id.ark);
        switchCameraButton = (CameraImageButton) rootView.findViewById(R.id.b6a);
        moreButton = (CameraImageButton) rootView.findViewById(R.id.aks);
        albumThumbnail = (ImageView) rootView.findViewById(R.id.a5g);
        closeButtonGroup = (ViewGroup) rootView.findViewById(R.id.a5h);
        photoLabel = (TextView) rootView.findViewById(R.id.bav);
        videoLabel = (TextView) rootView.findViewById(R.id.bbe);
        bottomBar = (RelativeLayout) rootView.findViewById(R.id.axo);
    }

    private void onHomeClick(View v) {
        if (cameraCallback != null) {
            cameraCallback.onResult(0, "camera_home_icon_clicked");
        }
    }

    private void onDismissClick(View v) {
        if (cameraCallback != null) {
            cameraCallback.onResult(0, "camera_dismiss_icon_clicked");
        }
    }

    private void onFlashClick(View v) {
        toggleFlash();
    }

    /**
     * The ratio button stays disabled from the click until the next onSettingsApplied, so repeated
     * taps cannot cycle past a mode that has not been applied yet.
     */
    private void onRatioClick(View v) {
        cancelCountdown();
        ratioButton.setEnabled(false);
        cameraModule.cycleRatio();
        updateRatioIcon();
    }

    private void onStickerClick(View v) {
        openStickerPanel(cameraModule.sticker);
    }

    private void onFilterClick(View v) {
        openFilterPanel();
    }

    /**
     * The button stays disabled until onSettingsApplied. Flash is turned off before the camera
     * stops. The camera id advances modulo the device's camera count; with two cameras, 0 goes to
     * 1 and 1 goes back to 0. The log reads the facing of the newly started camera.
     */
    private void onSwitchCameraClick(View v) {
        switchCameraButton.setEnabled(false);
        cancelCountdown();
        CameraFeature controller = cameraModule;
        if (CameraFeature.CameraState.isFlashOn(controller.state)) {
            controller.toggleFlash();
        }
        controller.stop();
        CameraFeature.CameraState.setCameraId(controller.state,
                (CameraFeature.CameraState.getCameraId(controller.state) + 1) % Camera.getNumberOfCameras());
        controller.start();
        Analytics.logEvent("camera_front_switch", "camera_facing",
                cameraModule.cameraController.isFrontFacing ? "front" : "back");
    }

    private void onShutterClick(View v) {
        onCaptureRequested();
    }

    /**
     * With the gallery lock on, a dialog appears. Its positive button only dismisses it, and its
     * negative button opens the album and posts the locker finish event. Otherwise the album opens
     * straight away.
     */
    private void onCloseClick(View v) {
        if (galleryLocked) {
            new AlertDialog.Builder(getActivity(), R.style.ll).setMessage(getString(R.string.cb))
                    .setPositiveButton(getString(R.string.c5), (dialog, which) -> dismissDialog(dialog, which))
                    .setNegativeButton(getString(R.string.af8), (dialog, which) -> onLockerExit(dialog, which))
                    .create().show();
            return;
        }
        openAlbum();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onLockerExit(DialogInterface dialog, int which) {
        openAlbum();
        EventBus.post("locker_event_finish_self");
    }

    private void onPhotoModeClick(View v) {
        if (cameraMode != MODE_PHOTO) {
            switchMode();
        }
    }

    private void onVideoModeClick(View v) {
        if (cameraMode != MODE_VIDEO) {
            switchMode();
        }
    }

    /**
     * The hint and the logged label both reflect the state after toggling.
     */
    private void toggleFlash() {
        cameraModule.toggleFlash();
        showHint(CameraFeature.CameraState.isFlashOn(cameraModule.state) ? R.string.yt : R.string.ys);
        String flash = CameraFeature.CameraState.isFlashOn(cameraModule.state) ? "on" : "off";
        updateFlashIcons();
        Analytics.logEvent("camera_flash_switch", "logLabel", flash);
    }

    /**
     * Like onRatioClick, but it disables the menu item instead of the button and sets the menu
     * icon for the new mode. An unknown mode gives icon id 0.
     */
    private void onRatioMenuClick(View v) {
        cancelCountdown();
        ratioMenuItem.setEnabled(false);
        cameraModule.cycleRatio();
        int iconId = 0;
        switch (cameraModule.filterMode) {
            case CameraController2.RatioMode.SCREEN_RATIO:
                iconId = R.drawable.ic_ratio_full;
                break;
            case CameraController2.RatioMode.RATIO_4_3:
                iconId = R.drawable.ic_ratio_4_3;
                break;
            case CameraController2.RatioMode.SQUARE:
                iconId = R.drawable.ic_ratio_1_1;
                break;
            default:
                break;
        }
        ratioMenuItem.setOffImageId(iconId);
    }

    /**
     * Ignored when the camera reports no flash support.
     */
    private void onFlashMenuClick(View v) {
        if (!cameraModule.flashSupported) {
            return;
        }
        toggleFlash();
    }

    /**
     * Cycles through the enum order: off, 3 s, 10 s, then off again. For example, from 10 s, (2 +
     * 1) % 3 = 0 gives OFF. A running countdown is cancelled first so it cannot fire with the old
     * duration.
     */
    private void onTimerClick(View v) {
        if (timerRunning) {
            cancelCountdown();
        }
        TimerMode[] modes = TimerMode.values();
        timerMode = modes[(timerMode.ordinal() + 1) % modes.length];
        showHint(timerMode.labelRes);
        timerMenuItem.setOnImageResId(timerMode.iconRes);
        timerMenuItem.setTurnedOn(timerMode.durationMs > 0L);
        Analytics.logEvent("camera_more_button_clicked", "type", "timer");
    }

    private void onVignetteClick(View v) {
        vignetteMenuItem.toggle();
        cameraModule.vignetteEnabled = vignetteMenuItem.turnedOn;
        cameraModule.applyBeauty();
        Analytics.logEvent("camera_more_button_clicked", "type", "vignette");
    }

    /**
     * Turning touch mode on resets the blur cover to mode 0, because onInterceptTouch passes
     * touches to the blur cover instead of shooting while blur is on.
     */
    private void onTouchModeClick(View v) {
        touchMenuItem.toggle();
        if (touchMenuItem.turnedOn && blurCover != null) {
            blurCover.setCurrentMode(0);
            updateBlurState();
        }
        if (touchMenuItem.turnedOn) {
            showHint(R.string.b1y);
        } else {
            showHint(R.string.b1x);
        }
        Analytics.logEvent("camera_more_button_clicked", "type", "touch");
    }

    /**
     * The grid view is looked up on first use. Its visibility and its grid drawing both follow the
     * menu item's state.
     */
    private void onGridClick(View v) {
        if (gridPreview == null) {
            gridPreview = (GridPreview) rootView.findViewById(R.id.mx);
        }
        gridMenuItem.toggle();
        if (gridMenuItem.turnedOn) {
            gridPreview.setVisibility(View.VISIBLE);
            gridPreview.setGridOn(true);
        } else {
            gridPreview.setVisibility(View.GONE);
            gridPreview.setGridOn(false);
        }
        Analytics.logEvent("camera_more_button_clicked", "type", "grid");
    }

    /**
     * The blur cover is bound on first use. Its mode cycles 0 → 1 → 2 → 0. Any non-zero mode turns
     * touch-to-shoot off and shows the matching hint.
     */
    private void onBlurClick(View v) {
        if (blurCover == null) {
            blurCover = (BlurCoverView) rootView.findViewById(R.id.mm);
            blurCover.setApplyBlurEffectListener(this);
        }
        blurCover.setCurrentMode((blurCover.currentMode + 1) % 3);
        updateBlurState();
        if (blurCover.getCurrentMode() != 0 && touchMenuItem != null && touchMenuItem.turnedOn) {
            showHint(R.string.b1x);
            touchMenuItem.setTurnedOn(false);
        }
        Analytics.logEvent("camera_more_button_clicked", "type", "blur");
    }

    /**
     * Sets the light and dark icon pair for the current ratio. onSettingsApplied later picks one
     * of them with showOnImage or showOffImage.
     */
    private void updateRatioIcon() {
        int ratioResId = 0;
        int blackRatioResId;
        switch (cameraModule.filterMode) {
            case CameraController2.RatioMode.SCREEN_RATIO:
                ratioResId = R.drawable.ic_ratio_full;
                blackRatioResId = R.drawable.ic_ratio_full_black;
                break;
            case CameraController2.RatioMode.RATIO_4_3:
                ratioResId = R.drawable.ic_ratio_4_3;
                blackRatioResId = R.drawable.ic_ratio_4_3_black;
                break;
            case CameraController2.RatioMode.SQUARE:
                ratioResId = R.drawable.ic_ratio_1_1;
                blackRatioResId = R.drawable.ic_ratio_1_1_black;
                break;
            default:
                blackRatioResId = 0;
                break;
        }
        ratioButton.setImageResIds(ratioResId, blackRatioResId);
    }

    /**
     * Mode 0 is off and hides the cover. Mode 1 shows the circle icon and mode 2 the line icon,
     * matching the radial and linear filters built in onCoverDismiss. Any non-zero mode also turns
     * the touch item off.
     */
    private void updateBlurState() {
        if (blurMenuItem == null || blurCover == null) {
            return;
        }
        int mode = blurCover.getCurrentMode();
        switch (mode) {
            case 0:
                blurMenuItem.setTurnedOn(false);
                blurMenuItem.setOnImageResId(R.drawable.ic_blur_off_img);
                break;
            case 1:
                blurMenuItem.setTurnedOn(true);
                blurMenuItem.setOnImageResId(R.drawable.ic_blur_circle);
                break;
            case 2:
                blurMenuItem.setTurnedOn(true);
                blurMenuItem.setOnImageResId(R.drawable.ic_blur_line);
                break;
            default:
                break;
        }
        if (mode != 0) {
            if (touchMenuItem != null) {
                touchMenuItem.setTurnedOn(false);
            }
            blurCover.setVisibility(View.VISIBLE);
            return;
        }
        blurCover.setVisibility(View.INVISIBLE);
    }

    /**
     * The lock icon wins while the gallery is locked. Otherwise the thumbnail is the first photo
     * of the first album, or the placeholder a7d when that photo or its path is missing.
     */
    private void refreshThumbnail() {
        if (galleryLocked) {
            ImageLoader3.with(this).load(AppCompatResources.getDrawable(getContext(), R.drawable.ic_gallery_lock)).apply(getRequestOptions())
                    .into(albumThumbnail);
            return;
        }
        AlbumSettings.isAlbumPinningDisabled();
        String firstAlbum = AlbumManager.getInstance().getAlbumIdAt(0);
        AlbumManager.MediaItem item = AlbumManager.getInstance().getFirstPhoto(firstAlbum);
        if (item != null && !TextUtils.isEmpty(item.getPath())) {
            ImageLoader3.with(this).load(item.getPath()).apply(getRequestOptions()).into(albumThumbnail);
            return;
        }
        ImageLoader3.with(this).load(Integer.valueOf(R.drawable.a7d)).apply(getRequestOptions()).into(albumThumbnail);
    }

    /**
     * A new options object on each call. Subclasses can override it to change how the thumbnail
     * loads.
     */
    protected ImageOptions getRequestOptions() {
        return new ImageOptions();
    }

    /**
     * Permission request 3, tagged "photoAlbum", guards the single-photo screen. A denial does
     * nothing.
     */
    private void openAlbum() {
        PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                AlbumSettings.isAlbumPinningDisabled();
                Intent intent = new Intent(getActivity(), SinglePhotoActivity.class);
                intent.putExtra("intent_extra_edit_photo_from_key", "intent_extra_edit_photo_from_camera");
                intent.putExtra("intent_extra_show_interstitial_ad", true);
                startActivity(intent);
                Analytics.logEvent("photo_preview_click", "photo_preview_click_entry", "camera");
            }

            @Override
            public void onDenied() {
            }
        }, 3, "photoAlbum");
    }

    /**
     * Milliseconds become whole seconds and then hours, minutes and seconds. For example, 3725000
     * ms gives 3725 s and "01:02:05". Locale.US keeps the digits ASCII.
     */
    private void updateRecordTime(long elapsed) {
        elapsed /= 1000L;
        long hour = elapsed / 3600L;
        long min = elapsed % 3600L / 60L;
        long second = elapsed % 60L;
        String time = String.format(Locale.US, "%02d:%02d:%02d", hour, min, second);
        timerText.setText(time);
    }

    /**
     * The first call shows the time at once, and each later run is one second after the previous
     * one.
     */
    private void tickRecordTime() {
        updateRecordTime(System.currentTimeMillis() - captureStartTime);
        uiHandler.postDelayed(updateTimerRunnable, 1000L);
    }

    /**
     * A null module is reported and skipped. The button and menu item follow the flash state, and
     * without flash support both are disabled and the button image is dimmed to alpha 100 of 255.
     */
    private void updateFlashIcons() {
        if (cameraModule == null) {
            DebugLog.logError(new NullPointerException());
            return;
        }
        boolean flashOn = CameraFeature.CameraState.isFlashOn(cameraModule.state);
        if (flashButton != null) {
            flashButton.setImageResIds(flashOn ? R.drawable.ic_flash_on : R.drawable.ic_flash_off,
                    flashOn ? R.drawable.ic_flash_on_black : R.drawable.ic_flash_off_black);
        }
        if (flashMenuItem != null) {
            flashMenuItem.setTurnedOn(flashOn);
        }
        if (cameraModule.flashSupported) {
            if (flashButton != null) {
                flashButton.setEnabled(true);
                flashButton.setImageAlpha(255);
            }
            if (flashMenuItem != null) {
                flashMenuItem.setEnabled(true);
            }
        } else {
            if (flashButton != null) {
                flashButton.setEnabled(false);
                flashButton.setImageAlpha(100);
            }
            if (flashMenuItem != null) {
                flashMenuItem.setEnabled(false);
            }
        }
    }

    /**
     * The target angle is the sensor angle minus the display rotation. Any running rotation is
     * cancelled and a new animation starts from the current rotation. The camera's JPEG rotation
     * is set to the same angle folded into 0–359; for example, -90 becomes 270.
     */
    private void rotateButtons(OrientationSensor.Orientation orientation) {
        int angle = OrientationSensor.toAngle(orientation) - DisplayUtils2.getDisplayRotation();
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
        float rotation = switchCameraButton.getRotation();
        // For example, a current rotation of 270 with a target of 0 gives delta -270. That is less
        // than -180, so the animation runs to 360, a 90-degree turn.
        float delta = angle - rotation;
        // Rotate along the shorter way round.
        rotationAnimator = ValueAnimator.ofFloat(rotation,
                delta > 180.0F ? angle - 360 : delta < -180.0F ? angle + 360 : angle);
        rotationAnimator.addUpdateListener(animator -> onRotationUpdate(animator));
        rotationAnimator.start();
        Camera.Parameters cameraOrientation = cameraModule.cameraController.getParameters();
        if (cameraOrientation != null) {
            cameraOrientation.setRotation((angle + 360) % 360);
            cameraModule.cameraController.setParameters(cameraOrientation);
        }
    }

    /**
     * Every control, including menu items that exist, gets the same angle on each frame, so they
     * all turn together.
     */
    private void onRotationUpdate(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        if (flashButton != null) {
            flashButton.setRotation(value);
        }
        if (homeButton != null) {
            homeButton.setRotation(value);
        }
        if (dismissButton != null) {
            dismissButton.setRotation(value);
        }
        moreButton.setRotation(value);
        if (ratioButton != null) {
            ratioButton.setRotation(value);
        }
        switchCameraButton.setRotation(value);
        closeButtonGroup.setRotation(value);
        beautyButton.setRotation(value);
        if (stickerButton != null) {
            stickerButton.setRotation(value);
        }
        filterButton.setRotation(value);
        if (timerMenuItem != null) {
            timerMenuItem.setRotation(value);
        }
        if (vignetteMenuItem != null) {
            vignetteMenuItem.setRotation(value);
        }
        if (touchMenuItem != null) {
            touchMenuItem.setRotation(value);
        }
        if (gridMenuItem != null) {
            gridMenuItem.setRotation(value);
        }
        if (blurMenuItem != null) {
            blurMenuItem.setRotation(value);
        }
        if (ratioMenuItem != null) {
            ratioMenuItem.setRotation(value);
        }
        if (flashMenuItem != null) {
            flashMenuItem.setRotation(value);
        }
    }

    /**
     * Nothing happens if the selected mode's label is already centred. Otherwise the bottom bar
     * slides by the distance between the two labels, and when the slide ends the labels are laid
     * out again with the selected one centred.
     */
    private void switchModeLabels() {
        int[] videoLabelRule = ((RelativeLayout.LayoutParams) videoLabel.getLayoutParams()).getRules();
        int[] photoLabelRule = ((RelativeLayout.LayoutParams) photoLabel.getLayoutParams()).getRules();

        if (cameraMode == MODE_VIDEO && videoLabelRule[RelativeLayout.CENTER_IN_PARENT] != 0
                || (cameraMode == MODE_PHOTO && photoLabelRule[RelativeLayout.CENTER_IN_PARENT] != 0)) {
            return;
        }
        // Photo to video slides by photoX - videoX, and video to photo by videoX - photoX, so the
        // label being selected moves to the other label's former place.
        float offset = cameraMode == MODE_VIDEO ? (photoLabel.getX() - videoLabel.getX()) : (videoLabel.getX() - photoLabel.getX());

        TranslateAnimation anim = new TranslateAnimation(0.0F, offset, 0.0F, 0.0F);
        anim.setDuration(200L);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation can end after the fragment is detached, and then the context calls
                // below would fail.
                if (!isAdded()) {
                    return;
                }
                // The slide uses fillAfter, so the translation must be cleared before the labels
                // are moved by layout. Otherwise the offset would be applied twice.
                bottomBar.clearAnimation();
                int otherColor;
                if (cameraModule.filterMode == CameraController2.RatioMode.SCREEN_RATIO) {
                    otherColor = getContext().getResources().getColor(R.color.ef);
                } else {
                    otherColor = getContext().getResources().getColor(R.color.eg);
                }
                // Full-screen mode uses white for the selected label and colour ef for the other.
                // Other modes use black and colour eg.
                int selectedColor = cameraModule.filterMode == CameraController2.RatioMode.SCREEN_RATIO ? Color.WHITE : Color.BLACK;

                if (cameraMode == MODE_VIDEO) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoLabel.getLayoutParams().width, videoLabel.getLayoutParams().height);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    videoLabel.setLayoutParams(params);
                    videoLabel.setTextColor(selectedColor);

                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(photoLabel.getLayoutParams().width, photoLabel.getLayoutParams().height);
                    params2.addRule(RelativeLayout.LEFT_OF, R.id.bbe);
                    params2.rightMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.g0);
                    photoLabel.setLayoutParams(params2);
                    photoLabel.setTextColor(otherColor);
                } else if (cameraMode == MODE_PHOTO) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoLabel.getLayoutParams().width, photoLabel.getLayoutParams().height);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    photoLabel.setLayoutParams(params);
                    photoLabel.setTextColor(selectedColor);

                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(videoLabel.getLayoutParams().width, videoLabel.getLayoutParams().height);
                    params2.addRule(RelativeLayout.RIGHT_OF, R.id.bav);
                    params2.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.g0);
                    videoLabel.setLayoutParams(params2);
                    videoLabel.setTextColor(otherColor);
                }
                onLayoutModeChanged();
            }
        });
        bottomBar.startAnimation(anim);
    }

    /**
     * Switching to video waits for the video permission rationale, and only the positive answer
     * changes the mode; a negative answer stays in photo. Switching to photo happens at once. Both
     * paths cancel any countdown and tell the module the capture mode changed.
     */
    private void switchMode() {
        if (cameraMode == MODE_PHOTO) {
            PermissionHelper.requestVideoPermissions(this, new PermissionHelper.RationaleCallback() {
                @Override
                public void onPositiveClick() {
                    cancelCountdown();
                    cameraMode = MODE_VIDEO;
                    Analytics3.logEventWithPairs("camera_switch", "mode", "video");
                    cameraModule.onCaptureModeChanged();
                    updateShutterMode();
                }

                @Override
                public void onNegativeClick() {
                }
            });
            return;
        }
        cancelCountdown();
        cameraMode = MODE_PHOTO;
        Analytics3.logEventWithPairs("camera_switch", "mode", "photo");
        cameraModule.onCaptureModeChanged();
        updateShutterMode();
    }

    /**
     * Re-centres the labels first, then sets shutter mode 1 for photo or 2 for video.
     */
    private void updateShutterMode() {
        switchModeLabels();
        if (cameraMode == MODE_PHOTO) {
            shutterButton.setShutterButtonMode(1);
            return;
        }
        if (cameraMode == MODE_VIDEO) {
            shutterButton.setShutterButtonMode(2);
        }
    }

    /**
     * Running the task at once shows the first number without waiting a second.
     */
    private void startCountdown() {
        timerRunning = true;
        timerEndTime = System.currentTimeMillis() + timerMode.durationMs;
        countdownRunnable.run();
    }

    /**
     * Removing the callback and resetting the end time together make a stale tick impossible.
     * Passing null hides the countdown text.
     */
    private void cancelCountdown() {
        uiHandler.removeCallbacks(countdownRunnable);
        timerRunning = false;
        timerEndTime = 0L;
        showCountdownText(null);
    }

    /**
     * In video mode the shutter toggles recording. If starting fails, a toast shows and nothing
     * else changes. On success the timer starts, shutter mode becomes 3, and the controls hide. In
     * photo mode, a CaptureRunnable runs on the AsyncTask executor and delivers the bitmap to the
     * callback.
     */
    private void takePicture() {
        if (cameraMode == MODE_VIDEO) {
            hideMenuIfShown();
            if (!cameraModule.recording) {
                ArrayList<ShareTarget> items = new ArrayList<>();
                AlbumSettings.isAlbumPinningDisabled();
                items.add(new ShareTarget(AlbumManager.CAMERA_DIR));
                if (!cameraModule.startRecording(items)) {
                    Toast.makeText(getContext(), R.string.b2t, Toast.LENGTH_LONG).show();
                    return;
                }
                if (cameraModule.filter != null) {
                    CameraPreferences.setFilterName(cameraModule.filter.filterName);
                }
                captureStartTime = System.currentTimeMillis();
                tickRecordTime();
                shutterButton.setShutterButtonMode(3);
                // closeSimilarPanels returns true only when it started closing a panel. The
                // shutter is then moved back from its panel position at the same time.
                if (closeSimilarPanels()) {
                    animateShutterBack(null);
                }
                beautyButton.setVisibility(View.INVISIBLE);
                if (stickerButton != null) {
                    stickerButton.setVisibility(View.INVISIBLE);
                }
                filterButton.setVisibility(View.INVISIBLE);
                closeButtonGroup.setVisibility(View.INVISIBLE);
                switchCameraButton.setVisibility(View.INVISIBLE);
                if (homeButton != null) {
                    homeButton.setVisibility(View.INVISIBLE);
                }
                if (dismissButton != null) {
                    dismissButton.setVisibility(View.INVISIBLE);
                }
                bottomBar.setVisibility(View.INVISIBLE);
                if (flashButton != null) {
                    flashButton.setVisibility(View.INVISIBLE);
                }
                if (ratioButton != null) {
                    ratioButton.setVisibility(View.INVISIBLE);
                }
                moreButton.setVisibility(View.INVISIBLE);
                timerText.setVisibility(View.VISIBLE);
                return;
            }
            // The controls come back in stopVideoRecording, which runs from the module's
            // recordingListener.
            cameraModule.stopRecording();
            return;
        }
        CameraController2.PhotoCallback callback = new CameraController2.PhotoCallback() {
            // A null bitmap ends with an error toast. Otherwise the photo is rotated for saving
            // and logged. A challenge capture goes to openChallengePhoto. A normal launch shows
            // the freeze overlay, and lock-screen or capture-intent launches flash the preview and
            // then return or save the photo directly.
            @Override
            public void onPhotoTaken(Bitmap rawPhoto) {
                try {
                    // Without a context the result is dropped without any message.
                    if (getContext() == null) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                if (rawPhoto == null) {
                    Toast.makeText(getContext(), R.string.aje, Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap rotatedPhoto = rotateBitmapForSave(rawPhoto);
                Analytics3.logEventWithPairs("camera_photo_taken", "skin", Integer.toString(cameraModule.smoothLevel),
                        "facelift", Integer.toString(cameraModule.whitenLevel),
                        "enlarge", Integer.toString(cameraModule.brightnessLevel),
                        "filter", cameraModule.filter != null ? cameraModule.filter.filterName : "nofilter",
                        "livesticker", cameraModule.sticker != null ? cameraModule.sticker.name : "nolivesticker");
                if (isChallengeTakePic()) {
                    openChallengePhoto(rotatedPhoto);
                    return;
                }
                // freezeIconType is read here so that inflateFreezeOverlay, called from
                // showFreezePreview below, can pick its save icon from it.
                AdEventLogger.logChance("interstitial_photo_save");
                freezeIconType = (int) AutopilotFacade.getDoubleVariation("topic-6xe92chaf", "photo_freeze_page_save_icon_type", 0.0);
                EventTracker.logTopicEvent("topic-6xe92chaf", "camera_photo_taken");
                EventTracker.logTopicEvent("topic-6xv56yym3", "camera_photo_taken");
                EventTracker.logAppEvent("camera_photo_taken");
                if (cameraModule.filter != null) {
                    CameraPreferences.setFilterName(cameraModule.filter.filterName);
                }
                // With the mirror setting (string key ava, default true) off and the front camera
                // in use, the preview shows a flipped copy and the saved bitmap is the rotated
                // flipped copy. Otherwise the raw image is previewed and the rotated one is kept.
                if (!fromLockScreen && !imageCaptureIntent && !videoCaptureIntent) {
                    String mirrorKey = AppContext.get().getString(R.string.ava);
                    if (!SettingsStore.getInstance().getBoolean(mirrorKey, true) && cameraModule.cameraController.isFrontFacing) {
                        Bitmap mirroredPhoto = mirrorBitmapForPreview(rawPhoto);
                        showFreezePreview(new BitmapDrawable(AppContext.get().getResources(), mirroredPhoto));
                        frozenBitmap = rotateBitmapForSave(mirroredPhoto);
                        return;
                    }
                    showFreezePreview(new BitmapDrawable(AppContext.get().getResources(), rawPhoto));
                    frozenBitmap = rotatedPhoto;
                    return;
                }
                showShutterFlash();
                // An image capture intent gets a quality-100 JPEG. With an output URI, the bytes
                // are written there and the activity finishes with RESULT_OK. Without one, a
                // sampled bitmap is returned as the "data" extra.
                if (imageCaptureIntent) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    rotatedPhoto.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    byte[] bytesToSave = out.toByteArray();
                    if (outputUri != null) {
                        PhotoSaver.writeBytesToUri(getActivity(), bytesToSave, outputUri);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        return;
                    }
                    Bitmap previewBitmap = BitmapRotator.decodeSampledBitmap(bytesToSave);
                    getActivity().setResult(Activity.RESULT_OK, new Intent("inline-data").putExtra("data", previewBitmap));
                    getActivity().finish();
                    return;
                }
                // A lock-screen launch saves straight into the camera album without showing the
                // freeze overlay.
                saveFrozenPhoto(rotatedPhoto);
            }
        };
        AsyncTask.execute(new CaptureRunnable(cameraModule, callback));
    }

    /**
     * Passing null unfreezes: it clears the bitmap, removes the overlay and drops it, so the next
     * capture inflates a new one. A picture is shown only when no overlay exists; while one is
     * present, the call only sets photoFrozen.
     */
    protected final void showFreezePreview(Drawable picture) {
        photoFrozen = picture != null;
        if (picture == null) {
            frozenBitmap = null;
            rootView.removeView(freezeOverlay);
            freezeOverlay = null;
            return;
        }
        if (freezeOverlay == null) {
            inflateFreezeOverlay();
            // The two preload calls run each time a new overlay is built.
            ConfigManager2.getInstance().preload("AppHalfScreenAdExpress", 1);
            ConfigManager2.getInstance().preload("Defuse", 2);
            ((ImageView) freezeOverlay.findViewById(R.id.fi)).setOnClickListener(v -> onFreezeDismissClick(v));
            ((ImageView) freezeOverlay.findViewById(R.id.a02)).setOnClickListener(v -> onFreezeEditClick(v));
            ((ImageView) freezeOverlay.findViewById(R.id.ay5)).setOnClickListener(v -> onFreezeSaveClick(v));
            freezeOverlay.setOnClickListener(v -> onFreezeCloseClick(v));
            // The subclass hook sees the new overlay before the watermark setup.
            onAttachViews(freezeOverlay);
            freezeWatermarkIcon = (ImageView) freezeOverlay.findViewById(R.id.bdp);
            // When watermarks are enabled, a horizontal list offers them, starting from the saved
            // watermark. The icon is rotated to the current orientation and placed in the matching
            // corner. When they are disabled, the icon is removed from layout.
            if (WaterMarkUtils.isWaterMarkEnabled()) {
                RecyclerView freezeList = (RecyclerView) freezeOverlay.findViewById(R.id.bdn);
                freezeList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                freezeList.setAdapter(new WaterMarkAdapter(item -> onWatermarkSelected(item), WaterMarkUtils.getSavedWaterMarkName()));
                int defaultRotation = OrientationSensor.toAngle(orientationSensor.orientation);
                freezeWatermarkIcon.setImageResource(WaterMarkUtils.getWaterMarkResId(WaterMarkUtils.getSavedWaterMarkName()));
                selectedWatermark = WaterMarkUtils.getSavedWaterMarkName();
                freezeWatermarkPanel = (ViewGroup) freezeOverlay.findViewById(R.id.bdm);
                freezeWatermarkPanel.setLayoutParams(buildFreezeBarLayoutParams());
                freezeWatermarkIcon.setRotation(defaultRotation);
                freezeWatermarkIcon.setLayoutParams(buildFreezeLayoutParams(defaultRotation));
                freezeWatermarkIcon.setOnClickListener(v -> onWatermarkToggle(v));
                ((ImageView) freezeOverlay.findViewById(R.id.bdl)).setOnClickListener(v -> onWatermarkConfirmClick(v));
            } else {
                freezeWatermarkIcon.setVisibility(View.GONE);
            }
            // The bottom panel's margin depends on the ratio. The image frame copies the preview's
            // layout params so the frozen photo sits exactly where the preview was.
            freezeBottomPanel = (ViewGroup) freezeOverlay.findViewById(R.id.a4x);
            freezeBottomPanel.setLayoutParams(applyBottomMargin((RelativeLayout.LayoutParams) freezeBottomPanel.getLayoutParams()));
            freezeImageView.setImageDrawable(picture);
            ((FrameLayout) freezeOverlay.findViewById(R.id.aqd)).setLayoutParams(cameraPreview.getLayoutParams());
            freezeOverlay.setVisibility(View.VISIBLE);
            freezeOverlay.bringToFront();
            rootView.addView(freezeOverlay);
        }
    }

    private void onFreezeDismissClick(View v) {
        showFreezePreview(null);
        Analytics.logEvent("camera_photo_freeze_cancel");
        EventTracker.logTopicEvent("topic-6xe92chaf", "photo_freeze_page_back_click");
    }

    /**
     * The editor opens only when a frozen bitmap exists and permission request 3 is granted. The
     * edit event is logged in every case.
     */
    private void onFreezeEditClick(View v) {
        PhotoEditActivity.EntryType editSource = PhotoEditActivity.EntryType.PhotoFrozenEdit;
        if (frozenBitmap != null) {
            PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    PhotoEditEntry.start(getActivity(), frozenBitmap, editSource);
                }

                @Override
                public void onDenied() {
                }
            }, 3, "freezingEdit");
        }
        Analytics.logEvent("camera_photo_freeze_edit");
        EventTracker.logTopicEvent("topic-6xe92chaf", "photo_freeze_page_edit_click");
    }

    /**
     * The bitmap reference is copied before showFreezePreview(null) clears the field. That local
     * copy is what gets saved after the overlay is dismissed on the handler's thread.
     */
    private void onFreezeSaveClick(View v) {
        AlbumSettings.isAlbumPinningDisabled();
        AsyncTask.execute(() -> {
            Bitmap photo = frozenBitmap;
            uiHandler.post(() -> {
                showFreezePreview(null);
                if (photo != null) {
                    saveFrozenPhoto(photo);
                }
            });
        });
        EventTracker.logTopicEvent("topic-6xe92chaf", "photo_freeze_page_save_click");
    }

    private void onFreezeCloseClick(View v) {
        hideWatermarkPanel();
    }

    private void onWatermarkSelected(WaterMark item) {
        freezeWatermarkIcon.setImageResource(WaterMarkUtils.getWaterMarkResId(item.name));
        selectedWatermark = item.name;
    }

    /**
     * The panel shows only from the invisible state. The bottom panel is hidden when the show
     * animation starts, so the two never show together. This click exists only when watermarks are
     * enabled, which is also when the panel is bound.
     */
    private void onWatermarkToggle(View v) {
        Analytics.logEvent("photo_freeze_watermark_clicked");
        if (freezeWatermarkPanel.getVisibility() == View.INVISIBLE) {
            freezeWatermarkPanel.clearAnimation();
            Animation anim = AnimationFactory.createShowAnimation();
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                    freezeWatermarkPanel.setVisibility(View.VISIBLE);
                    if (freezeBottomPanel != null) {
                        freezeBottomPanel.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation a) {
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
            freezeWatermarkPanel.startAnimation(anim);
        }
    }

    private void onWatermarkConfirmClick(View v) {
        hideWatermarkPanel();
    }

    /**
     * The overlay is inflated with rootView as parent for its layout params but not attached;
     * showFreezePreview adds it. The save and back icons each have variants chosen by a value, and
     * unknown values keep the layout's icon.
     */
    private void inflateFreezeOverlay() {
        freezeOverlay = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.fu, rootView, false);
        freezeImageView = (ImageView) freezeOverlay.findViewById(R.id.aqc);

        ImageView freezeSaveIcon = (ImageView) freezeOverlay.findViewById(R.id.ay5);
        ImageView closeIcon = (ImageView) freezeOverlay.findViewById(R.id.fi);

        switch (freezeIconType) {
            case 0:
                freezeSaveIcon.setImageResource(R.drawable.ic_handle_photo_confirm);
                break;
            case 1:
                freezeSaveIcon.setImageResource(R.drawable.ic_handle_photo_confirm1);
                break;
            case 2:
                freezeSaveIcon.setImageResource(R.drawable.ic_handle_photo_confirm2);
                break;
            case 3:
                freezeSaveIcon.setImageResource(R.drawable.ic_handle_photo_confirm3);
                break;
            default:
                break;
        }

        switch ((int) AutopilotFacade.getDoubleVariation("topic-6xe92chaf", "photo_freeze_page_back_icon_type", 0.0)) {
            case 0:
                closeIcon.setImageResource(R.drawable.ic_handle_photo_back);
                break;
            case 1:
                closeIcon.setImageResource(R.drawable.ic_handle_photo_back1);
                break;
            default:
                break;
        }

        TextView tvFp1 = (TextView) freezeOverlay.findViewById(R.id.bb2);
        TextView tvFp2 = (TextView) freezeOverlay.findViewById(R.id.bah);
        TextView tvFp3 = (TextView) freezeOverlay.findViewById(R.id.ba4);

        // A variation of 0.0 hides the three icon labels, and no colouring is needed. Otherwise,
        // full-screen mode gets one text colour with a soft shadow, and 4:3 and square get another
        // colour with no shadow.
        if (AutopilotFacade.getDoubleVariation("topic-6xe92chaf", "photo_freeze_page_icon_add_word", 0.0) == 0.0) {
            tvFp1.setVisibility(View.GONE);
            tvFp2.setVisibility(View.GONE);
            tvFp3.setVisibility(View.GONE);
            return;
        }
        switch (cameraModule.filterMode) {
            case CameraController2.RatioMode.SCREEN_RATIO:
                tvFp1.setTextColor(Color.parseColor("#fffefe"));
                tvFp1.setShadowLayer(4.0F, 0.0F, 1.0F, Color.parseColor("#80000000"));
                tvFp2.setTextColor(Color.parseColor("#fffefe"));
                tvFp2.setShadowLayer(4.0F, 0.0F, 1.0F, Color.parseColor("#80000000"));
                tvFp3.setTextColor(Color.parseColor("#fffefe"));
                tvFp3.setShadowLayer(4.0F, 0.0F, 1.0F, Color.parseColor("#80000000"));
                break;
            case CameraController2.RatioMode.RATIO_4_3:
            case CameraController2.RatioMode.SQUARE:
                tvFp1.setTextColor(Color.parseColor("#4a4a4a"));
                tvFp1.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
                tvFp2.setTextColor(Color.parseColor("#4a4a4a"));
                tvFp2.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
                tvFp3.setTextColor(Color.parseColor("#4a4a4a"));
                tvFp3.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Height of the default display as reported by getSize, used to size the watermark bar.
     */
    private int getScreenHeight() {
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        return point.y;
    }

    /**
     * The icon is a square 20% of the screen width. Its corner follows the rotation: 0 bottom-end,
     * 90 bottom-start, 180 top-start, 270 top-end. Any other angle falls back to bottom-end.
     */
    private static FrameLayout.LayoutParams buildFreezeLayoutParams(int rotation) {
        int width = (int) (DisplayUtils2.screenWidth * 0.2F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
        switch (rotation) {
            case 0:
                params.gravity = Gravity.END | Gravity.BOTTOM;
                break;
            case 90:
                params.gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case 180:
                params.gravity = Gravity.START | Gravity.TOP;
                break;
            case 270:
                params.gravity = Gravity.END | Gravity.TOP;
                break;
            default:
                params.gravity = Gravity.END | Gravity.BOTTOM;
                break;
        }
        return params;
    }

    private RelativeLayout.LayoutParams buildFreezeBarLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bar fills the space below a 4:3 area. For example, 1920 - 1080 × 4 / 3 = 1920 - 1440
        // = 480. Multiplying before dividing keeps the integer result exact for widths divisible
        // by 3.
        params.height = getScreenHeight() - DisplayUtils2.screenWidth * 4 / 3;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return params;
    }

    /**
     * Full-screen mode lifts the panel by the watermark icon's side length, 20% of the screen
     * width, plus 4 dp. Every other mode uses 20 dp.
     */
    private RelativeLayout.LayoutParams applyBottomMargin(RelativeLayout.LayoutParams params) {
        switch (cameraModule.filterMode) {
            case CameraController2.RatioMode.SCREEN_RATIO:
                params.bottomMargin = (int) (DisplayUtils2.screenWidth * 0.2F) + DisplayUtils2.dpToPx(4.0F);
                break;
            case CameraController2.RatioMode.RATIO_4_3:
                params.bottomMargin = DisplayUtils2.dpToPx(20.0F);
                break;
            case CameraController2.RatioMode.SQUARE:
                params.bottomMargin = DisplayUtils2.dpToPx(20.0F);
                break;
            default:
                params.bottomMargin = DisplayUtils2.dpToPx(20.0F);
                break;
        }
        return params;
    }

    /**
     * Acts only on a visible panel. The bottom panel comes back when the hide animation starts,
     * and the watermark panel becomes invisible when it ends, which lets onWatermarkToggle show it
     * again.
     */
    private void hideWatermarkPanel() {
        if (freezeWatermarkPanel != null && freezeWatermarkPanel.getVisibility() == View.VISIBLE) {
            freezeWatermarkPanel.clearAnimation();
            Animation anim = AnimationFactory.createHideAnimation();
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                    if (freezeBottomPanel != null) {
                        freezeBottomPanel.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    freezeWatermarkPanel.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
            freezeWatermarkPanel.startAnimation(anim);
        }
    }

    /**
     * A second press during a countdown cancels it. The timer is skipped while recording, so
     * stopping a video is always immediate.
     */
    private void onCaptureRequested() {
        if (timerRunning) {
            cancelCountdown();
            return;
        }
        if (timerMode.durationMs > 0L && !cameraModule.recording) {
            startCountdown();
            return;
        }
        takePicture();
    }

    /**
     * Ignored while the shutter moves or a video records. An existing panel is shown again and
     * re-selects the applied filter. A new panel gets the current or default filter name and a
     * height that uses the same 0.7 factor as the shrunken shutter in shutterOffset.
     */
    private void openFilterPanel() {
        if (isShutterAnimating() || cameraModule.recording) {
            return;
        }
        ConfigManager2.getInstance().preload("FilterDownloadExpress", 1);
        BaseFilterFragment fragment = (BaseFilterFragment) findFragment(FilterPanelFragment.class.getName());
        FilterInfo appliedFilter = cameraModule.filter;
        if (fragment == null) {
            fragment = BaseFilterFragment.newInstance(cameraModule.filter != null ? cameraModule.filter.filterName : FilterRepository.getDefaultFilter(), 1,
                    getContext().getResources().getDimensionPixelSize(R.dimen.x1)
                            + (int) (getContext().getResources().getDimensionPixelSize(R.dimen.x2) * 0.7F)
                            + getContext().getResources().getDimensionPixelSize(R.dimen.x0)
                            - getContext().getResources().getDimensionPixelSize(R.dimen.m0));
            getChildFragmentManager().beginTransaction().add(R.id.kg, fragment, FilterPanelFragment.class.getName()).commit();
        } else {
            if (fragment.isHidden()) {
                getChildFragmentManager().beginTransaction().show(fragment).commit();
            }
            if (appliedFilter != null) {
                fragment.selectFilter(appliedFilter);
            }
        }
        Analytics.logEvent("camera_filter_entry");
        setFilterNewMark(false);
        currentPanel = fragment;
        enterPanelMode();
    }

    /**
     * true shows the mark and logs it. false logs a click only if the mark was showing, then
     * clears it and records the visit with NewMarkManager.
     */
    private void setStickerNewMark(boolean has) {
        if (stickerButton != null) {
            if (has) {
                stickerButton.setShowNewMark(true);
                Analytics.logEvent("camera_sticker_icon_new_showed");
                return;
            }
            if (stickerButton.showNewMark) {
                Analytics.logEvent("camera_sticker_icon_new_clicked");
            }
            stickerButton.setShowNewMark(false);
            NewMarkManager.getInstance().markVisited(NewMarkManager.cameraLiveSticker);
        }
    }

    private void setFilterNewMark(boolean has) {
        if (filterButton != null) {
            if (has) {
                filterButton.setShowNewMark(true);
                Analytics.logEvent("camera_filter_icon_new_showed");
                return;
            }
            if (filterButton.showNewMark) {
                Analytics.logEvent("camera_filter_icon_new_clicked");
            }
            filterButton.setShowNewMark(false);
            NewMarkManager.getInstance().markVisited(NewMarkManager.cameraFilter);
        }
    }

    /**
     * Ignored while the shutter moves or a video records. The target sticker is stored in the
     * panel's arguments. Only a panel that is already added is told to restoreSelection; a panel
     * just added by this call has not yet been added when the check runs.
     */
    private void openStickerPanel(LiveSticker target) {
        if (isShutterAnimating() || cameraModule.recording) {
            return;
        }
        ConfigManager2.getInstance().preload("FilterDownloadExpress", 1);
        ConfigManager2.getInstance().preload("RewardVideo", 3);
        StickerPanelFragment fragment = (StickerPanelFragment) findFragment(StickerPanelFragment.class.getName());
        if (fragment == null) {
            fragment = StickerPanelFragment.newInstance(target);
            getChildFragmentManager().beginTransaction().add(R.id.kg, fragment, StickerPanelFragment.class.getName()).commit();
        } else if (fragment.isHidden()) {
            getChildFragmentManager().beginTransaction().show(fragment).commit();
        }
        if (target != null) {
            fragment.getArguments().putParcelable("live_sticker_selected", target);
            if (fragment.isAdded()) {
                fragment.restoreSelection();
            }
        }
        Analytics.logEvent("camera_live_sticker_entry");
        setStickerNewMark(false);
        currentPanel = fragment;
        enterPanelMode();
    }

    /**
     * Acts only on a panel that is visible and not in the middle of its own animation. It plays
     * the hide animation and removes the fragment when the animation ends, if this fragment is
     * still added. It returns true only when a close was started.
     */
    private boolean closeSimilarPanels2(String panelName) {
        if (isShutterAnimating()) {
            return false;
        }
        AnimatedFragment fragment = findFragment(panelName);
        if (fragment != null && !fragment.isHidden() && !(fragment.animation != null
                && fragment.animation.hasStarted() && !fragment.animation.hasEnded())) {
            Animation anim = AnimationFactory.createHideAnimation();
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation a) {
                    if (isAdded()) {
                        getChildFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }

                @Override
                public void onAnimationStart(Animation a) {
                }
            });
            fragment.startAnimation(anim);
            return true;
        }
        return false;
    }

    /**
     * || short-circuits, so at most one panel closes per call, checked in the order filter,
     * beauty, sticker.
     */
    private boolean closeSimilarPanels() {
        return closeSimilarPanels2(FilterPanelFragment.class.getName())
                || closeSimilarPanels2(BeautyPanelFragment.class.getName())
                || closeSimilarPanels2(StickerPanelFragment.class.getName());
    }

    /**
     * The shutter and side buttons come back only when a panel actually started closing.
     */
    private boolean closePanelIfShown() {
        if (closeSimilarPanels()) {
            hidePanelAnimated();
            return true;
        }
        return false;
    }

    /**
     * Returns false while the menu still has a view Animation running. Otherwise a visible menu
     * fades out and true is returned at once, even though menuShown only becomes false when the
     * fade ends.
     */
    private boolean hideMenuIfShown() {
        if (moreMenu != null && menuShown) {
            if (moreMenu.getAnimation() != null && !moreMenu.getAnimation().hasEnded()) {
                return false;
            }
            moreMenu.animate().alpha(0.0F).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    moreMenu.setVisibility(View.INVISIBLE);
                    menuShown = false;
                }
            });
            return true;
        }
        return false;
    }

    /**
     * All three panels are looked up by their class-name tags and cast to AnimatedFragment, so
     * each panel class must extend it.
     */
    private AnimatedFragment findFragment(String fragmentName) {
        return (AnimatedFragment) getChildFragmentManager().findFragmentByTag(fragmentName);
    }

    private void hideHint() {
        hintView.setVisibility(View.INVISIBLE);
    }

    /**
     * The hint view is inflated on first use. Removing the pending hide before posting a new one
     * gives each hint the full 2 seconds.
     */
    private void showHint(int stringId) {
        if (hintView == null) {
            hintView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.fx, rootView, false);
            rootView.addView(hintView);
        }
        hintView.setText(getString(stringId));
        hintView.setVisibility(View.VISIBLE);
        hintView.removeCallbacks(hideHintRunnable);
        hintView.postDelayed(hideHintRunnable, 2000L);
    }

    /**
     * A null tip, or a fragment that is not resumed, hides the tip instead of showing it.
     */
    private void showTip(String tip) {
        if (tip != null && isResumed()) {
            if (tipView == null) {
                tipView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.fv, rootView, false);
                rootView.addView(tipView);
            }
            tipView.setText(tip);
            tipView.setVisibility(View.VISIBLE);
            return;
        }
        if (tipView != null) {
            tipView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Empty or null text hides the view. The same number is not set again, so the 1-second
     * re-posts of one value do not restart the pop animation.
     */
    private void showCountdownText(String text) {
        if (TextUtils.isEmpty(text)) {
            if (countdownView != null) {
                countdownView.setText(text);
                countdownView.setVisibility(View.INVISIBLE);
            }
            return;
        }
        if (countdownView == null) {
            countdownView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.fx, rootView, false);
            rootView.addView(countdownView);
        }
        if (!countdownView.getText().equals(text)) {
            countdownView.setText(text);
            countdownView.setVisibility(View.VISIBLE);
            countdownView.startAnimation(getCountdownAnimation());
        }
    }

    /**
     * Built once and reused. It scales from 1× to 2× and fades in over 100 ms, then fades out from
     * 500 to 600 ms. fillAfter keeps it hidden until the next number starts it again.
     */
    private AnimationSet getCountdownAnimation() {
        if (countdownAnimation == null) {
            countdownAnimation = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 2f, 1f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(100L);
            AlphaAnimation alphaIn = new AlphaAnimation(0.0F, 1.0F);
            alphaIn.setDuration(100L);
            AlphaAnimation alphaOut = new AlphaAnimation(1.0F, 0.0F);
            alphaOut.setDuration(100L);
            alphaOut.setStartOffset(500L);
            countdownAnimation.addAnimation(scaleAnimation);
            countdownAnimation.addAnimation(alphaIn);
            countdownAnimation.addAnimation(alphaOut);
            countdownAnimation.setFillAfter(true);
        }
        return countdownAnimation;
    }

    /**
     * Closing a panel or the menu takes the touch unless blur is on, in which case the blur cover
     * keeps it. Touch mode without blur intercepts everything, and blur alone never intercepts.
     * Otherwise, only a vertical move longer than touchSlop is taken, and only while a zoomable
     * camera shows the bar.
     */
    @Override
    public final boolean onInterceptTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownY = event.getY();
            if (zoomBar != null) {
                zoomBar.setDownPoint(event);
            }
        }

        boolean blurMenuItemOn = blurMenuItem != null && blurMenuItem.turnedOn;
        boolean touchMenuItemOn = touchMenuItem != null && touchMenuItem.turnedOn;

        boolean panelClosed = closePanelIfShown();
        boolean menuHidden = hideMenuIfShown();
        touchHandled = !panelClosed && !menuHidden;

        if (panelClosed || menuHidden) {
            return !blurMenuItemOn;
        } else if (touchMenuItemOn && !blurMenuItemOn) {
            return true;
        } else if (blurMenuItemOn) {
            return false;
        }
        return zoomBar != null && zoomBar.getVisibility() == View.VISIBLE && cameraModule.zoomSupported
                && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - touchDownY) > touchSlop;
    }

    /**
     * In touch mode, lifting a finger captures, unless that touch only closed something. A
     * vertical drag changes zoom by one step per 20 dp, upward raises it, and the result is
     * clamped to 0–100. For example, from 50, a move of 200 dp up gives 60. On release, a non-zero
     * progress becomes the new starting point.
     */
    @Override
    public final boolean onTouchZoom(MotionEvent event) {
        if (touchMenuItem != null && touchMenuItem.turnedOn && event.getActionMasked() == MotionEvent.ACTION_UP && touchHandled) {
            onCaptureRequested();
        }
        if (zoomBar != null && zoomBar.getVisibility() == View.VISIBLE) {
            ZoomBar bar = zoomBar;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    if (bar.getProgress() > 0) {
                        bar.lastProgress = bar.getProgress();
                    }
                    bar.deactivate();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float downY = bar.downY;
                    // Converting the drag to dp before dividing by 20 makes the step size the same
                    // across screen densities. The integer division rounds toward zero, so moves
                    // under 20 dp change nothing.
                    int progress = (0 - (int) (float) DisplayUtils2.pxToDp(event.getY() - downY)) / 20 + bar.lastProgress;
                    if (progress > 100) {
                        progress = 100;
                    } else if (progress < 0) {
                        progress = 0;
                    }
                    bar.activate();
                    bar.setProgress(progress);
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * While the blur cover is showing, the extra filter is removed.
     */
    @Override
    public final void onCoverShow() {
        cameraModule.setExtraFilter(null);
    }

    /**
     * When the cover closes, the filter is rebuilt for its mode with parameters measured against
     * the preview's full frame. Mode 0 removes it, 1 uses the radial tilt-shift filter, and 2 uses
     * the rotatable linear one.
     */
    @Override
    public final void onCoverDismiss() {
        RectF previewFrame = new RectF(0.0F, 0.0F, cameraPreview.getMeasuredWidth(), cameraPreview.getMeasuredHeight());
        if (blurCover.getCurrentMode() == 0) {
            cameraModule.setExtraFilter(null);
            return;
        }
        if (blurCover.getCurrentMode() == 2) {
            RotatableTiltShiftGroup lineFilter = new RotatableTiltShiftGroup();
            lineFilter.setParams(blurCover.getLinearCoverParams(previewFrame));
            cameraModule.setExtraFilter(lineFilter);
            return;
        }
        if (blurCover.getCurrentMode() == 1) {
            TiltShiftGroupFilter circleFilter = new TiltShiftGroupFilter();
            circleFilter.setParams(blurCover.getRadialCoverParams(previewFrame));
            cameraModule.setExtraFilter(circleFilter);
        }
    }

    /**
     * Each returned permission is checked again. An allowed camera permission posts the
     * recommendation prompt, and a denial records the never-ask flag that markVisible's dialog
     * reads. The account permission only records acceptance. Every result is then passed on to
     * CameraPermissionHelper.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (String permission : permissions) {
            if (permission.equals("android.permission.CAMERA")) {
                PermissionHelper.checkPermission(getActivity(), permission, new PermissionHelper.PermissionCheckCallback() {
                    @Override
                    public void onAllowed() {
                        PermissionStats.recordPermissionAccepted(1, "paizhao");
                        uiHandler.post(() -> promptRecommend());
                    }

                    private void promptRecommend() {
                        showRecommendPrompt();
                    }

                    @Override
                    public void onDenied() {
                        SettingsStore.getInstance().putBoolean("sp_camera_never_ask_selected", true);
                    }
                });
            } else if (permission.equals("android.permission.GET_ACCOUNTS")) {
                PermissionHelper.checkPermission(getActivity(), permission, new PermissionHelper.PermissionCheckCallback() {
                    @Override
                    public void onAllowed() {
                        PermissionStats.recordPermissionAccepted(4, "paizhao");
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            }
        }
        CameraPermissionHelper.onPermissionResult(requestCode, grantResults);
    }

    /**
     * The on image is used only when the preview's bottom lies strictly below the button's bottom,
     * meaning the preview covers the whole button.
     */
    private static void updateButtonColor(int cameraPreviewBottomMarginTop, CameraImageButton cameraImageButton) {
        int cameraImageButtonBottomMarginTop = DisplayUtils2.getViewScreenBottom(cameraImageButton);
        Logger.debug("ratioUITest", "cameraImageButtonBottomMarginTop: " + cameraImageButtonBottomMarginTop + " rotation: " + cameraImageButton.getRotation());
        if (cameraPreviewBottomMarginTop > cameraImageButtonBottomMarginTop) {
            cameraImageButton.showOnImage();
            return;
        }
        cameraImageButton.showOffImage();
    }

    /**
     * True when the view's top is below the middle of the screen. The panel-mode methods use it to
     * decide which buttons to hide or show.
     */
    private static boolean isInLowerHalf(View view) {
        int screenMiddle = DisplayUtils2.screenHeight / 2;
        return DisplayUtils2.getViewScreenTop(view) > screenMiddle;
    }

    /**
     * The shutter slides down and the beauty, sticker and filter buttons hide. The close group and
     * switch button are checked after a post, once their positions are measured, and hide only if
     * they sit in the lower half. The bottom bar hides, and the sticker list can reappear.
     */
    private void enterPanelMode() {
        animateShutterOut();
        beautyButton.setVisibility(View.INVISIBLE);
        if (stickerButton != null) {
            stickerButton.setVisibility(View.INVISIBLE);
        }
        filterButton.setVisibility(View.INVISIBLE);
        closeButtonGroup.post(() -> hideCloseGroupIfNeeded());
        switchCameraButton.post(() -> hideSwitchIfNeeded());
        bottomBar.setVisibility(View.INVISIBLE);
        maybeAnimateStickerList();
    }

    private void hideCloseGroupIfNeeded() {
        if (isInLowerHalf(closeButtonGroup)) {
            closeButtonGroup.setVisibility(View.INVISIBLE);
        }
    }

    private void hideSwitchIfNeeded() {
        if (isInLowerHalf(switchCameraButton)) {
            switchCameraButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The recommendation list animates in only for the sticker panel and only when it has items.
     */
    private void maybeAnimateStickerList() {
        if (stickerList == null) {
            return;
        }
        if (currentPanel instanceof StickerPanelFragment && similarStickers.size() > 0) {
            stickerList.startAnimation(stickerShowAnim);
        }
    }

    /**
     * Over 200 ms the shutter's outer circle shrinks to 0.7× and the button moves down by
     * shutterOffset. If the button has not been laid out yet, the start is posted until after
     * layout.
     */
    private void animateShutterOut() {
        shutterAnimator = new AnimatorSet();
        shutterButton.pressDown();
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(shutterButton, "outerCircleCurrentScale", 1.0F, 0.7F);
        scaleAnim.setDuration(200L);
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(shutterButton, "translationY", 0.0F, shutterOffset());
        transAnim.setDuration(200L);
        shutterAnimator.setInterpolator(new DecelerateInterpolator());
        shutterAnimator.playTogether(scaleAnim, transAnim);
        if (ViewCompat.isLaidOut(shutterButton)) {
            shutterAnimator.start();
            return;
        }
        shutterButton.post(() -> startShutterOutAnim());
    }

    private void startShutterOutAnim() {
        shutterAnimator.start();
    }

    /**
     * The side buttons return only after the shutter has finished moving back. The close group
     * stays hidden during a challenge capture. The close group and switch button are shown only
     * when they sit in the lower half, matching enterPanelMode.
     */
    private void hidePanelAnimated() {
        hideStickerAnimation();
        animateShutterBack(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                beautyButton.setVisibility(View.VISIBLE);
                if (stickerButton != null) {
                    stickerButton.setVisibility(View.VISIBLE);
                }
                filterButton.setVisibility(View.VISIBLE);
                if (getActivity() != null && !getActivity().getIntent().getBooleanExtra("intent_extra_challenge_take_pic", false)) {
                    closeButtonGroup.post(() -> showCloseGroup());
                }
                switchCameraButton.post(() -> showSwitch());
                bottomBar.setVisibility(View.VISIBLE);
            }

            private void showCloseGroup() {
                if (isInLowerHalf(closeButtonGroup)) {
                    closeButtonGroup.setVisibility(View.VISIBLE);
                }
            }

            private void showSwitch() {
                if (isInLowerHalf(switchCameraButton)) {
                    switchCameraButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void hideStickerAnimation() {
        if (stickerList == null) {
            return;
        }
        if (currentPanel instanceof StickerPanelFragment) {
            stickerList.startAnimation(stickerHideAnim);
            if (hideStickerRunnable != null) {
                uiHandler.removeCallbacks(hideStickerRunnable);
                hideStickerRunnable = null;
            }
        }
    }

    /**
     * The reverse of animateShutterOut, with an optional listener for work that must wait until
     * the shutter is back. It uses the same posting rule when the button is not yet laid out.
     */
    private void animateShutterBack(AnimatorListenerAdapter listener) {
        shutterAnimator = new AnimatorSet();
        shutterButton.release();
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(shutterButton, "outerCircleCurrentScale", 0.7F, 1.0F);
        scaleAnim.setDuration(200L);
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(shutterButton, "translationY", shutterOffset(), 0.0F);
        transAnim.setDuration(200L);
        shutterAnimator.setInterpolator(new DecelerateInterpolator());
        shutterAnimator.playTogether(scaleAnim, transAnim);
        if (listener != null) {
            shutterAnimator.addListener(listener);
        }
        if (ViewCompat.isLaidOut(shutterButton)) {
            shutterAnimator.start();
            return;
        }
        shutterButton.post(() -> startShutterBackAnim());
    }

    private void startShutterBackAnim() {
        shutterAnimator.start();
    }

    /**
     * The distance from the full shutter's centre at wz + x2/2 to the shrunken shutter's centre at
     * x1 + 0.7 × x2/2. For example, wz 100, x2 80 and x1 60 give 100 + 40 - (60 + 28) = 52 pixels.
     */
    private int shutterOffset() {
        int halfShutter = getContext().getResources().getDimensionPixelSize(R.dimen.x2) / 2;
        return getContext().getResources().getDimensionPixelSize(R.dimen.wz) + halfShutter
                - (getContext().getResources().getDimensionPixelSize(R.dimen.x1) + (int) (halfShutter * 0.7F));
    }

    /**
     * True only while the last shutter animation is running.
     */
    private boolean isShutterAnimating() {
        return shutterAnimator != null && shutterAnimator.isRunning();
    }

    /**
     * A filter is applied and its panel opened. A sticker is applied if it is available; otherwise
     * a download starts and the sticker is not applied yet. Either way its recommendations load
     * and the sticker panel opens with it selected. Any other type is ignored.
     */
    public final void onPanelItemApplied(Object item) {
        if (item instanceof FilterInfo) {
            FilterInfo info = (FilterInfo) item;
            cameraModule.setFilter(info);
            Analytics.logEvent("apply_clicked", "filter", info.filterName);
            openFilterPanel();
            return;
        }
        if (item instanceof LiveSticker) {
            LiveSticker sticker = (LiveSticker) item;
            if (sticker.isAvailable()) {
                cameraModule.setSticker(sticker);
                beautyButton.setAlpha(0.5f);
                Analytics.logEvent("livesticker_apply", "name", sticker.name, "from", "store");
            } else {
                DownloadHelper.startDownload(getActivity(), DownloadHelper.createLiveStickerInfo(sticker.name), null, null, "camera", false);
            }
            loadStickerList(sticker);
            openStickerPanel(sticker);
            Analytics.logEvent("apply_clicked", "liveSticker", sticker.name);
        }
    }

    /**
     * Runs only when recommendations are enabled and the session id is at least 2. A new item is
     * chosen when none is cached or the last recommendation time was not today. The prompt itself
     * shows only on a new day, with mode 1, and a shown item is applied through
     * onPanelItemApplied.
     */
    private void showRecommendPrompt() {
        RecommendManager instance = RecommendManager.getInstance();
        FragmentActivity activity = getActivity();
        RecommendManager.RecommendListener listener = new RecommendManager.RecommendListener() {
            @Override
            public void onItemShown(RecommendItem item) {
                if (item.liveSticker != null) {
                    onPanelItemApplied(item.liveSticker);
                    return;
                }
                if (item.filter != null) {
                    onPanelItemApplied(item.filter);
                }
            }

            @Override
            public void onItemCancelled(RecommendItem item) {
            }

            @Override
            public void onItemUnlocked(RecommendItem item) {
            }
        };
        if (RecommendManager.isEnabled() && FrameworkSessionHelper.getCurrentSessionId() >= 2) {
            instance.selected = false;
            boolean isAnotherDay = !DateUtils.isToday(RecommendManager.getRecommendTime());
            if (instance.currentItem == null || isAnotherDay) {
                List<Map<String, Object>> recommendFilterList = RecommendManager.getFilterList();
                FilterInfo filterToRecommend;
                // Starting from the first entry, a filter replaces the current pick only if its
                // file is not available, it has been shown fewer than its maxShowCount times, and
                // it has a lower show count than the pick. A pick whose file is already available
                // is dropped.
                if (recommendFilterList != null && recommendFilterList.size() != 0) {
                    filterToRecommend = FilterRepository.findFilter((String) recommendFilterList.get(0).get("name"));
                    for (int i = 0; i < recommendFilterList.size(); i++) {
                        Map<String, Object> filterItem = recommendFilterList.get(i);
                        FilterInfo filterInfo = FilterRepository.findFilter((String) filterItem.get("name"));
                        if (filterInfo != null && !filterInfo.isFileAvailable()
                                && RecommendManager.getRecommendCount(filterInfo.filterName) < AppStorage.toInt(filterItem.get("maxShowCount"))
                                && (filterToRecommend == null || RecommendManager.getRecommendCount(filterInfo.filterName) < RecommendManager.getRecommendCount(filterToRecommend.filterName))) {
                            filterToRecommend = filterInfo;
                        }
                    }
                    if (filterToRecommend != null && filterToRecommend.isFileAvailable()) {
                        filterToRecommend = null;
                    }
                } else {
                    filterToRecommend = null;
                }

                // Same selection as for filters, using the sticker's availability and also
                // skipping locked stickers. A pick that is already available is dropped.
                List<Map<String, Object>> recommendStickerList = RecommendManager.getLiveStickerList();
                LiveSticker stickerToRecommend;
                if (recommendStickerList != null && recommendStickerList.size() != 0) {
                    stickerToRecommend = LiveStickerManager.getInstance().findSticker((String) recommendStickerList.get(0).get("name"));
                    for (int i = 0; i < recommendStickerList.size(); i++) {
                        Map<String, Object> stickerItem = recommendStickerList.get(i);
                        LiveSticker sticker = LiveStickerManager.getInstance().findSticker((String) stickerItem.get("name"));
                        if (sticker != null && !sticker.isAvailable()
                                && RecommendManager.getRecommendCount(sticker.name) < AppStorage.toInt(stickerItem.get("maxShowCount"))
                                && RecommendManager.getRecommendCount(sticker.name) < RecommendManager.getRecommendCount(stickerToRecommend.name)
                                && !sticker.locked) {
                            stickerToRecommend = sticker;
                        }
                    }
                    if (stickerToRecommend.isAvailable()) {
                        stickerToRecommend = null;
                    }
                } else {
                    stickerToRecommend = null;
                }

                RecommendItem itemToRecommend = null;
                if (stickerToRecommend != null || filterToRecommend != null) {
                    // Every third recommendation prefers a filter.
                    if (RecommendManager.getTotalRecommendCount() % 3 == 2) {
                        itemToRecommend = filterToRecommend != null ? new RecommendItem(filterToRecommend) : new RecommendItem(stickerToRecommend);
                    } else {
                        itemToRecommend = stickerToRecommend != null ? new RecommendItem(stickerToRecommend) : new RecommendItem(filterToRecommend);
                    }
                }
                instance.currentItem = itemToRecommend;
                if (instance.currentItem == null) {
                    return;
                }
                instance.selected = true;
            }
            // A cached item from today is not shown again.
            if (isAnotherDay) {
                instance.mode = 1;
                instance.show(activity, listener);
            }
        }
    }

    /**
     * The first click inflates the stub and binds the items. Ratio and flash may be InoperableView
     * placeholders, in which case their fields stay null and every later use checks for null. Each
     * click then toggles the menu with an alpha fade.
     */
    private void onMoreClick(View v) {
        if (moreMenu == null) {
            moreMenu = (LinearLayout) ((ViewStub) rootView.findViewById(R.id.akz)).inflate();
            int[] buttonPosition = new int[2];
            moreButton.getLocationInWindow(buttonPosition);
            int width = moreButton.getWidth();
            ImageView arrow = (ImageView) moreMenu.findViewById(R.id.mv);
            arrow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    arrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Centres the arrow under the more button once its width is known. For
                    // example, a button at x 900 and 120 wide with a 40-wide arrow gives 900 + 60
                    // - 20 = 940. The listener removes itself so this runs once.
                    arrow.setTranslationX(buttonPosition[0] + width / 2 - arrow.getWidth() / 2);
                }
            });

            if (moreMenu.findViewById(R.id.akw) instanceof InoperableView) {
                ratioMenuItem = null;
            } else {
                ratioMenuItem = (CameraMenuBtnBaseView) moreMenu.findViewById(R.id.akw);
                ratioMenuItem.setEnabled(false);
                ratioMenuItem.setOnClickListener((view) -> onRatioMenuClick(view));
            }

            if (moreMenu.findViewById(R.id.aku) instanceof InoperableView) {
                flashMenuItem = null;
            } else {
                flashMenuItem = (CameraMenuBtnBaseView) moreMenu.findViewById(R.id.aku);
                updateFlashIcons();
                flashMenuItem.setOnClickListener((view) -> onFlashMenuClick(view));
            }

            timerMenuItem = (CameraMenuBtnBaseView) moreMenu.findViewById(R.id.akx);
            timerMenuItem.setOnClickListener((view) -> onTimerClick(view));

            vignetteMenuItem = (CameraMenuBtnBaseView) moreMenu.findViewById(R.id.al0);
            vignetteMenuItem.setOnClickListener((view) -> onVignetteClick(view));

            touchMenuItem = (CameraMenuBtnBaseView) moreMenu.findViewById(R.id.aky);
            touchMenuItem.setOnClickListener((view) -> onTouchModeClick(view));

            gridMenuItem = (CameraMenuBtnBaseView) moreMenu.findViewById(R.id.akv);
            gridMenuItem.setOnClickListener((view) -> onGridClick(view));

            blurMenuItem = (CameraMenuBtnBaseView) moreMenu.findViewById(R.id.akt);
            if (blurMenuItem != null) {
                blurMenuItem.setOnClickListener((view) -> onBlurClick(view));
            }
        }
        if (menuShown) {
            hideMenuIfShown();
        } else {
            moreMenu.setVisibility(View.VISIBLE);
            moreMenu.setAlpha(0.0F);
            moreMenu.animate().alpha(1.0F).setListener(null);
            menuShown = true;
        }
        Analytics.logEvent("camera_more_button_clicked");
    }

    /**
     * Ignored while the shutter moves or a video records, and refused with a toast while a sticker
     * is applied. A new panel starts from the module's current levels, using the same field
     * pairing as the set methods. An existing hidden panel is shown again.
     */
    private void onBeautyClick(View v) {
        if (isShutterAnimating() || cameraModule.recording) {
            return;
        }
        Analytics.logEvent("camera_beauty_icon_clicked");
        if (cameraModule.sticker != null) {
            Toast.makeText(getContext(), R.string.id, Toast.LENGTH_SHORT).show();
            return;
        }
        Fragment fragment = findFragment(BeautyPanelFragment.class.getName());
        if (fragment == null) {
            int eyeEnlarge = cameraModule.brightnessLevel;
            int faceLift = cameraModule.whitenLevel;
            int skin = cameraModule.smoothLevel;
            int whiten = cameraModule.slimLevel;
            BeautyPanelFragment beautyPanel = new BeautyPanelFragment();
            Bundle args = new Bundle();
            args.putInt("eye_enlarge_initial_level", eyeEnlarge);
            args.putInt("face_lift_initial_level", faceLift);
            args.putInt("skin_initial_level", skin);
            args.putInt("whiten_initial_level", whiten);
            args.putBoolean("show_tip", false);
            beautyPanel.setArguments(args);
            getChildFragmentManager().beginTransaction().add(R.id.kg, beautyPanel, BeautyPanelFragment.class.getName()).commit();
            fragment = beautyPanel;
        } else if (fragment.isHidden()) {
            getChildFragmentManager().beginTransaction().show(fragment).commit();
        }
        currentPanel = fragment;
        enterPanelMode();
    }

    /**
     * Rotates by the display rotation minus the device angle. For example, device 90 and display 0
     * give -90. If the matrix stays the identity, the input bitmap is returned as it is and no
     * copy is made.
     */
    private Bitmap rotateBitmapForSave(Bitmap base) {
        BitmapRotator.BitmapMatrix holder = new BitmapRotator.BitmapMatrix(base);
        int deviceOrientation = OrientationSensor.toAngle(orientationSensor.orientation);
        int displayRotation = DisplayUtils2.getDisplayRotation();
        if (deviceOrientation != 0 || displayRotation != 0) {
            holder.matrix.postRotate(-deviceOrientation + displayRotation);
        }
        if (holder.matrix.isIdentity()) {
            return holder.bitmap;
        }
        return BitmapRotator.createMatrixBitmap(holder.bitmap, holder.matrix);
    }

    /**
     * Writes the photo as a quality-90 JPEG to a fixed name in the external cache, so each capture
     * replaces the previous file. If writing throws, nothing is launched. Otherwise a FileProvider
     * URI is passed to the challenge screen, or null if the file does not exist.
     */
    private void openChallengePhoto(Bitmap photo) {
        String cacheDir = AppContext.get().getExternalCacheDir().getAbsolutePath();
        File fileForProject = new File(cacheDir + "/temp_ins.png");
        boolean success;
        try {
            fileForProject.mkdirs();
            if (fileForProject.exists()) {
                fileForProject.delete();
            }
            FileOutputStream os = new FileOutputStream(fileForProject);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.flush();
            os.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        if (success) {
            Intent intent = new Intent(getActivity(), ChallengeInsActivity.class);
            intent.putExtra("EXTRA_PHOTO_URI", !fileForProject.exists() ? null
                    : FileProvider.getUriForFile(AppContext.get(), AppContext.get().getPackageName() + ".kc.inputcontent", fileForProject));
            startActivity(intent);
            Analytics.logEvent("Challenge_Ins_photo_page_show", "from", "take");
        }
    }

    /**
     * flipBitmap gets one flip argument for device angles 0 and 180 and another for every other
     * angle.
     */
    private Bitmap mirrorBitmapForPreview(Bitmap base) {
        int deviceOrientation = OrientationSensor.toAngle(orientationSensor.orientation);
        if (deviceOrientation != 0 && deviceOrientation != 180) {
            return BitmapRotator.flipBitmap(base, 1);
        }
        return BitmapRotator.flipBitmap(base, 0);
    }

    /**
     * The overlay is created only if none exists, so a second flash during a running one reuses
     * it. It fades to 128/255 alpha and back, in two 100 ms halves, and is removed and dropped
     * when the animation ends.
     */
    private void showShutterFlash() {
        if (blackOverlay == null) {
            blackOverlay = new View(getContext());
            blackOverlay.setBackgroundColor(Color.BLACK);
            previewHolder.addView(blackOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(blackOverlay, "alpha", 0.0F, 128.0F / 255.0F);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(1);
        animator.setDuration(100L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                previewHolder.removeView(blackOverlay);
                blackOverlay = null;
            }
        });
        animator.start();
    }

    /**
     * The photo goes into the camera album. The task runs whether permission request 2 is granted
     * or denied. Only a successful save logs the capture parameters, and errors are ignored.
     */
    private void saveFrozenPhoto(Bitmap photo) {
        SavePhotoTask task = new SavePhotoTask(new SavePhotoTask.SaveCallback() {
            @Override
            public void onSaved(String path) {
                logCaptureParams();
            }

            @Override
            public void onError() {
            }
        });
        task.input = photo;
        ArrayList<ImageSaveOptions> items = new ArrayList<>();
        items.add(new ShareTarget(AlbumManager.CAMERA_DIR));
        AlbumSettings.isAlbumPinningDisabled();
        task.items = items;
        PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onDenied() {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 2, "savePage");
    }

    /**
     * Each active effect adds "+name", and the leading "+" is removed. For example, a sticker with
     * beauty gives "livesticker+beauty", and no effect gives "no effect". Beauty counts only a
     * non-zero smoothLevel or whitenLevel.
     */
    private void logCaptureParams() {
        StringBuilder sb = new StringBuilder();
        if (cameraModule.sticker != null) {
            sb.append("+livesticker");
            Analytics.logEvent("camera_photo_taken_livesticker", "livestickerName", cameraModule.sticker.name);
        }
        if (cameraModule.filter != null) {
            sb.append("+filter");
            Analytics.logEvent("camera_photo_taken_filter", "lastFilterName", cameraModule.filter.filterName);
        }
        if (cameraModule.smoothLevel != 0 || cameraModule.whitenLevel != 0) {
            sb.append("+beauty");
        }
        Analytics.logEvent("camera_photo_taken", "photoTakenParam", sb.length() == 0 ? "no effect" : sb.substring(1),
                "install_type", AnalyticsReporter.getChannel());
    }

    /**
     * Empty defaults that subclasses can override. They run when a freeze overlay is built, when
     * the mode labels finish moving, and when the preview is resized.
     */
    protected void onAttachViews(ViewGroup container) {
    }

    protected void onLayoutModeChanged() {
    }

    /**
     * Receives the preview's top offset and its bottom edge in screen pixels, as computed in
     * onSettingsApplied.
     */
    protected void onSizeChanged2(int paddingTop, int screenSize) {
    }

    /**
     * The declaration order is the order onTimerClick cycles through. A duration of 0 means the
     * timer is off: onCaptureRequested then shoots at once, and the menu item shows as off.
     */
    enum TimerMode {
        OFF(0L, R.drawable.ic_timer_off, R.string.b1g),
        ON_3s(3000L, R.drawable.ic_timer_3s, R.string.b1f),
        ON_10s(10000L, R.drawable.ic_timer_10s, R.string.b1e);

        long durationMs;
        private int iconRes;
        private int labelRes;

        TimerMode(long durationMs, int iconRes, int labelRes) {
            this.durationMs = durationMs;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }
    }
}
