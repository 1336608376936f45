/*
 * Crop tool: on entry it shows a one-row grid of aspect-ratio presets and places a crop overlay
 * over the zoom image view. After the overlay's first layout, the bitmap's corners are mapped
 * through the display matrix into view coordinates. Those points set the overlay's bounds, its
 * scale factors and an initial window covering the whole image. Menu clicks switch between a free
 * window and fixed ratios. applyEdit maps the window back through the inverse display matrix into
 * bitmap pixels, crops, and stores the result in the edit state.
 */
package com.priledor.style.picscollage;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.lantavel.colorcam.engine.edit.cropper.CropImageOptions;
import com.lantavel.colorcam.engine.edit.cropper.CropOverlayView;
import com.lantavel.colorcam.engine.edit.cropper.CropWindowHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CropController extends BaseFeatureEditor implements MenuAdapter.MenuClickListener {

  /**
   * Shared by all instances. The first entry, the free crop, starts selected, which matches the
   * unfixed ratio that the layout step sets on the overlay.
   */
  private static final List<MenuItem3> cropMenuItems;

  static {
    final List<MenuItem3> items = new ArrayList<>();
    items.add(new MenuItem3("MENU_CROP_FREE", R.drawable.ic_crop_free, R.string.aik));
    items.add(new MenuItem3("MENU_CROP_DIN", R.drawable.ic_crop_din, R.string.aij));
    items.add(new MenuItem3("MENU_CROP_9_16", R.drawable.ic_crop_9_16, R.string.aii));
    items.add(new MenuItem3("MENU_CROP_3_4", R.drawable.ic_crop_3_4, R.string.aig));
    items.add(new MenuItem3("MENU_CROP_16_9", R.drawable.ic_crop_16_9, R.string.aif));
    items.add(new MenuItem3("MENU_CROP_4_3", R.drawable.ic_crop_4_3, R.string.aih));

    // Set first menu item as selected
    items.get(0).selected = true;
    cropMenuItems = Collections.unmodifiableList(items);
  }

  private CropOverlayView cropOverlay;
  /**
   * Four corner points stored as x,y pairs, clockwise from top-left. They are filled in bitmap
   * pixels and then mapped in place to view coordinates.
   */
  private final float[] cropPoints = new float[4 * 2];

  public CropController(Activity activity, Bundle extras) {
    super(activity, extras);
  }

  @Override public void onEnter(int mode) {
    super.onEnter(mode);

    // Turned off again after super.onEnter turned it on; the crop mapping below reads the display
    // matrix at layout time.
    zoomImageView.setZoomEnable(false);

    // Menu
    final RecyclerView rv = new RecyclerView(context);
    final MenuAdapter menuAdapter = new MenuAdapter(cropMenuItems.size(), true);
    menuAdapter.setItems(cropMenuItems);
    menuAdapter.listener = this;
    // The span count equals the item count, so all six presets sit in a single row.
    rv.setLayoutManager(new GridLayoutManager(context, cropMenuItems.size()));
    rv.setAdapter(menuAdapter);
    menuContainer.addView(rv, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));

    // Content
    cropOverlay = new CropOverlayView(context);
    // Only four fields differ from the defaults; the two zero padding ratios leave no inset around
    // the initial window.
    final CropImageOptions cropImageOptions = new CropImageOptions();
        cropImageOptions.showCropOverlay = false;
        cropImageOptions.initialCropWindowPaddingRatio = 0.0f;
        cropImageOptions.initialFreeCropWindowPaddingRatio = 0.0f;
        cropImageOptions.autoZoomEnabled = true;
    // Validate options before applying them
    if (cropImageOptions.maxZoom < 0) {
      throw new IllegalArgumentException("Cannot set max zoom to a number < 1");
    }
    if (cropImageOptions.touchRadius < 0.0f) {
      throw new IllegalArgumentException("Cannot set touch radius value to a number <= 0 ");
    }
    if (cropImageOptions.initialCropWindowPaddingRatio < 0.0f
        || cropImageOptions.initialCropWindowPaddingRatio >= 0.5) {
      throw new IllegalArgumentException("Cannot set initial crop window padding value to a number < 0 or >= 0.5");
    }
    if (cropImageOptions.initialFreeCropWindowPaddingRatio < 0.0f
        || cropImageOptions.initialFreeCropWindowPaddingRatio >= 0.5) {
      throw new IllegalArgumentException("Cannot set initial free crop window padding value to a number < 0 or >= 0.5");
    }
    if (cropImageOptions.aspectRatioX <= 0) {
      throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
    }
    if (cropImageOptions.aspectRatioY <= 0) {
      throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
    }
    if (cropImageOptions.borderThickness < 0.0f) {
      throw new IllegalArgumentException("Cannot set line thickness value to a number less than 0.");
    }
    if (cropImageOptions.borderCornerThickness < 0.0f) {
      throw new IllegalArgumentException("Cannot set corner thickness value to a number less than 0.");
    }
    if (cropImageOptions.guidelinesThickness < 0.0f) {
      throw new IllegalArgumentException("Cannot set guidelines thickness value to a number less than 0.");
    }
    if (cropImageOptions.minCropWindowHeight < 0) {
      throw new IllegalArgumentException("Cannot set min crop window height value to a number < 0 ");
    }
    if (cropImageOptions.maxCropWidth < 0) {
      throw new IllegalArgumentException("Cannot set min crop result width value to a number < 0 ");
    }
    if (cropImageOptions.maxCropHeight < 0) {
      throw new IllegalArgumentException("Cannot set min crop result height value to a number < 0 ");
    }
    if (cropImageOptions.maxOutputWidth < cropImageOptions.maxCropWidth) {
      throw new IllegalArgumentException("Cannot set max crop result width to smaller value than min crop result width");
    }
    if (cropImageOptions.maxOutputHeight < cropImageOptions.maxCropHeight) {
      throw new IllegalArgumentException("Cannot set max crop result height to smaller value than min crop result height");
    }
    if (cropImageOptions.requestedWidth < 0) {
      throw new IllegalArgumentException("Cannot set request width value to a number < 0 ");
    }
    if (cropImageOptions.requestedHeight < 0) {
      throw new IllegalArgumentException("Cannot set request height value to a number < 0 ");
    }
    if (cropImageOptions.rotationDegrees < 0 || cropImageOptions.rotationDegrees > 360) {
      throw new IllegalArgumentException("Cannot set rotation degrees value to a number < 0 or > 360");
    }
    cropOverlay.setInitialAttributeValues(cropImageOptions);
    // Rectangle
    cropOverlay.setCropShape(CropOverlayView.CropShape.RECTANGLE);

    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT);
    overlayContainer.addView(cropOverlay, lp);

    // View sizes are known only after layout, so the mapping waits for a global layout pass. The
    // listener removes itself, so the setup runs once per entry.
    cropOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {

        Bitmap bitmap = getEditState().getCurrentBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        cropPoints[0] = 0;
        cropPoints[1] = 0;

        cropPoints[2] = w;
        cropPoints[3] = 0;

        cropPoints[4] = w;
        cropPoints[5] = h;

        cropPoints[6] = 0;
        cropPoints[7] = h;

        Matrix imageMatrix = zoomImageView.getDisplayMatrix(null);
        // Example: a 1000x500 bitmap under scale 0.5 and translation (0,100) maps to corners
        // (0,100), (500,100), (500,350) and (0,350).
        imageMatrix.mapPoints(cropPoints);

        cropOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // The reciprocal converts view pixels back to bitmap pixels, so a display scale of 2 gives
        // a factor of 0.5.
        float zoomScaleX = 1.0f / MatrixUtils.getValue(zoomImageView.getDisplayMatrix(null), Matrix.MSCALE_X);
        float zoomScaleY = 1.0f / MatrixUtils.getValue(zoomImageView.getDisplayMatrix(null), Matrix.MSCALE_Y);

        // Limits of the crop window
        CropWindowHandler windowHandler = cropOverlay.cropWindowHandler;
        // The limits are in view pixels; the scale factors carry the bitmap-per-view-pixel ratio
        // computed above.
        windowHandler.maxWidth = zoomImageView.getWidth();
        windowHandler.maxHeight = zoomImageView.getHeight();
        windowHandler.scaleFactorWidth = zoomScaleX;
        windowHandler.scaleFactorHeight = zoomScaleY;

        // Bounds of the image inside the view
        float[] boundsPoints = cropPoints;
        int viewWidth = zoomImageView.getWidth();
        int viewHeight = zoomImageView.getHeight();
        // Bounds are copied into the overlay only when they differ from what it already holds.
        // initCropWindow runs only if the current window has zero width or height.
        if (boundsPoints == null || !Arrays.equals(cropOverlay.boundsPoints, boundsPoints)) {
          if (boundsPoints == null) {
            Arrays.fill(cropOverlay.boundsPoints, 0.0f);
          } else {
            System.arraycopy(boundsPoints, 0, cropOverlay.boundsPoints, 0, boundsPoints.length);
          }
          cropOverlay.viewWidth = viewWidth;
          cropOverlay.viewHeight = viewHeight;
          RectF windowRect = cropOverlay.cropWindowHandler.getRect();
          if (windowRect.width() == 0.0f || windowRect.height() == 0.0f) {
            cropOverlay.initCropWindow();
          }
        }

        // Whatever the bounds step did, the window is then set to the full mapped bitmap rectangle
        // with a free ratio, so each entry starts uncropped.
        RectF rect = new RectF(0, 0, getEditState().getCurrentBitmap().getWidth(), getEditState().getCurrentBitmap().getHeight());
        Matrix displayMatrix = new Matrix();
        zoomImageView.getDisplayMatrix(displayMatrix);
        displayMatrix.mapRect(rect);
        cropOverlay.setFixedAspectRatio(false);
        cropOverlay.setCropWindowRect(rect);
      }
    });
  }

  @Override protected int getTitleRes() {
    return R.string.aho;
  }

  @Override protected void applyEdit() {
    // The inverse display matrix turns the window from view coordinates into bitmap pixels. With
    // scale 0.5 and translation (0,100), a window (100,150,400,300) becomes (200,100,800,400).
    Matrix originalMatrix = zoomImageView.getDisplayMatrix(null);
    EditStateHolder editState = getEditState();
    Matrix inverseMatrix = new Matrix();
    originalMatrix.invert(inverseMatrix);
    RectF cropRect = cropOverlay.getCropWindowRect();
    // Crop Rect Points
    RectF croppedPoints = new RectF(cropRect);
    inverseMatrix.mapRect(croppedPoints);

    boolean fixedAspectRatio = cropOverlay.fixedAspectRatio;
    int ratioX = cropOverlay.getAspectRatioX();
    int ratioY = cropOverlay.getAspectRatioY();

    // The corners are passed clockwise from top-left, in the same order as cropPoints, together
    // with the overlay's ratio settings. The cropped bitmap is stored before super.applyEdit runs.
    editState.updateBitmap(BitmapDecoder.cropBitmap(getEditState().getCurrentBitmap(), new float[] {
        croppedPoints.left, croppedPoints.top, croppedPoints.right,
        croppedPoints.top, croppedPoints.right, croppedPoints.bottom,
        croppedPoints.left, croppedPoints.bottom,
    }, fixedAspectRatio, ratioX, ratioY).bitmap, true);

    super.applyEdit();
  }

  @Override public void enableFilter() {
  }

  @Override public void disableFilter() {
  }

  /**
   * Makes onEnter call hideLoading rather than showControls.
   */
  @Override protected boolean isPreviewMode() {
    return false;
  }

  /**
   * Names not listed here are ignored; MENU_CROP_DIN maps to a 1:1 ratio.
   */
  @Override public void onMenuClick(View menu, MenuItem3 item) {
    switch (item.name) {
      case "MENU_CROP_FREE":
        cropOverlay.setFixedAspectRatio(false);
        break;
      case "MENU_CROP_3_4":
        setAspectRatio(cropOverlay, 3, 4);
        break;
      case "MENU_CROP_4_3":
        setAspectRatio(cropOverlay, 4, 3);
        break;
      case "MENU_CROP_16_9":
        setAspectRatio(cropOverlay, 16, 9);
        break;
      case "MENU_CROP_9_16":
        setAspectRatio(cropOverlay, 9, 16);
        break;
      case "MENU_CROP_DIN":
        setAspectRatio(cropOverlay, 1, 1);
        break;
    }
  }

  /**
   * Both ratio parts are set before the ratio is fixed.
   */
  private static void setAspectRatio(CropOverlayView overlay, int ratioX, int ratioY) {
    overlay.setAspectRatioX(ratioX);
    overlay.setAspectRatioY(ratioY);
    overlay.setFixedAspectRatio(true);
  }
}
