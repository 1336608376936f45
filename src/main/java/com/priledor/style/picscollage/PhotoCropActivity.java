/*
 * Runs a two-step screen in which the user paints over a photo to mark a region, then places that
 * cut-out on a background and saves the combined picture. In main mode a FingerPaintView collects
 * brush strokes; confirming takes its crop result, centers it on the image and adds it as a
 * movable polygon in the ReshaperContainerView. Each polygon is paired in shapeMap with
 * ColorFilterParams holding the crop bitmap and corner coordinates normalized to the image, and
 * those params are set as the ZoomGPUImageView's filter. Shape edits, zoom changes and relayouts
 * keep the polygon and the normalized coordinates in step through the listener callbacks. Picking
 * another background reloads the image and, through cropPending, pendingBitmap and pendingRect,
 * re-adds the same crop once the new bitmap is shown; a second confirm hands the result bitmap to
 * the save screen.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentFrameLayout;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lantavel.colorcam.widget.CircleSizeSelectView;
import com.lantavel.colorcam.widget.ReshaperContainerView;
import com.lantavel.colorcam.widget.ZoomGPUImageView;
import com.lantavel.colorcam.widget.beauty.painting.FingerPaintView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces so that shape edits in reshaperView and zoom or pan changes
 * in imageView are reported back to this activity.
 */
public class PhotoCropActivity extends BaseActivity2 implements ReshaperContainerView.ReshaperChangedListener, ZoomGPUImageView.OnOuterMatrixChangedListener {
    private Bitmap originalBitmap;
    /**
     * Request code shared by openAlbum and onActivityResult; a result with any other code is
     * ignored.
     */
    private static int pickRequestCode = 1;
    /**
     * Upper scale bound passed to animateScale when a new crop is fitted to the image.
     */
    private static float maxScale = 3f;
    /**
     * Maps each on-screen polygon to the params that carry its crop bitmap and its corners
     * normalized to the image size. Entries are added in addShape and cleared together with
     * reshaperView.removeAllItems.
     */
    private LinkedHashMap<PolygonShape, ColorFilterParams> shapeMap = new LinkedHashMap<>();

    private boolean isMainMode; // true: main mode, false: confirm mode

    private TextView titleView;
    private Button pickPhotoButton;
    private ImageView backButton;
    Button previewButton;
    ImageView confirmButton;
    private ImageView tipButton;
    private FrameLayout toolsLayout;
    private FrameLayout confirmLayout;

    // main mode
    private FingerPaintView paintView;
    private PercentFrameLayout magnifierLayout;
    private ImageView magnifierImage;
    private ImageButton undoButton;
    private ImageButton redoButton;
    ImageView eraserButton;
    ImageView drawButton;
    CircleSizeSelectView brushSizeView;
    private FrameLayout bottomContainer;

