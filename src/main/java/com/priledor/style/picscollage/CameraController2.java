/*
 * Builds and applies the GPU filter chain for a live camera preview, chooses the preview size and
 * records video. The constructor restores the four beauty levels and the last named filter.
 * onPrepare attaches the camera texture source and applies the chain. Each setter changes a field
 * and calls applyBeauty, which rebuilds the whole chain from the current fields. onStop ends any
 * recording, releases preview resources and writes changed levels back. startRecording names a
 * file in the first target's directory, and on finish a VideoSaveTask registers it and copies it
 * to the other targets.
 */
package com.priledor.style.picscollage;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lantavel.colorcam.engine.camera.CameraPreview;
import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.lantavel.colorcam.livesticker.LiveSticker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageView$4;

/**
 * Drives the camera preview's filter chain, the beauty levels saved in CameraPreferences, ratio-mode
 * preview sizing and video recording with saving to one or more targets.
 */
public final class CameraController2 extends CameraFeature {
    /**
     * Created on the constructing thread's looper; CaptureRunnable posts photo results through it,
     * and onStop drops anything still queued.
     */
    Handler mainHandler = new Handler();
    CameraPreview cameraPreview;
    private LocationHelper locationProvider;
    public FilterInfo filter;
    private ImageFilter2 currentFilter;
    public boolean triggerHintPending;
    public boolean gestureHintPending;
    public boolean faceHintPending;
    private WhitenFilter smoothFilter;
    private SkinSmoothFilter whitenFilter;
    private ImageFilter2 vignetteFilter;

    private boolean stickerMode;
    public LiveSticker sticker;
    private FilterPackage stickerFilter;
    public CameraController2(CameraController source, CameraPreview preview) {
        super(source);
        this.cameraPreview = preview;
        this.locationProvider = new LocationHelper(AppContext.getInstance());

        // Each level field is read from the same CameraPreferences getter whose setter onStop writes it
        // back with, so the four values round-trip unchanged across sessions.
        brightnessLevel = CameraPreferences.getEyeEnlargeLevel();
        whitenLevel = CameraPreferences.getFaceLiftLevel();
        slimLevel = CameraPreferences.getWhiteLevel();
        smoothLevel = CameraPreferences.getSkinSmoothLevel();
        // Leaves filter and currentFilter null when no name is saved or no repository entry
        // matches it.
        restoreFilter();
    }

    @Override
    final void onPrepare() {
        // Location updates run only between onPrepare and onStop, so startRecording tags a video only
        // with a location seen in that window.
        locationProvider.setReceivingUpdates(true);

        // Every new camera frame triggers a render request, so the preview is redrawn as frames
        // arrive.
        CameraSurfaceTextureSource textureSource = new CameraSurfaceTextureSource(cameraController, texture -> {
            onTextureUpdated(texture);
        });
        cameraPreview.setRendererSource(textureSource);

        // Builds the chain once up front so the first frames already use the saved levels and
        // filter.
        applyBeauty();
    }

    private void onTextureUpdated(SurfaceTexture t) {
        cameraPreview.requestRender();
    }

    @Override
    final void onStop() {
        // Clears queued posts such as pending photo callbacks so none run after the camera stops.
        mainHandler.removeCallbacksAndMessages(null);
        // Recording is stopped while cameraPreview.i, whose recorder it uses, is still unreleased.
        if (recording) {
            stopRecording();
        }
        locationProvider.setReceivingUpdates(false);
        cameraPreview.i.release();
        cameraPreview.setRenderMode(0);
        cameraPreview.c();

        // Each level is written back only when it differs from the stored value, which avoids
        // needless preference writes.
        if (smoothLevel != CameraPreferences.getSkinSmoothLevel()) {
            CameraPreferences.setSkinSmoothLevel(smoothLevel);
        }
        if (slimLevel != CameraPreferences.getWhiteLevel()) {
            CameraPreferences.setWhiteLevel(slimLevel);
        }
        if (whitenLevel != CameraPreferences.getFaceLiftLevel()) {
            CameraPreferences.setFaceLiftLevel(whitenLevel);
        }
        if (brightnessLevel != CameraPreferences.getEyeEnlargeLevel()) {
            CameraPreferences.setEyeEnlargeLevel(brightnessLevel);
        }
    }

