/*
 * Runs a brush-painting mode over the image: a paint view takes strokes, a size selector and an
 * eraser button sit on top, and a horizontal list of colour swatches fills the menu area. While a
 * stroke is in progress the controls and toolbar are hidden and zoom is turned on; when the stroke
 * ends they come back and undo/redo are refreshed. onEnter must run before any of the click, size
 * or colour callbacks, because it creates the views they use. Subclasses get a hook through
 * onSetup, which runs before those views are built. applyEdit writes the painted result back into
 * the edit state.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lantavel.colorcam.widget.CircleSizeSelectView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BrushEditor extends BaseFeatureEditor implements ColorSwatchAdapter.OnColorPickedListener {
  private CircleSizeSelectView sizeSelector;

  /**
   * Field initialisers run after the superclass constructor, so the inherited context is already
   * set here. Unlike the other views, this one exists before onEnter, which is why the constructor
   * can attach its listener.
   */
  BlurBrushImageView paintView = new BlurBrushImageView(context);
  /**
   * Handed to the swatch adapter in onEnter. Nothing here fills it, so whatever it holds at that
   * point decides which swatches are shown.
   */
  ArrayList<ColorItem> brushItems = new ArrayList<>();
  private ColorSwatchAdapter colorAdapter;
  private ImageView eraserButton;
  RelativeLayout brushContainer;
  CircleIndicatorView sizePreview;

  /**
   * Holds the editor only through a weak reference, so a delayed hide message still waiting in the
   * queue does not keep the editor alive.
   */
  private final BrushHideHandler hideHandler = new BrushHideHandler(this);
  private Drawable eraserIcon = context.getResources().getDrawable(R.drawable.ic_eraser);
  private Drawable eraserPressedIcon = context.getResources().getDrawable(R.drawable.ic_eraser_pressed);

  BrushEditor(Activity activity, Bundle state) {
    super(activity, state);
    // brushContainer is only created in onEnter, so these callbacks depend on the editor having
    // been entered before the first stroke.
    paintView.setOnPaintListener(new BrushImageView.OnPaintListener() {
      @Override public void onStrokeStart() {
        brushContainer.setVisibility(View.INVISIBLE);
        editViewHandler.hideToolbar(0);
        editViewHandler.setZoomEnabled(true);
      }

      @Override public void onLayerRedraw() {
      }

      @Override public void onStrokeReset() {
      }

      @Override public void onStrokeEnd() {
        brushContainer.setVisibility(View.VISIBLE);
        editViewHandler.showToolbar(0);
        editViewHandler.setZoomEnabled(false);
        // Runs after each stroke so the undo button reflects the stroke that was just added to the
        // history.
        BrushEditor.this.updateButtons();
      }
    });
  }

  /**
   * Order matters: zoom is turned off first, then the subclass hook runs, and only then are the
   * overlay and menu views built and added.
   */
  @Override public final void onEnter(int entryId) {
    super.onEnter(entryId);
    zoomImageView.setZoomEnable(false);
    onSetup();

    brushContainer = new RelativeLayout(context);
    sizeSelector = new CircleSizeSelectView(context);
    // Width is 60% of the screen width; height is a fixed 50dp.
    RelativeLayout.LayoutParams lp =
        new RelativeLayout.LayoutParams((int) (ScreenUtils4.screenWidth * 0.6), ScreenUtils4.dpToPx(50));
    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    sizeSelector.setLayoutParams(lp);
    sizeSelector.setStyle(1);
    brushContainer.addView(sizeSelector);

    eraserButton = new ImageView(context);
    eraserButton.setImageDrawable(eraserIcon);
    eraserButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onApplyClick(v);
      }
    });
    sizeSelector.setSelectChangedListener(index -> onSizeSelected(index));
    // Starts at index 2. The next line sets the brush progress directly to 3/count, which is the
    // value onSizeSelected would compute for index 2 ((2+1)/count); with 5 sizes that is 0.6.
    sizeSelector.setCurrentSelect(2);
    paintView.setBrushSizeProgress(3f / sizeSelector.getSizeCount());

    RelativeLayout.LayoutParams lp2 =
        new RelativeLayout.LayoutParams(ScreenUtils4.dpToPx(36), ScreenUtils4.dpToPx(36));
    int padding = ScreenUtils4.dpToPx(8);
    lp2.setMargins(padding, padding, padding, padding);
    lp2.addRule(RelativeLayout.ALIGN_PARENT_END);
    lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    eraserButton.setLayoutParams(lp2);
    brushContainer.addView(eraserButton);

    RelativeLayout.LayoutParams lp3 =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    lp3.setMargins(0, ScreenUtils4.dpToPx(10), 0, 0);
    // paintView is added first so that brushContainer, with its 10dp top margin, and later
    // sizePreview are drawn above it.
    overlayContainer.addView(paintView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    overlayContainer.addView(brushContainer, lp3);

    RelativeLayout mc = new RelativeLayout(context);
    RecyclerView colorsList = new RecyclerView(context);
    // Orientation 0 is LinearLayoutManager.HORIZONTAL, so the swatches scroll sideways.
    colorsList.setLayoutManager(new LinearLayoutManager(context, 0, false));
    colorAdapter = new ColorSwatchAdapter(brushItems, this, context);
    colorsList.setAdapter(colorAdapter);
    RelativeLayout.LayoutParams lp4 =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp4.addRule(RelativeLayout.CENTER_VERTICAL);
    colorsList.setLayoutParams(lp4);
    mc.addView(colorsList);
    menuContainer.addView(mc, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    sizePreview = new CircleIndicatorView(context);
    sizePreview.setVisibility(View.INVISIBLE);
    overlayContainer.addView(sizePreview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  /**
   * Empty by default. Subclasses can override it to prepare state before onEnter builds the views.
   */
  protected void onSetup() {
  }

  /**
   * Toggles between DRAW and ERASE and does nothing in any other mode. Entering erase saves the
   * selected swatch in defaultPosition and sets the selection to -1 so no swatch is highlighted;
   * leaving erase puts the saved selection back.
   */
  private void onApplyClick(View view) {
    BrushImageView.PaintMode paintMode = paintView.getPaintMode();
    if (paintMode == BrushImageView.PaintMode.DRAW) {
      eraserButton.setImageDrawable(eraserPressedIcon);
      paintView.setPaintMode(BrushImageView.PaintMode.ERASE);
      colorAdapter.defaultPosition = colorAdapter.selectedPosition;
      colorAdapter.selectedPosition = -1;
      colorAdapter.notifyDataSetChanged();
    } else if (paintMode == BrushImageView.PaintMode.ERASE) {
      eraserButton.setImageDrawable(eraserIcon);
      paintView.setPaintMode(BrushImageView.PaintMode.DRAW);
      colorAdapter.selectedPosition = colorAdapter.defaultPosition;
      colorAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Progress is (position+1)/count, so position 0 with 5 sizes gives 0.2. The preview radius is
   * (0.014 + 0.007*position) times the view width: position 2 on a 1000px-wide view gives 28px.
   */
  private void onSizeSelected(int position) {
    paintView.setBrushSizeProgress((float) (position + 1) / sizeSelector.getSizeCount());
    float radius = (0.014F + 0.007F * position) * zoomImageView.getWidth();
    hideHandler.removeMessages(1);
    sizePreview.setVisibility(View.VISIBLE);
    sizePreview.showCircle(null, radius);
    hideHandler.removeMessages(1);
    // Any pending hide is replaced, so during rapid size changes the preview stays visible until
    // 500ms after the last one.
    hideHandler.sendEmptyMessageDelayed(1, 500);
  }

  @Override protected void applyEdit() {
    getEditState().updateBitmap(paintView.renderResult(), false);
    super.applyEdit();
  }

  @Override protected final boolean needsExitConfirm() {
    // A confirmation on exit is asked for only when there is at least one stroke that could be
    // undone.
    return paintView.strokeHistory.canUndo();
  }

  @Override protected final boolean isZoomEnabled() {
    return true;
  }

  @Override public final void disableFilter() {
    paintView.setEffectHidden(true);
  }

  @Override public final void enableFilter() {
    paintView.setEffectHidden(false);
  }

  /**
   * Picking a colour while erasing switches back to drawing and restores the plain eraser icon
   * before the colour is applied.
   */
  @Override public final void onColorPicked(int position, int colorId) {
    if (paintView == null) {
      return;
    }
    if (paintView.getPaintMode() == BrushImageView.PaintMode.ERASE) {
      paintView.setPaintMode(BrushImageView.PaintMode.DRAW);
      eraserButton.setImageDrawable(eraserIcon);
    }
    paintView.reprocess(position, colorId);
  }

  @Override public final void undo() {
    paintView.undoStroke();
  }

  @Override public final void redo() {
    paintView.redoStroke();
  }

  @Override public final void updateButtons() {
    // Both checks guard against a null paintView, so calling this early disables the buttons
    // instead of failing.
    editViewHandler.setUndoEnabled(paintView != null && paintView.strokeHistory.canUndo());
    editViewHandler.setRedoEnabled(paintView != null && paintView.strokeHistory.canRedo());
  }

  /**
   * Logs only when there is at least one stroke. The colour is sent as lowercase hex without
   * padding, so 0xFFFF0000 becomes "ffff0000".
   */
  final void logColorEvent(String event) {
    if (paintView.strokeHistory.canUndo()) {
      Analytics.logEvent(event, "color", Integer.toHexString(paintView.getInputColor()));
    }
  }

  /**
   * Message 1 hides sizePreview. If the editor has been collected or the preview was never
   * created, the message is dropped.
   */
  static final class BrushHideHandler extends Handler {
    private final WeakReference<BrushEditor> ownerRef;

    BrushHideHandler(BrushEditor handler) {
      this.ownerRef = new WeakReference<>(handler);
    }

    @Override public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 1) {
        BrushEditor be = this.ownerRef.get();
        if (be != null && be.sizePreview != null) {
          be.sizePreview.setVisibility(View.INVISIBLE);
        }
      }
    }
  }
}
