/*
 * Shows a quiz result built from the user's photo. The photo comes from the launching intent and
 * is framed on a worker thread. A random result image from the quiz is then downloaded, and the
 * photo is drawn behind that image's transparent area. The composite is saved, displayed and
 * offered to share apps. Control passes between two handlers by message code: code 1 carries the
 * framing rectangle from the worker to the main thread, and code 2 carries the composite's file
 * URI back. The fields photo, detectedRect, originalBitmap and resultBitmap are shared across both
 * threads and are filled in that order. Once the composite arrives, the worker thread is quit and
 * the ad banner is hidden after a minimum display time, followed by an interstitial retry loop.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.tormerio.feature.funnyquiz.Quiz;
import com.lantavel.colorcam.widget.ProgressButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class QuizResultActivity extends SessionTrackingActivity {
    /**
     * Intent extra key under which the launching intent passes the Quiz.
     */
    public static String quizExtraKey = "EXTRA_QUIZ";
    TextView statusText;
    RelativeLayout adContainer;
    ImageView resultImage;
    RecyclerView shareList;
    ImageView photoView;
    LottieAnimationView loadingAnimation;

    /**
     * Wall-clock milliseconds at creation; hideAdAfterDelay measures the ad banner's five-second
     * minimum from this moment.
     */
    long startTime;

    /**
     * Downloaded result image whose transparent pixels mark where the photo shows through;
     * ResultImageListener sets it before sending worker message 2.
     */
    Bitmap originalBitmap;
    Bitmap photo;
    /**
     * Region of the photo to fit into the result image's hole; set on the main thread by message 1
     * and handed to the worker as KEY_RECT.
     */
    RectF detectedRect;
    /**
     * Composite written on the worker thread and read on the main thread after message 2 and by
     * shareResult; it stays null until then, or when composing is skipped.
     */
    private Bitmap resultBitmap;
    private ImageOptions2 displayOptions;
    Handler uiHandler;
    Handler workerHandler;
    private HandlerThread workerThread;
    private Quiz quiz;

    public QuizResultActivity() {
        // Builds display options with memory and disk caching and exact scaling.
        ImageOptions2.BitmapLoadOptionsBuilder builder = new ImageOptions2.BitmapLoadOptionsBuilder();
        builder.cacheInMemory = true;
        builder.cacheOnDisk = true;
        builder.scaleType = ImageScaleType.EXACTLY;
        displayOptions = builder.build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.da);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b9n);
        adContainer = (RelativeLayout) findViewById(R.id.ase);
        TextView title = (TextView) findViewById(R.id.auu);
        ProgressButton shareButton = (ProgressButton) findViewById(R.id.aus);
        resultImage = (ImageView) findViewById(R.id.aur);
        shareList = (RecyclerView) findViewById(R.id.aut);
        photoView = (ImageView) findViewById(R.id.fh);
        loadingAnimation = (LottieAnimationView) findViewById(R.id.aik);
        LottieAnimationView lottieAnimationView = loadingAnimation;
        // Starts the loading animation unless it is already running.
        if (!lottieAnimationView.isAnimating()) {
            lottieAnimationView.playAnimation();
        }

        statusText = (TextView) findViewById(R.id.al4);
        Resources resources = AppContext.getContext().getResources();
        shareButton.setBackground(ButtonDrawables.createColoredRippleDrawable(resources.getColor(R.color.fo), resources.getDimension(R.dimen.ol)));
        shareButton.setOnClickListener(this::shareResult);
        // Reference point for the ad banner's minimum visible time.
        startTime = Calendar.getInstance().getTimeInMillis();
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        uiHandler = new MainHandler();
        // The thread must be started before getLooper() so the worker handler has a live looper to
        // bind to.
        workerThread = new HandlerThread("Process Thread");
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // The photo is decoded from the URI in EXTRA_OUTPUT; on IOException it stays null and
            // the screen finishes below.
            Uri photoUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try {
                photo = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
            } catch (IOException e) {
                e.printStackTrace();
            }

            quiz = (Quiz) intent.getExtras().get(quizExtraKey);
        }

        // The title is cleared when no quiz was passed.
        title.setText(quiz != null ? quiz.title : null);

        // Without a photo there is nothing to compose, so a message is shown and the screen
        // finishes two seconds later; otherwise message 1 starts the pipeline on the worker
        // thread.
        if (photo == null) {
            statusText.setText(R.string.amy);
            Logger.debug("Can not find photo, finish QuizResultActivity");
            uiHandler.postDelayed(this::finish, 2000L);
        } else {
            Message message = workerHandler.obtainMessage();
            message.what = 1;
            message.setData(new Bundle());
            workerHandler.sendMessage(message);
        }

        // Preloads the interstitial only while SessionFlags.shouldShow() is false, the same
        // condition showInterstitial checks before displaying it.
        if (!SessionFlags.getInstance().shouldShow()) {
            AdAlertManager.preload("interstitial_home_icon_entry");
        }
    }

    /**
     * Saves the current composite to the camera album through SavePhotoTask, which goes through a
     * permission check first, and a toast reports success or failure; a tap before the composite
     * exists passes a null input.
     */
    private void shareResult(View view) {
        Analytics.logEvent("fq_answer_saved", "type", quiz != null ? quiz.code : null);
        SavePhotoTask savePhotoTask = new SavePhotoTask(new SavePhotoTask.SaveCallback() {
            @Override
            public void onSaved(String itemPath) {
                Toast.makeText(QuizResultActivity.this, R.string.a7u, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                Toast.makeText(QuizResultActivity.this, R.string.a7t, Toast.LENGTH_SHORT).show();
            }
        });
        ArrayList<ImageSaveOptions> saveItems = new ArrayList<>();
        saveItems.add(new ImageSaveOptions(AlbumManager.CAMERA_DIR));
        AlbumSettings.isAlbumPinningDisabled();
        savePhotoTask.items = saveItems;
        savePhotoTask.input = resultBitmap;
        savePhotoTask.startWithPermission(this);
    }

    @Override
    public void onDestroy() {
        // Quits the worker looper and drops pending messages on both handlers, so a delayed
        // finish, ad hiding or interstitial retry does not run against a destroyed activity.
        super.onDestroy();
        workerThread.quit();
        uiHandler.removeCallbacksAndMessages(null);
        workerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void scheduleInterstitial() {
        // Posting with zero delay queues the call behind pending main-thread work instead of
        // running it inline, which lets showInterstitial reschedule itself without recursion.
        uiHandler.postDelayed(this::showInterstitial, 0L);
    }

    private void showInterstitial() {
        // Logs an ad chance and tries to show the ad; when show returns false, it reposts itself
        // and so retries on each pass of the main looper until an ad appears, shouldShow() turns
        // true, or onDestroy clears the queue.
        if (!SessionFlags.getInstance().shouldShow()) {
            AdEventLogger.logChance("interstitial_home_icon_entry");
            if (!AdAlertManager.show("interstitial_home_icon_entry", null, null, null)) {
                scheduleInterstitial();
            } else {
                EventTracker.logTopicEvent("topic-6xxumr4me", "home_entry_interstitial_ad_show");
            }
        }
    }

    // Locates the transparent area of the bitmap; null when there is none.
    static RectF findTransparentBounds(Bitmap bitmap) {
        // Edges start outside the bitmap, so a right edge still at -1 means no transparent pixel
        // and returns null. Each transparent pixel widens every edge it lies beyond.
        int left = bitmap.getWidth();
        int top = bitmap.getHeight();
        int right = -1;
        int bottom = -1;
        // Visits every pixel column by column through getPixel. Bounds are inclusive pixel
        // indices, so transparent columns 10 to 19 give a RectF width of 9.
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                if (Color.alpha(bitmap.getPixel(i, j)) == 0) {
                    if (i > right) {
                        right = i;
                    }
                    if (i < left) {
                        left = i;
                    }
                    if (j < top) {
                        top = j;
                    }
                    if (j > bottom) {
                        bottom = j;
                    }
                }
            }
        }
        if (right < 0) {
            return null;
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Delayed branch of hideAdAfterDelay: hides the banner, then starts the interstitial attempts.
     */
    private void hideAdContainer() {
        adContainer.setVisibility(View.GONE);
        scheduleInterstitial();
    }

    /**
     * First stretches faceRect about its centre along one axis so its aspect matches the hole. For
     * example, a 200x100 hole (ratio 2) and a 100x100 face (ratio 1) give x scale 2 and a 200x100
     * rect; if that rect lies strictly inside the photo, the photo is cropped to it.
     */
    static Bitmap composeResultBitmap(RectF transparentBounds, RectF faceRect, Bitmap photo, Bitmap stickerOrigin) {
        float transparentRatio = transparentBounds.width() / transparentBounds.height();
        float faceRatio = faceRect.width() / faceRect.height();
        RectF scaledFaceRect = new RectF();
        Matrix photoMatrix = new Matrix();
        if (transparentRatio > faceRatio) {
            photoMatrix.setScale(transparentRatio / faceRatio, 1.0f, faceRect.centerX(), faceRect.centerY());
        } else {
            photoMatrix.setScale(1.0f, faceRatio / transparentRatio, faceRect.centerX(), faceRect.centerY());
        }
        photoMatrix.mapRect(scaledFaceRect, faceRect);
        boolean rectInImage = false;
        if (scaledFaceRect.top > 0.0f && scaledFaceRect.left > 0.0f && scaledFaceRect.right < photo.getWidth() && scaledFaceRect.bottom < photo.getHeight()) {
            rectInImage = true;
            photo = Bitmap.createBitmap(photo, (int) scaledFaceRect.left, (int) scaledFaceRect.top, (int) scaledFaceRect.width(), (int) scaledFaceRect.height());
        }
        // The output takes the result image's size and config. Drawing order is white fill, photo,
        // then result image, so the photo shows only through transparent pixels and white fills
        // any gap around it.
        Bitmap result = Bitmap.createBitmap(stickerOrigin.getWidth(), stickerOrigin.getHeight(), stickerOrigin.getConfig());
        Canvas canvas = new Canvas(result);
        photoMatrix.reset();
        RectF photoRect = new RectF(0.0f, 0.0f, photo.getWidth(), photo.getHeight());
        // A cropped photo already matches the hole's aspect, so scaling by the width ratio fits it
        // exactly; the 200x100 crop into a 200x100 hole scales by 1. An uncropped photo is scaled
        // by the height ratio if portrait and by the width ratio otherwise.
        if (rectInImage) {
            photoMatrix.postScale(transparentBounds.width() / photoRect.width(), transparentBounds.width() / photoRect.width(), photoRect.centerX(), photoRect.centerY());
        } else {
            if (photoRect.height() > photoRect.width()) {
                photoMatrix.postScale(transparentBounds.height() / photoRect.height(), transparentBounds.height() / photoRect.height(), photoRect.centerX(), photoRect.centerY());
            } else {
                photoMatrix.postScale(transparentBounds.width() / photoRect.width(), transparentBounds.width() / photoRect.width(), photoRect.centerX(), photoRect.centerY());
            }
        }
        // Scaling was done about the photo's centre, which therefore stays put; this translation
        // moves that centre onto the hole's centre.
        photoMatrix.postTranslate(transparentBounds.centerX() - photoRect.centerX(), transparentBounds.centerY() - photoRect.centerY());
        // -1 is opaque white as an ARGB int.
        canvas.drawColor(-1);
        canvas.drawBitmap(photo, photoMatrix, null);
        canvas.drawBitmap(stickerOrigin, new Matrix(), null);
        return result;
    }

    /**
     * Picks one URL uniformly at random from quiz.results, or null when the list is empty, and
     * loads it as a bitmap into resultImage; ResultImageListener continues on success or finishes
     * on failure. Requires a non-null quiz.
     */
    static void loadResultImage(QuizResultActivity quizResultActivity, Quiz quiz) {
        String imageUrl = quiz.results.isEmpty() ? null : quiz.results.get(new Random().nextInt(quiz.results.size()));
        ImageRequest imageRequest = ImageLoader3.with(quizResultActivity).asBitmap().load(imageUrl);
        imageRequest.listener(new ResultImageListener(quizResultActivity));
        imageRequest.into(quizResultActivity.resultImage);
    }

    /**
     * Converts the composite's file URI with FileUriHelper, asks PackageManager for activities
     * accepting an image ACTION_SEND, filters them, and shows them in a horizontal list that sends
     * this intent.
     */
    static void showShareApps(QuizResultActivity quizResultActivity, Uri resultUri) {
        Uri shareUri = FileUriHelper.getShareUri(resultUri);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        intent.setType("image/*");
        List<ResolveInfo> mApps = FileUriHelper.filterShareApps(quizResultActivity.getPackageManager().queryIntentActivities(intent, 0));
        ShareAppAdapter shareAppAdapter = new ShareAppAdapter(quizResultActivity, intent, mApps);
        quizResultActivity.shareList.setAdapter(shareAppAdapter);
        quizResultActivity.shareList.setLayoutManager(new LinearLayoutManager(quizResultActivity, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Keeps the banner visible at least five seconds after onCreate. A result 3200 ms after start
     * posts the hide with an 1800 ms delay, while one after 5000 ms hides at once; both paths end
     * in scheduleInterstitial.
     */
    static void hideAdAfterDelay(QuizResultActivity quizResultActivity) {
        long timestamp = Calendar.getInstance().getTimeInMillis();
        if (timestamp - quizResultActivity.startTime > 5000) {
            quizResultActivity.adContainer.setVisibility(View.GONE);
            quizResultActivity.scheduleInterstitial();
        } else {
            quizResultActivity.uiHandler.postDelayed(quizResultActivity::hideAdContainer, 5000 - (timestamp - quizResultActivity.startTime));
        }
    }

    /**
     * Bound to the main looper, so every view update of the pipeline happens here: code 1 brings
     * the framing rect, and code 2 brings the composite URI.
     */
    final class MainHandler extends Handler {
        MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 1 frames the whole photo with a toast, while arg1 0 reads a rect from
                    // KEY_RESULT_RECT.
                    if (msg.arg1 == 1) {
                        Toast toast = Toast.makeText(QuizResultActivity.this, R.string.b25, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        detectedRect = new RectF(0, 0, photo.getWidth(), photo.getHeight());
                        photoView.setImageBitmap(photo);
                    } else if (msg.arg1 == 0) {
                        Bundle bundle = msg.getData();
                        detectedRect = bundle.getParcelable("KEY_RESULT_RECT");
                        RectF rectF = detectedRect;

                        // Enlarges the rect by 20% about its centre and crops to it only if it
                        // lies strictly inside the photo, otherwise crops to the original rect
                        // when its checks pass. For a full 1000x800 rect, the enlarged -100..1100
                        // x -80..880 fails, the full rect passes, and the crop is the whole photo.
                        Matrix zoomMatrix = new Matrix();
                        zoomMatrix.postScale(1.2f, 1.2f, rectF.centerX(), rectF.centerY());
                        RectF newRect = new RectF();
                        zoomMatrix.mapRect(newRect, rectF);
                        Bitmap bitmapTmp = photo;
                        if (newRect.left > 0  && newRect.top > 0 && newRect.bottom < photo.getHeight() && newRect.right < photo.getWidth()) {
                            detectedRect = newRect;
                            bitmapTmp = Bitmap.createBitmap(photo, (int) newRect.left, (int) newRect.top, (int) newRect.width(), (int) newRect.height());
                        } else if (rectF.left >= 0 && rectF.top >= 0 && rectF.right <= photo.getWidth() && rectF.height() <= photo.getHeight()) {
                            bitmapTmp = Bitmap.createBitmap(photo, (int) rectF.left, (int) rectF.top, (int) rectF.width(), (int) rectF.height());
                        }

                        photoView.setImageBitmap(bitmapTmp);
                    }

                    // The download starts only after detectedRect is set, because
                    // ResultImageListener reads it for worker message 2.
                    loadResultImage(QuizResultActivity.this, quiz);
                    break;
                case 2: {
                    Bundle bundle = msg.getData();
                    Uri resultUri = bundle.getParcelable("KEY_RESULT_URI");
                    // The composite and share list appear only when both exist; the worker thread
                    // is quit either way, since code 2 is its last job.
                    if (resultUri != null && resultBitmap != null) {
                        resultImage.setImageBitmap(resultBitmap);
                        showShareApps(QuizResultActivity.this, resultUri);
                    }
                    workerThread.quit();
                    hideAdAfterDelay(QuizResultActivity.this);
                    break;
                }
            }
        }
    }

    /**
     * Runs on the HandlerThread, keeping framing, composing and PNG writing off the main thread.
     */
    final class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        @SuppressLint("SetWorldReadable")
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    RectF rect;
                    // The framing rect is the whole photo, and status 0 tells the main handler to
                    // read KEY_RESULT_RECT.
                    rect = new RectF(0, 0, photo.getWidth(), photo.getHeight());
                    Message receivedMessage = uiHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    int status;
                    status = 0;
                    receivedMessage.arg1 = status;
                    bundle.putParcelable("KEY_RESULT_RECT", rect);
                    receivedMessage.setData(bundle);
                    receivedMessage.what = 1;
                    uiHandler.sendMessage(receivedMessage);
                    break;
                }
                case 2: {
                    Uri resultUri;
                    // With no result image or photo, a null URI is sent, so the main handler shows
                    // nothing but still ends the pipeline.
                    if (originalBitmap == null || photo == null) {
                        resultBitmap = null;
                        resultUri = null;
                    } else {
                        Bundle bundle = msg.getData();
                        RectF rectF = bundle.getParcelable("KEY_RECT");
                        // With no transparent pixel, the result image itself becomes the
                        // composite.
                        RectF transparentBounds = findTransparentBounds(originalBitmap);
                        resultBitmap = originalBitmap;
                        if (transparentBounds != null) {
                            resultBitmap = composeResultBitmap(transparentBounds, rectF, photo, originalBitmap);
                        }
                        // A fixed name in the external cache directory means each run overwrites
                        // the previous composite.
                        File resultFile = new File(QuizResultActivity.this.getExternalCacheDir(), "funny_quiz.png");
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(resultFile);
                            try {
                                if (resultBitmap != null) {
                                    resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                }
                                fileOutputStream.flush();
                            } finally {
                                fileOutputStream.close();
                            }
                            // The file is made readable by everyone, because the URI handed to
                            // share apps points at it; an IOException yields a null URI instead.
                            resultFile.setReadable(true, false);
                            resultUri = Uri.fromFile(resultFile);
                        } catch (IOException e) {
                            resultUri = null;
                            e.printStackTrace();
                        }
                    }
                    Message receivedMessage = uiHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_RESULT_URI", resultUri);
                    receivedMessage.setData(bundle);
                    receivedMessage.what = 2;
                    uiHandler.sendMessage(receivedMessage);
                    break;
                }
            }
        }
    }
}