    // confirm mode
    private ReshaperContainerView reshaperView; // holds the editable shapes
    ZoomGPUImageView imageView; // the backgroundView which displays the photo
    /**
     * Last view-space rectangle of the placed crop, from addShape; applyPendingCrop reuses it with
     * pendingBitmap after a background swap.
     */
    private RectF pendingRect;
    private Bitmap pendingBitmap;
    /**
     * Set just before a background is loaded from the album; showBitmap clears it and re-adds the
     * crop, but only while in confirm mode.
     */
    private boolean cropPending;
    /**
     * Kept in a field so onDestroy can remove the same listener instance from imageView.
     */
    private View.OnLayoutChangeListener layoutChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bx);

        isMainMode = true;

        // Main mode begins
        paintView = findViewById(R.id.a2o);
        // Stroke callbacks hide the preview button while a stroke is in progress and refresh undo
        // and redo after every change to the stroke history.
        paintView.setOnPaintListener(new BrushImageView.OnPaintListener() {
            @Override
            public void onStrokeStart() {
                previewButton.setVisibility(View.INVISIBLE);
                refreshButtons();
            }

            @Override
            public void onStrokeEnd() {
                previewButton.setVisibility(View.VISIBLE);
                refreshButtons();

                // The next-step guide is shown once: the preference is set before the overlay is
                // built, so later strokes skip this block.
                if (!CameraPreferences.isNextStepGuideShown()) {
                    CameraPreferences.setNextStepGuideShown();

                    int width = DensityUtil.getRealWidth();
                    View targetView = confirmButton;
                    int maskWidth = targetView.getWidth();
                    int maskHeight = targetView.getHeight();

                    int[] location = new int[2];
                    targetView.getLocationOnScreen(location);
                    int maskLeft = location[0];
                    int maskTop = location[1];
                    // Arrow anchor sits on the button's top edge, 20% in from its left; a button
                    // at (900, 60) that is 100 px wide gives (920, 60).
                    int[] point = new int[]{
                            (int) (location[0] + maskWidth * .2), // x
                            location[1]
                    };

                    AppCompatImageView arrowImageView = new AppCompatImageView(PhotoCropActivity.this);
                    // The highlight shows a snapshot of the confirm button tinted white, placed
                    // over the mask at the button's own screen position and size.
                    arrowImageView.setImageBitmap(DisplayUtils2.captureViewBitmap(targetView));
                    arrowImageView.setColorFilter(Color.WHITE);

                    View alertView = LayoutInflater.from(PhotoCropActivity.this).inflate(R.layout.ol, null);
                    TextView alertTextView = alertView.findViewById(R.id.b8n);
                    alertTextView.setText(R.string.t5);

                    Button closeButton = alertView.findViewById(R.id.ls);
                    closeButton.setBackground(ButtonDrawables.createColoredRippleDrawable(PhotoCropActivity.this.getResources().getColor(R.color.fu),
                            PhotoCropActivity.this.getResources().getDimension(R.dimen.mq)));

                    TipBuilder tipOverlay = new TipBuilder(PhotoCropActivity.this)
                            .setContentView(alertView)
                            .setBackgroundColor(PhotoCropActivity.this.getResources().getColor(R.color.rt));
                    tipOverlay.anchorLocation = point;
                    // Margins scale with the real screen width; at 1080 px the casts give 318 px
                    // and 16 px.
                    TipBuilder builtOverlay = tipOverlay
                            .setArrowDirection(0)
                            .setDismissOnTouchOutside(false)
                            .setMargins((int) (0.295 * width), (int) (width * 0.015))
                            .setAnimationAlpha(0f, 1f)
                            .setMaskColor(PhotoCropActivity.this.getResources().getColor(R.color.mp))
                            .build();
                    builtOverlay.showHighlight(arrowImageView, maskLeft, maskTop, maskWidth, maskHeight);

                    // The overlay does not close on outside touches, so this button is the only
                    // way out.
                    closeButton.setOnClickListener((v) -> hideHintAndClose(arrowImageView, builtOverlay, v));
                }
            }

            @Override
            public void onLayerRedraw() {
                refreshButtons();
            }

            @Override
            public void onStrokeReset() {
                refreshButtons();
            }
        });
        paintView.setBackgroundColor(getResources().getColor(R.color.mv));
        /* shape view & shape item */
        reshaperView = findViewById(R.id.awb);
        reshaperView.setOnReshaperChangedListener(this);

        RelativeLayout actionBar = (RelativeLayout) View.inflate(this, R.layout.ie, null);
        actionBar.setVisibility(View.VISIBLE);
        backButton = actionBar.findViewById(R.id.a4q);
        backButton.setOnClickListener((v) -> onBackClicked(v));
        confirmButton = actionBar.findViewById(R.id.b8e);
        confirmButton.setOnClickListener((v) -> onConfirmClicked(v));
        tipButton = actionBar.findViewById(R.id.a6y);
        tipButton.setOnClickListener((v) -> onTipClicked(v));
        titleView = actionBar.findViewById(R.id.a0h);
        titleView.setText(R.string.t1);

        /* background */
        imageView = findViewById(R.id.a64);
        // Relayout of the image view re-places every stored shape from its normalized coordinates.
        layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onShapeLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        imageView.addOnLayoutChangeListener(layoutChangeListener);
        imageView.setBackgroundColor(getResources().getColor(R.color.mv));
        // Zoom and pan changes reach onOuterMatrixChanged, which moves the shapes with the image.
        imageView.addOuterMatrixChangedListener(this);
        previewButton = findViewById(R.id.sm);
        previewButton.setBackgroundResource(R.drawable.a1a);
        previewButton.setEnabled(true);
        // Touch listener rather than click listener, so the preview shows while the finger is down
        // and hides on release.
        previewButton.setOnTouchListener((v, event) -> onPreviewTouch(v, event));
        pickPhotoButton = findViewById(R.id.qv);
        pickPhotoButton.setOnClickListener((v) -> openAlbum(v));

        RelativeLayout seekbarLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams seekbarLp;

        brushSizeView = new CircleSizeSelectView(this);
        seekbarLayout.addView(brushSizeView);
        double dimens = DisplayUtils2.screenWidth;
        // Brush size selector spans 60% of the screen width and is 50 dp tall, centered between
        // the draw and eraser buttons.
        seekbarLp = new RelativeLayout.LayoutParams((int) (dimens * 0.6), DisplayUtils2.dpToPx(50f));
        seekbarLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        seekbarLp.addRule(RelativeLayout.CENTER_VERTICAL);

        eraserButton = new ImageView(this);
        Drawable eraserDrawable = getResources().getDrawable(R.drawable.ic_eraser);
        Drawable eraserPressedDrawable = getResources().getDrawable(R.drawable.ic_eraser_pressed);
        Drawable drawDrawable = getResources().getDrawable(R.drawable.a17);
        Drawable drawPressedDrawable = getResources().getDrawable(R.drawable.a18);
        eraserButton.setImageDrawable(eraserDrawable);
        // Draw and eraser act as a two-way toggle: each handler changes mode and swaps both icons
        // only when the other mode is active.
        eraserButton.setOnClickListener((v) -> onEraseSelected(eraserPressedDrawable, drawDrawable, v));
        drawButton = new ImageView(this);
        drawButton.setImageDrawable(drawPressedDrawable);
        drawButton.setOnClickListener((v) -> onDrawSelected(drawPressedDrawable, eraserDrawable, v));

        brushSizeView.setLayoutParams(seekbarLp);
        brushSizeView.setStyle(1);
        brushSizeView.setSelectChangedListener((index) -> onBrushSizeChanged(index));
        // Starts on the third size, matching the 3/count progress that showBitmap sets when a
        // photo is loaded.
        brushSizeView.setCurrentSelect(2);

        RelativeLayout.LayoutParams buttonLp;
        buttonLp = new RelativeLayout.LayoutParams(DisplayUtils2.dpToPx(36f), DisplayUtils2.dpToPx(36f));
        int margin = DisplayUtils2.dpToPx(8f);
        buttonLp.setMargins(margin, margin, margin, margin);
        buttonLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        buttonLp.addRule(RelativeLayout.CENTER_VERTICAL);
        eraserButton.setLayoutParams(buttonLp);
        seekbarLayout.addView(eraserButton);

        buttonLp = new RelativeLayout.LayoutParams(DisplayUtils2.dpToPx(36f), DisplayUtils2.dpToPx(36f));
        buttonLp.setMargins(margin, margin, margin, margin);
        buttonLp.addRule(RelativeLayout.ALIGN_PARENT_START);
        buttonLp.addRule(RelativeLayout.CENTER_VERTICAL);
        drawButton.setLayoutParams(buttonLp);
        seekbarLayout.addView(drawButton);

        magnifierLayout = findViewById(R.id.arh);
        magnifierImage = findViewById(R.id.ari);
        undoButton = findViewById(R.id.bc5);
        redoButton = findViewById(R.id.aw2);
        undoButton.setOnClickListener((v) -> onUndoClicked(v));
        redoButton.setOnClickListener((v) -> onRedoClicked(v));
        // Sets undo and redo to the empty history before any stroke is drawn.
        refreshButtons();

        bottomContainer = findViewById(R.id.a0f);
        bottomContainer.addView(seekbarLayout);

        FrameLayout appbarLayout = findViewById(R.id.k_);
        appbarLayout.addView(actionBar);
        // Main mode ends

        // Confirm mode begins
        confirmLayout = findViewById(R.id.a65);
        confirmLayout.setBackgroundColor(getResources().getColor(R.color.mv));
        // Confirm mode ends

        toolsLayout = findViewById(R.id.aoj);

        // The first load also becomes originalBitmap and the paint source; album picks later pass
        // false and replace only the background.
        loadPhoto(getIntent(), true);

        // Show the tutorial only the first time.
        if (!CameraPreferences.isGeneralGuideShown()) {
            CameraPreferences.setGeneralGuideShown();
            showTutorial();
        }
    }

    /**
     * Loads source photo.
     *
     * @param intent           the intent carrying the photo.
     * @param changeFilterList if set to true, the loaded bitmap also becomes the original bitmap
     *                         that is painted on.
     */
    private void loadPhoto(Intent intent, boolean changeFilterList) {
        // The photo comes from the intent's data URI, from a serialized media item extra, or from
        // a remote URL extra; the URL is read only when there is no URI.
        Uri photoUri = intent.getData();
        String remoteUrl = null;
        if (photoUri == null && intent.hasExtra("key_remote_photo_url")) {
            remoteUrl = intent.getStringExtra("key_remote_photo_url");
        }

        // A URI that the album cannot resolve leaves this null, and then the serialized item extra
        // is tried instead.
        final AlbumManager.MediaItem finalPhotoItem =
                photoUri != null ? AlbumManager.getInstance().queryPhotoByUri(photoUri) : null;
        final AlbumManager.MediaItem extraPhotoItem =
                finalPhotoItem == null ? (AlbumManager.MediaItem) intent.getSerializableExtra("intent_extra_photo_entry") : null;

        if (finalPhotoItem != null || extraPhotoItem != null) {
            // Plain files are decoded by BitmapLoadTask on the thread pool; encrypted items go
            // through PhotoLockUtils instead.
            if (finalPhotoItem != null && !finalPhotoItem.isEncrypted ||
                    extraPhotoItem != null && !extraPhotoItem.isEncrypted) {
                final File photoFile;
                if (finalPhotoItem != null) {
                    photoFile = new File(finalPhotoItem.getPath());
                } else {
                    photoFile = new File(extraPhotoItem.getPath());
                }
                Uri uri = Uri.fromFile(photoFile);

                new BitmapLoadTask(new BitmapLoadTask.LoadCallback() {
                    @Override
                    public void onLoadSucceeded(BitmapLoadTask.LoadResult result) {
                        // The load finishes asynchronously, so a result arriving after the
                        // activity is destroyed is dropped.
                        if (!isDestroyed()) {
                            showBitmap(result.bitmap, true, changeFilterList);
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        Toast.makeText(PhotoCropActivity.this, R.string.a9j,
                                Toast.LENGTH_LONG).show();
                    }
                }, uri).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Encrypted photo, need to decrypt first.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Decrypted bitmaps are bounded by the screen's pixel size.
                ImageSize maxSize = new ImageSize(dm.widthPixels, dm.heightPixels);
                PhotoLockUtils.LoadBitmapTask task;
                if (finalPhotoItem != null) {
                    task = new PhotoLockUtils.LoadBitmapTask(
                            finalPhotoItem.getPath(), null, maxSize,
                            (bitmap) -> onBitmapLoaded(true, changeFilterList, bitmap));
                } else {
                    task = new PhotoLockUtils.LoadBitmapTask(
                            extraPhotoItem.getPath(), null, maxSize,
                            (bitmap) -> onBitmapLoaded(true, changeFilterList, bitmap));
                }
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (remoteUrl != null) {
            // Remote photos are fetched with the app context; the result is cast to a
            // BitmapDrawable to get its bitmap.
            ImageLoader3.with(AppContext.get())
                    .load(remoteUrl)
                    .into(new ImageLoadCallback() {
                        @Override
                        public void onResourceReady(Object resource) {
                            Drawable bitmapDrawable = (Drawable) resource;
                            showBitmap(((BitmapDrawable) bitmapDrawable).getBitmap(), true, changeFilterList);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            Toast.makeText(PhotoCropActivity.this, R.string.a9j,
                                    Toast.LENGTH_LONG).show();
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        }

        // Every load resets to draw mode; onActivityResult saves and restores the mode around this
        // call.
        paintView.setPaintMode(BrushImageView.PaintMode.DRAW);
    }

    private void onBitmapLoaded(boolean changeBackgroundView, boolean changeFilterList, Bitmap bitmap) {
        // A failed decrypt yields a null bitmap, reported with the same toast as the other failed
        // loads.
        if (bitmap == null) {
            Toast.makeText(this, R.string.a9j, Toast.LENGTH_LONG).show();
            return;
        }
        if (isDestroyed())
            return;

        showBitmap(bitmap, changeBackgroundView, changeFilterList);
    }

    private void showBitmap(Bitmap bitmap, boolean changeBackgroundView,
                            boolean changeFilterList) {
        // Only the first load replaces the painting source; the brush resets to the third size,
        // 3/count, matching brushSizeView index 2.
        if (changeFilterList) {
            originalBitmap = bitmap;
            paintView.setSourceBitmap(bitmap, R.color.fu, EffectType.ALPHA_OVER);
            paintView.setBrushSizeProgress(3.0f / brushSizeView.getSizeCount());
            brushSizeView.setCurrentSelect(2);
        }
        // A new background also drops any filter, so the old crop overlay is not drawn over the
        // new image.
        if (changeBackgroundView) {
            imageView.setBitmap(bitmap);
            imageView.setFilter(null);
            // After an album pick in confirm mode the old shapes are cleared and the crop is
            // re-added from pendingBitmap and pendingRect. Back sets isMainMode first, so
            // reshowing the original skips this.
            if (cropPending && !isMainMode) {
                cropPending = false;
                reshaperView.removeAllItems();
                shapeMap.clear();
                // Posted to the view's queue so the crop is re-added on a later pass rather than
                // inside this call.
                imageView.post(() -> applyPendingCrop());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate.
        imageView.removeOnLayoutChangeListener(layoutChangeListener);
    }

    private void onTipClicked(View view) {
        showTutorial();
    }

    /**
     * Shape vertices are kept normalized to the image size, so they survive relayout. Each one is
     * scaled to pixels of the shown image and then mapped through the current display matrix.
     * Example: (0.5, 0.25) on a 1000x800 bitmap becomes (500, 200) before mapping.
     */
    private void onShapeLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Before the first photo has loaded there are no image dimensions to place shapes against.
        if (originalBitmap == null) {
            return;
        }

        // One display matrix is read for all shapes, so every polygon is mapped with the same zoom
        // and pan.
        Matrix m = imageView.getDisplayMatrix(null);

        for (Map.Entry<PolygonShape, ColorFilterParams> e : shapeMap.entrySet()) {
            float[] frect = e.getValue().getCoordinates();
            float[] rect = new float[8];
            // Corners are stored as four x,y pairs, so eight floats go in and eight come out.
            ColorFilterParams.denormalize(frect, rect, imageView.getImageWidth(), imageView.getImageHeight());
            float[] mappedRect = new float[8];
            m.mapPoints(mappedRect, rect);

            PolygonShape polygonShape = e.getKey();
            List<PointF> points = new ArrayList<>();
            points.add(new PointF(mappedRect[0], mappedRect[1]));
            points.add(new PointF(mappedRect[2], mappedRect[3]));
            points.add(new PointF(mappedRect[4], mappedRect[5]));
            points.add(new PointF(mappedRect[6], mappedRect[7]));
            // The four mapped corners replace the polygon's points in the same order in which they
            // were stored.
            polygonShape.copyPointsFrom(points);
        }
    }

    private boolean onPreviewTouch(View v, MotionEvent event) {

        // On press the current crop result is shown enlarged in the magnifier; with no strokes the
        // button only changes its background.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            FingerPaintView.CropResult p = paintView.getCropResult();
            previewButton.setBackgroundResource(R.drawable.a1b);

            if (p == null) {
                return true;
            }

            magnifierLayout.setVisibility(View.VISIBLE);
            magnifierImage.setImageBitmap(p.bitmap);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            magnifierLayout.setVisibility(View.GONE);
            previewButton.setBackgroundResource(R.drawable.a1a);
        }
        // Returning true for every event keeps the gesture on this view, so the release event
        // arrives here.
        return true;
    }

    private void onEraseSelected(Drawable pressedDrawable, Drawable drawDrawable, View v) {
        if (paintView.getPaintMode() == BrushImageView.PaintMode.DRAW) {
            paintView.setPaintMode(BrushImageView.PaintMode.ERASE);
            eraserButton.setImageDrawable(pressedDrawable);
            drawButton.setImageDrawable(drawDrawable);
        }
    }

    private void onDrawSelected(Drawable pressedDrawable, Drawable eraseDrawable, View v) {
        if (paintView.getPaintMode() == BrushImageView.PaintMode.ERASE) {
            paintView.setPaintMode(BrushImageView.PaintMode.DRAW);
            drawButton.setImageDrawable(pressedDrawable);
            eraserButton.setImageDrawable(eraseDrawable);
        }
    }

    private void onBrushSizeChanged(int index) {
        // Brush size is a fraction of the largest: with five sizes, index 2 gives 3/5 = 0.6.
        paintView.setBrushSizeProgress((float) (index + 1) / (float) brushSizeView.getSizeCount());
    }

    private void onUndoClicked(View v) {
        paintView.undoStroke();
    }

    private void onRedoClicked(View v) {
        paintView.redoStroke();
    }

    /**
     * Hides the highlight image and dismisses the overlay built in the stroke-end guide.
     */
    private static void hideHintAndClose(AppCompatImageView arrow,
                                         TipBuilder overlay, View view) {
        arrow.setVisibility(View.GONE);
        overlay.dismiss();
    }

    /**
     * Same steps for the choose-background guide shown on the first confirm.
     */
    private static void hideHint(AppCompatImageView arrow, TipBuilder overlay, View view) {
        arrow.setVisibility(View.GONE);
        overlay.dismiss();
    }

    private void showTutorial() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Points the video at a resource packaged with this app through an android.resource URI.
        final String path = Uri.parse("android.resource://" + getPackageName() + "/2131886095").toString();

        View dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.eh, null);
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        VideoView videoView = dialogView.findViewById(R.id.a7j);
        videoView.setVideoPath(path);
        // Draws the video surface above the dialog window so that it is visible inside the dialog.
        videoView.setZOrderOnTop(true);
        // Playback starts only once the media is prepared, and then repeats.
        videoView.setOnPreparedListener((MediaPlayer mp) -> playLooping(mp));

        TextView titleView = dialogView.findViewById(R.id.a76);
        titleView.setText(R.string.t1);

        TextView contentView = dialogView.findViewById(R.id.a7i);
        contentView.setText(R.string.t2);

        TextView closeButton = dialogView.findViewById(R.id.a7h);
        closeButton.setBackground(ButtonDrawables.createColoredRippleDrawable(
                getResources().getColor(R.color.fu), (float) DisplayUtils2.dpToPx(20f)));
        // Not cancelable, so back and outside touches leave it open until the close button is
        // pressed.
        builder.setView(dialogView).setCancelable(false);
        AlertDialog dialog = builder.create();

        closeButton.setOnClickListener((v) -> dismissDialog(dialog, v));

        dialog.show();
    }

    /**
     * Started first, then set to loop, so the clip repeats until the dialog closes.
     */
    private static void playLooping(MediaPlayer mp) {
        mp.start();
        mp.setLooping(true);
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns something other than RESULT_OK and leaves the current
        // background and crop in place.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            BrushImageView.PaintMode mode = paintView.getPaintMode();
            // The crop is taken off and re-added once the new background has been shown; a
            // failed load leaves it as it is. Set first, as a cached photo shows at once.
            cropPending = true;
            // Passing false keeps originalBitmap and the painted strokes; only the background
            // image changes.
            loadPhoto(data, false);
            // loadPhoto forces draw mode, so the mode saved above is restored.
            paintView.setPaintMode(mode);
        }
    }

    private void applyPendingCrop() {
        // outbound is false, so the crop returns at its last view rectangle without being fitted
        // again.
        addShape(pendingBitmap, pendingRect, false);
    }

    private void addShape(Bitmap bitmap, RectF rect, boolean outbound) {
        // Nothing is added when there is no crop bitmap or rectangle, for example before the first
        // confirm.
        if (bitmap == null || rect == null) {
            return;
        }
        // The polygon starts as the given rectangle in view coordinates; the params take the crop
        // bitmap at full intensity.
        PolygonShape shape = reshaperView.addSticker("", rect, false);
        ColorFilterParams p = new ColorFilterParams();
        p.setBitmap(bitmap);
        p.intensity = 1;

        reshaperView.addItem(shape, true);

        // Normalized corners are computed before the pair is stored and set as the filter, so the
        // filter receives coordinates for the shape's current position.
        syncShapeToImage(shape, p);
        shapeMap.put(shape, p);
        imageView.setFilter(p);

        RectF imageRect = imageView.getImageRect((RectF) null);

        // A copy is scaled instead of the shape itself, so pendingRect gets the fitted size while
        // the shape animates there over 500 ms.
        PolygonShape borderShape = new PolygonShape(shape);
        if (outbound) {
            // The fitting scale comes from the shape and the image's on-screen rectangle;
            // animateScale also receives maxScale.
            float scale = ReshaperContainerView.findFittingScale(shape, imageRect);
            reshaperView.animateScale(shape, scale, maxScale, 500);
            borderShape.scale(scale);
        }
        float[] pts = borderShape.getPointArray();
        // pendingRect is built from the first and third vertices, taken as the rectangle's
        // opposite corners.
        pendingRect = new RectF(pts[0], pts[1], pts[4], pts[5]);
    }

    private void syncShapeToImage(PolygonShape shape, ColorFilterParams params) {
        Matrix rm = new Matrix();
        Matrix m = new Matrix();

        // Vertices are read in view coordinates, the space in which reshaperView holds them.
        float[] vertices = shape.getPointArray();

        imageView.getDisplayMatrix(rm);

        if (params != null && imageView != null) {
            // Inverting the display matrix takes view points back to image pixels, then they are
            // divided by the image size; with scale 0.5 and offset (20, 40), view point (270, 140)
            // becomes (500, 200), and on a 1000x800 image (0.5, 0.25).
            rm.invert(m);
            m.mapPoints(vertices);
            int width = imageView.getImageWidth();
            int height = imageView.getImageHeight();
            float[] outbound = new float[]{
                    vertices[0], vertices[1],
                    vertices[2], vertices[3],
                    vertices[4], vertices[5],
                    vertices[6], vertices[7]
            };
            float[] bound = new float[8];
            // Stored normalized so the coordinates stay valid when the view is zoomed, panned or
            // laid out again.
            ColorFilterParams.normalize(outbound, bound, width, height);
            params.setCoordinates(bound);
        }
    }

    final void refreshButtons() {
        // Button state follows the stroke history; both buttons stay hidden while a stroke is
        // being drawn.
        undoButton.setEnabled(paintView.strokeHistory.canUndo());
        redoButton.setEnabled(paintView.strokeHistory.canRedo());
        undoButton.setVisibility(paintView.isDrawing ? View.INVISIBLE : View.VISIBLE);
        redoButton.setVisibility(paintView.isDrawing ? View.INVISIBLE : View.VISIBLE);
    }

    private void finishWithResult() {
        // Finishes with RESULT_OK and no data intent.
        setResult(RESULT_OK, null);
        finish();
    }

    @Override
    public final void onItemRemoved(PolygonShape shape) {
    }

    @Override
    public final void onItemChanged(PolygonShape shape) {
        // A single edited shape gets new normalized corners, then the GPU view redraws with them.
        syncShapeToImage(shape, shapeMap.get(shape));
        imageView.requestRender();
    }

    @Override
    public final void onItemsChanged() {
        // When several shapes change at once, every stored shape is synced before a single render.
        for (Map.Entry<PolygonShape, ColorFilterParams> e : shapeMap.entrySet()) {
            syncShapeToImage(e.getKey(), e.getValue());
        }
        imageView.requestRender();
    }

    @Override
    public void onOuterMatrixChanged(Matrix m) {
        // The image's zoom and pan matrix is applied to the shape layer so the polygons stay over
        // the same part of the photo.
        reshaperView.applyMatrix(m);
    }

    private void openAlbum(View view) {
        Intent intent = new Intent();
        intent.setClass(this, PhotoAlbumActivity.class);
        intent.setAction(Intent.ACTION_PICK);
        intent.putExtra("intent_extra_album_from_key", "intent_extra_album_from_finger_crop");
        // The configured background URLs are passed to the album; a null config gives an empty
        // list instead of no extra.
        List<String> urls = ConfigManager.getStringList("Application", "BigCamera", "Background");
        ArrayList<String> arrList = new ArrayList<>();
        if (urls != null) {
            arrList.addAll(urls);
        }
        intent.putStringArrayListExtra("intent_extra_photo_urls", arrList);
        // The picked photo comes back in onActivityResult under pickRequestCode.
        startActivityForResult(intent, pickRequestCode);
    }

    private void onConfirmClicked(View view) {
        // Does nothing until a photo has loaded, in either mode.
        if (originalBitmap == null) {
            return;
        }
        if (isMainMode) {
            FingerPaintView.CropResult p = paintView.getCropResult();
            // Confirming needs a crop with both a bitmap and bounds; otherwise a short toast is
            // shown and the mode stays.
            if (p == null || p.bitmap == null || p.bounds == null) {
                Toast.makeText(this, R.string.t7, Toast.LENGTH_SHORT).show();
                return;
            }

            // Guide for the choose-background button, shown once, on the first successful confirm.
            if (!CameraPreferences.isChooseGuideShown()) {
                CameraPreferences.setChooseGuideShown();
                int width = DensityUtil.getRealWidth();
                View targetView = pickPhotoButton;
                Drawable targetDrawable = getResources().getDrawable(R.drawable.a1_);

                int maskLeft;
                int maskTop;
                int[] locPosition = new int[2];
                targetView.getLocationOnScreen(locPosition);
                maskLeft = locPosition[0];
                maskTop = locPosition[1];

                // Arrow anchor is the button's horizontal center, 8 dp above its top edge.
                int[] point = new int[]{
                        // left edge x + width * .5
                        (int) (locPosition[0] + targetView.getWidth() * .5), // x
                        // y - 8dp
                        locPosition[1] - DisplayUtils2.dpToPx(8f)
                };

                AppCompatImageView arrowImageView = new AppCompatImageView(this);
                arrowImageView.setBackgroundDrawable(targetDrawable);
                arrowImageView.setColorFilter(Color.WHITE);

                View alertView = LayoutInflater.from(this).inflate(R.layout.ol, null);
                TextView alertTextView = alertView.findViewById(R.id.b8n);
                alertTextView.setText(R.string.t3);

                Button closeButton = alertView.findViewById(R.id.ls);
                closeButton.setBackground(ButtonDrawables.createColoredRippleDrawable(getResources().getColor(R.color.fu),
                        getResources().getDimension(R.dimen.mq)));

                TipBuilder tipOverlay = new TipBuilder(this)
                        .setContentView(alertView)
                        .setBackgroundColor(getResources().getColor(R.color.rt));
                tipOverlay.anchorLocation = point;
                TipBuilder builtOverlay = tipOverlay
                        .setArrowDirection(0)
                        .setDismissOnTouchOutside(false)
                        .setMargins((int) (0.295 * width), (int) (width * 0.015))
                        .setAnimationAlpha(0f, 1f)
                        .setMaskColor(getResources().getColor(R.color.mp))
                        .build();
                // The highlight covers the button's screen rectangle with the background drawable
                // tinted white.
                builtOverlay.showHighlight(arrowImageView, maskLeft, maskTop, targetView.getWidth(), targetView.getHeight());

                closeButton.setOnClickListener((v) -> hideHint(arrowImageView, builtOverlay, v));
            }

            Analytics.logEvent("bigcamera_next_clicked");
            // Switches to confirm mode: the painting tools, preview and brush bar are hidden and
            // the confirm layout is shown.
            isMainMode = false;
            confirmLayout.setVisibility(View.VISIBLE);
            toolsLayout.setVisibility(View.INVISIBLE);
            previewButton.setVisibility(View.INVISIBLE);
            bottomContainer.setVisibility(View.GONE);
            titleView.setText(R.string.t8);

            // Center the scrawl in relation to the image
            RectF bound = new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());

            // Bounds of the painted region, in the same coordinate space as originalBitmap's
            // pixels.
            RectF rectF = p.bounds;

            // Offsets that move the region's center onto the bitmap's center; on a 1000x800
            // bitmap, bounds (100, 100, 300, 200) shift by (300, 250) to (400, 350, 600, 450).
            float dx = bound.centerX() - rectF.centerX();
            float dy = bound.centerY() - rectF.centerY();


            Matrix m = new Matrix();
            m.postTranslate(dx, dy);

            RectF outbound = new RectF();
            m.mapRect(outbound, rectF);


            Matrix dm = new Matrix();
            imageView.getDisplayMatrix(dm); // To obtain correct position
            rectF = new RectF();
            // The centered rectangle, still in bitmap pixels, is mapped into view coordinates for
            // the shape layer.
            dm.mapRect(rectF, outbound);

            // outbound is true, so the new shape is scaled to fit inside the shown image.
            addShape(p.bitmap, rectF, true);
            // Kept so the same crop can be re-added after a new background is picked.
            pendingBitmap = p.bitmap;

            confirmButton.setImageResource(R.drawable.ic_done);
            backButton.setImageResource(R.drawable.go);
            tipButton.setVisibility(View.INVISIBLE);
            return;
        }

        // Confirm page
        Analytics.logEvent("bigcamera_save_clicked");
        AlbumSettings.isAlbumPinningDisabled();
        // Confirm mode: the save screen receives the view and its result bitmap.
        SavePhotoActivity.launch(this, imageView, imageView.getResultBitmap(),
                false, "interstitial_photo_save", "express_ad_photo_save");
        // Finishes one second later with RESULT_OK.
        new Handler().postDelayed(() -> finishWithResult(), 1000);
    }

    private void onBackClicked(View v) {
        // In main mode back closes the screen; in confirm mode it returns to painting.
        if (isMainMode) {
            finish();
            return;
        }
        // Set before showBitmap so the pending-crop branch there is skipped, and the strokes stay
        // because the paint source is not reset.
        isMainMode = true;
        reshaperView.removeAllItems();
        shapeMap.clear();
        imageView.setFilter(null);
        // The original photo goes back in as background, replacing any album pick.
        showBitmap(originalBitmap, true, false);
        confirmLayout.setVisibility(View.INVISIBLE);
        toolsLayout.setVisibility(View.VISIBLE);
        previewButton.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        titleView.setText(R.string.t1);
        confirmButton.setImageResource(R.drawable.gp);
        backButton.setImageResource(R.drawable.ic_fork);
        tipButton.setVisibility(View.VISIBLE);
    }

}