    @Override
    final void adjustParameters(Camera.Parameters parameters) {
        // Cached so callers can check zoom support without fetching parameters again.
        zoomSupported = parameters.isZoomSupported();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        int fitMaxPixels;
        // The first size is the fallback; it is kept only when no other size both fits the pixel
        // limit and scores at least as well.
        Camera.Size fitSize = sizes.get(0);
        int fitPixelsNum = 0;
        // Quality setting 1 removes the cap; otherwise a size such as 1920x1080 (2,073,600 pixels)
        // is excluded while 1280x720 (921,600) is allowed.
        if (CameraPreferences.getPreviewQuality() == 1) {
            fitMaxPixels = Integer.MAX_VALUE;
        } else {
            fitMaxPixels = 1000000;
        }
        // Pick the preview size that covers the most of the current ratio mode within the pixel limit.
        for (int i = 0; i < sizes.size(); i ++) {
            Camera.Size size = sizes.get(i);
            DisplayMetrics displayMetrics = AppContext.getInstance().getResources().getDisplayMetrics();
            // Short and long screen sides, taken regardless of orientation so they compare with
            // the preview's short and long sides.
            int thumbOrScreenWide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            int thumbOrScreenLong = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            int picWide = Math.min(size.width, size.height);
            int picLong = Math.max(size.width, size.height);
            int gapPixelsNum = 0;

            switch (filterMode) {
                case RatioMode.SCREEN_RATIO :
                    // Area of the largest screen-shaped rectangle inside the preview size, capped
                    // at the screen area. For a 1280x720 preview on a 1080x1920 screen both terms
                    // give 921,600, below the screen's 2,073,600. Long arithmetic keeps the triple
                    // products from overflowing int.
                    int fitX = (int)Math.min((long)picWide * (long)picWide * (long)thumbOrScreenLong / (long)thumbOrScreenWide,
                            (long)picLong * (long)picLong * (long)thumbOrScreenWide /(long)thumbOrScreenLong);
                    gapPixelsNum = Math.min(fitX, thumbOrScreenWide * thumbOrScreenLong);
                    break;
                case RatioMode.RATIO_4_3 :
                    // Area of the largest 4:3 rectangle in the preview, capped by the same for the
                    // screen; a 1280x720 preview scores min(691,200, 1,228,800) = 691,200.
                    gapPixelsNum = Math.min(
                            Math.min(picWide * picWide *4/3, picLong * picLong *3/4),
                            Math.min(thumbOrScreenWide * thumbOrScreenWide*4/3, thumbOrScreenLong * thumbOrScreenLong * 3 / 4)
                    );
                    break;
                case RatioMode.SQUARE :
                    // Largest square area, which is the short side squared; a 1280x720 preview
                    // scores 518,400, capped by the screen's short side squared.
                    gapPixelsNum = Math.min(
                            Math.min(picWide * picWide, picLong * picLong),
                            Math.min(thumbOrScreenWide * thumbOrScreenWide, thumbOrScreenLong * thumbOrScreenLong)
                    );
                    break;
            }

            int thisPixesNum = size.height * size.width;
            // A higher score within the limit wins. On a tie the smaller preview wins, because it
            // gives the same coverage with fewer pixels.
            if (gapPixelsNum > fitPixelsNum && thisPixesNum <= fitMaxPixels) {
                fitPixelsNum = gapPixelsNum;
                fitSize = size;
            } else if (gapPixelsNum == fitPixelsNum && thisPixesNum <= fitMaxPixels &&
                    size.width * size.height < fitSize.width * fitSize.height) {
                fitSize = size;
            }
        }

        Logger.debug("PhotoModule", "fitSize width: " + fitSize.width + " height: " + fitSize.height);
        parameters.setPreviewSize(fitSize.width, fitSize.height);

        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is set only when the camera lists it; otherwise the focus mode
        // is left unchanged.
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    public interface PhotoCallback {
        void onPhotoTaken(Bitmap bitmap);
    }

    /**
     * Acts only when exposure is supported, using the given progress when beautifying is allowed
     * and 50 otherwise.
     */
    public final void applyBeauty(int progress, boolean canBeautify) {
        if (this.exposureSupported) {
            if (canBeautify) {
                setExposure(progress);
            } else {
                setExposure(50);
            }
        }
    }

    // Switches to the next ratio mode and restarts the camera.
    public final void cycleRatio() {
        super.stop();
        int[] values = RatioMode.copyValues();
        // The index filterMode % 3 picks the next value because the modes are 1 to 3 in order: 1
        // goes to 2, 2 goes to 3, and 3 wraps back to 1.
        this.filterMode = values[(this.filterMode - 1 + 1) % values.length];
        start();
    }

    public boolean zoomSupported;

    /** Zooms to progress (0 to 100) of the camera's zoom range. */
    public final void setZoom(int progress, boolean fromUser) {
        Camera.Parameters params = cameraController.getParameters();
        if (params == null || !params.isZoomSupported()) {
            return;
        }
        // Progress is clamped to 0..100 and scaled to the camera's range, so 50 with a maximum
        // zoom of 30 sets zoom 15.
        params.setZoom(Math.max(0, Math.min(100, progress)) * params.getMaxZoom() / 100);
        cameraController.setParameters(params);
    }

    /** Photo and video take different preview sizes, so the camera restarts in the new mode. */
    public final void onCaptureModeChanged() {
        super.stop();
        start();
    }

    public static final class RatioMode {
        public final static int SCREEN_RATIO = 1;
        public final static int RATIO_4_3 = 2;
        public final static int SQUARE = 3;

        private static final int[] values = new int[]{SCREEN_RATIO, RATIO_4_3, SQUARE};
        public static int[] copyValues() {
            // Returns a clone so callers cannot alter the shared array that cycleRatio indexes.
            return values.clone();
        }

        protected RatioMode() {
        }
    }
    /**
     * Holds a RatioMode value; adjustParameters reads it to choose the preview size.
     */
    public int filterMode = RatioMode.SCREEN_RATIO;

    public int smoothLevel;
    public int slimLevel;
    public int whitenLevel;
    public int brightnessLevel;

    /**
     * One slider drives two fields. In applyBeauty, slimLevel feeds the WhitenFilter and
     * smoothLevel the SkinSmoothFilter.
     */
    public final void setSmoothLevel(int progress) {
        smoothLevel = progress;
        slimLevel = progress;
        applyBeauty();
    }

    public final void setWhitenLevel(int progress) {
        whitenLevel = progress;
        applyBeauty();
    }

    public final void setBrightnessLevel(int progress) {
        brightnessLevel = progress;
        applyBeauty();
    }

    public final void setFilter(FilterInfo filter) {
        // Turning sticker mode off keeps any sticker set, so applyBeauty still takes the sticker
        // path but swaps this filter into the sticker package.
        this.filter = filter;
        stickerMode = false;
        this.currentFilter = FilterFactory2.createFilter(filter);
        applyBeauty();
    }

    public final void setSticker(LiveSticker sticker) {
        this.sticker = sticker;
        stickerMode = true;
        applyBeauty();
    }
    private ImageFilter2 extraFilterChain;
    public final void setExtraFilter(ImageFilter2 child) {
        this.extraFilterChain = child;
        applyBeauty();
    }

    /**
     * Matches the saved name against repository entries by filterName and stops at the first
     * match.
     */
    private void restoreFilter() {
        String name =CameraPreferences.getFilterName();
        if (name != null) {
            List<FilterInfo> filters = FilterRepository.getFilters();
            for (FilterInfo f : filters) {
                if (name.equals(f.filterName)) {
                    this.filter = f;
                    this.currentFilter = FilterFactory2.createFilter(filter);
                    break;
                }
            }
        }
    }

    private TextureEffect adjustFilter;
    public boolean vignetteEnabled;

    /**
     * Rebuilds the whole list on every call while reusing cached filter objects. The list holds
     * either the sticker effects or the beauty filters plus the chosen filter, then the vignette,
     * then the extra chain. A fresh FilterGroup then replaces the preview's filter.
     */
    public final void applyBeauty() {

        List<ImageFilter2> filterList = new ArrayList<>();
    if (sticker != null) {
            // The sticker package is created once and reloaded only when the sticker name changes;
            // for the same name only its beauty material is reset from its own path.
            if (stickerFilter == null) {
                this.stickerFilter = new FilterPackage(sticker.getLocalPath(), sticker.name);
            } else if (!TextUtils.equals(sticker.name, stickerFilter.filterName)) {
                stickerFilter.load(sticker.getLocalPath(), sticker.name);
            } else if (TextUtils.equals(sticker.name, stickerFilter.filterName)) {
                stickerFilter.setBeautyMaterial(stickerFilter.stickerPath);
            }

            if (stickerMode) {
                stickerFilter.restoreFilter();
            } else {
                ImageFilter2 filterNormal = FilterFactory2.createFilter(this.filter);
                stickerFilter.replaceFilter(filterNormal);
            }

            // The live-sticker level is split into three integer strengths. Level 60 gives
            // intensity 3, whiting 6 and smoothing 12, and any level below 20 gives intensity 0,
            // so no BeautyGroupFilter is added.
            final int base = 20;
            final int level = CameraPreferences.getLiveStickerLevel();
            final int intensity = level / base;
            final int whiting = level / (base / 2);
            final int smoothing = level / (base / 4);

            Logger.debug("PhotoModule", "liveStickerBeautyLevel: " + level);

            if (intensity != 0) {
                BeautyGroupFilter beautyGroupFilter = new BeautyGroupFilter();
                beautyGroupFilter.setIntensity(intensity);
                filterList.add(beautyGroupFilter);
            }
            stickerFilter.setBeautyIntensity(smoothing);
            stickerFilter.setBeautyLevel(whiting);
            filterList.add(stickerFilter.getEffect());

            // The hint flags mirror the sticker's detection flags here and are cleared on the
            // non-sticker path.
            faceHintPending = stickerFilter.blinkDetect;
            gestureHintPending = stickerFilter.openMouthDetect;
            triggerHintPending = stickerFilter.raiseEyebrowDetect;
        } else {
        if (slimLevel >0) {
                if (smoothFilter == null) {
                    // The filter is built once and then updated on every call; a level of 40
                    // becomes 0.4.
                    smoothFilter = new WhitenFilter(slimLevel / 100f);
                }
                smoothFilter.setWhitenLevel(slimLevel / 100f);
                filterList.add(smoothFilter);
            }

            if (smoothLevel > 0) {
                if (whitenFilter == null) {
                    whitenFilter = new SkinSmoothFilter();
                }
                whitenFilter.setIntensity(smoothLevel / 100f);
                filterList.add(whitenFilter);
            }

            if (whitenLevel > 0 || brightnessLevel > 0) {
                if (adjustFilter == null) {
                    adjustFilter = TextureEffect.create(AppContext.getInstance());
                }
                // Both use integer truncation: whitenLevel 50 gives level 6, and brightnessLevel
                // 50 gives 10 while 4 gives 0.
                adjustFilter.setLevel((int)(whitenLevel * 0.12));
                adjustFilter.setIntensity(brightnessLevel / 5);
                filterList.add(adjustFilter);
            }

            if (this.currentFilter != null) {
                // The chosen filter goes into the list after the beauty filters.
                filterList.add(this.currentFilter);
            }
            faceHintPending = false;
            gestureHintPending = false;
            triggerHintPending = false;
        }
    if (vignetteEnabled) {
            if (vignetteFilter == null) {
                // The vignette is created on first use with strength 0.28 and reused while
                // vignetteEnabled stays true.
                vignetteFilter = FilterFactory.createFilter(AppContext.getInstance(), FilterFactory.FilterType.VIGNETTE);
                ((VignetteGPUFilter)vignetteFilter).setStrength(0.28f);
            }
            filterList.add(vignetteFilter);
        }

    if (extraFilterChain != null) {
            filterList.add(extraFilterChain);
        }

    cameraPreview.setFilter(new FilterGroup(filterList));
    }

    static final class VideoSaveTask extends AsyncTask<ContentValues, Void, Void> {
        /**
         * The first target's filePath holds the recorded file's full path, which startRecording
         * stores there; every later filePath is used as a directory prefix.
         */
        private List<ShareTarget> targets;

        public VideoSaveTask(List<ShareTarget> targets) {
            this.targets = targets;
        }

        @Override
        protected final Void doInBackground(ContentValues... values) {
            if (values.length > 0) {
                // The first target's keepOriginal chooses between a direct MediaStore insert with
                // an album refresh and adding through AlbumManager.
                if (targets.get(0).keepOriginal) {
                    AppContext.getInstance().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values[0]);
                    AlbumManager.getInstance().refreshSelfieAlbum();
                } else {
                    AlbumManager.getInstance().addSelfieFromValues(values[0]);
                }

                for (int i = 1; i < targets.size(); i++) {
                    // The same ContentValues object is reused for every copy, and only its DATA
                    // path is replaced each time.
                    ContentValues cv = values[0];
                    String fromPath = targets.get(0).filePath;
                    String toDir = targets.get(i).filePath;
                    boolean keepOriginal = targets.get(i).keepOriginal;

                    try {
                        File from  = new File(fromPath);
                        // Plain concatenation, so a target path needs a trailing separator to land
                        // inside that directory.
                        String toPath = toDir + from.getName();
                        // A copy is made only while the source exists; any failure is printed and
                        // the loop moves on to the next target.
                        if (from.exists()) {
                            InputStream in = new FileInputStream(fromPath);
                            try {
                                FileOutputStream out = new FileOutputStream(toPath);
                                try {
                                    // Copies in 1 KB chunks, and the nested finally blocks close
                                    // both streams even when a read or write throws.
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while((len = in.read(buf)) != -1){
                                        out.write(buf, 0, len);
                                    }
                                } finally {
                                    out.close();
                                }
                            } finally {
                                in.close();
                            }
                            cv.put(MediaStore.Video.Media.DATA, toPath);

                            if (keepOriginal) {
                                AppContext.getInstance().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
                                AlbumManager.getInstance().refreshSelfieAlbum();
                            } else {
                                AlbumManager.getInstance().addSelfieFromValues(cv);
                            }
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }
    }

    public final boolean startRecording(List<ShareTarget> targets) {
        // With no targets nothing is recorded and false is returned.
        if (targets.size() == 0) {
            return false;
        }

        File dir = new File(targets.get(0).filePath);
        // The directory is created if missing; if that fails, false is returned without recording.
        if (dir.exists() || dir.mkdirs()) {
            final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
            String title = "VID_" + timeStamp;
            File file = new File(dir, title + ".mp4");
            int cnt = 1;
            // A name clash appends -1, -2 and so on to the timestamped title until a free file
            // name is found.
            while (file.exists()) {
                title = "VID_" + timeStamp + "-" + cnt;
                file = new File(dir, title + ".mp4");
                cnt++;
            }

            final String displayName = file.getName();
            final String videoPath = file.getPath();
            // Replaces the caller's directory path with the full file path, which VideoSaveTask
            // later uses as the copy source.
            targets.get(0).filePath = videoPath;

            final String videoTitle = title;
            // Taken once at the start and may be null, in which case no coordinates are stored.
            Location location = locationProvider.getLastLocation();
            // Duration is measured from this call to the finish callback; a non-positive value is
            // logged and left out.
            final long startTime = SystemClock.uptimeMillis();
            RecordingCallbacks.StateListener listener = new RecordingCallbacks.StateListener() {

                @Override
                public final void onRecordingFinished() {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.TITLE, videoTitle);
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
                    values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    values.put(MediaStore.Video.Media.DATA, videoPath);
                    values.put(MediaStore.Video.Media.DESCRIPTION, "com.lantavel.colorcam");
                    if (location != null) {
                        values.put(MediaStore.Video.Media.LATITUDE, location.getLatitude());
                        values.put(MediaStore.Video.Media.LONGITUDE, location.getLongitude());
                    }
                    final File saved = new File(videoPath);

                    // The file length is read only after recording finishes, so it reflects the
                    // complete file.
                    values.put(MediaStore.Video.Media.SIZE, saved.length());

                    final long duration = SystemClock.uptimeMillis() - startTime;
                    if (duration > 0) {
                        values.put(MediaStore.Video.Media.DURATION, duration);
                    } else {
                        Logger.debug("PhotoModule",
                                "Video duration <= 0 : " + duration);
                    }

                    // Saving runs on the thread pool so copying and MediaStore work stay off the
                    // callback thread.
                    new VideoSaveTask(targets).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, values);
                }

                @Override
                public final void onRecordingFailed() {
                    // A failed recording leaves no entry behind; its partial file is deleted.
                    new File(videoPath).delete();
                }

                @Override
                public final void onRecorderStarted(RecordingCallbacks callbacks) {

                }

                @Override
                public final void onRecorderStopped(RecordingCallbacks callbacks) {

                }
            };
            cameraPreview.i.recorder.startRecording(videoPath, new GPUImageView$4(cameraPreview, listener));
            // Set only after the recorder call returns without throwing; onStop checks it to
            // decide whether to stop.
            recording = true;
            return true;
        }
        return false;
    }

    public final void stopRecording() {
        cameraPreview.i.recorder.stopRecording();
        recording = false;

        // The optional listener is notified right after the recorder is told to stop.
        if (recordingListener != null) {
            recordingListener.onStopRecording();
        }
    }

    public interface RecordingStopListener {
        void onStopRecording();
    }
    public RecordingStopListener recordingListener;

    public boolean recording;
}
