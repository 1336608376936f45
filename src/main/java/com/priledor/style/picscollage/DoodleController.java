/*
 * Drawing tool: a doodle view, created once per controller, shows the current bitmap on the
 * overlay, with a color bar on top and a horizontal menu that picks the shape to draw. The view's
 * start and end callbacks hide and restore the controls and refresh the undo/redo buttons, which
 * follow the view's history. applyEdit stores the view's drawn bitmap in the edit state.
 */
package com.priledor.style.picscollage;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.widget.ColorSeekBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DoodleController extends BaseFeatureEditor implements MenuAdapter.MenuClickListener {

  /**
   * Four tools in menu order; the free path starts selected.
   */
  private static final List<MenuItem3> doodleMenuItems;

  static {
    final List<MenuItem3> items = new ArrayList<>();
    items.add(new MenuItem3("MENU_DOODLE_FREE", R.drawable.ic_vector_free_path_black, R.string.aam));
    items.add(new MenuItem3("MENU_DOODLE_RECT", R.drawable.ic_vector_rect_black, R.string.aan));
    items.add(new MenuItem3("MENU_DOODLE_CIRCLE", R.drawable.ic_vector_circle_black, R.string.aal));
    items.add(new MenuItem3("MENU_DOODLE_ARROW", R.drawable.ic_vector_arrow_black, R.string.aak));

    // Set first menu item as selected
    items.get(0).selected = true;
    doodleMenuItems = Collections.unmodifiableList(items);
  }

  private DoodleImageView doodleView;
  private ColorSeekBar colorSeekBar;

  public DoodleController(Activity activity, Bundle extras) {
    super(activity, extras);
    doodleView = new DoodleImageView(context);
    // During a stroke the color bar is hidden and zoom is set on. When the stroke ends they are
    // restored and undo/redo enablement is refreshed from the history. The callbacks use
    // colorSeekBar, which only onEnter assigns.
    doodleView.setOnPaintListener(new DoodleImageView.DoodleListener() {
      @Override public void onDoodleStart() {
        editViewHandler.hideLoading();
        editViewHandler.setZoomEnabled(true);
        colorSeekBar.setVisibility(View.INVISIBLE);
      }

      @Override public void onDoodleEnd() {
        editViewHandler.showControls();
        editViewHandler.setZoomEnabled(false);
        colorSeekBar.setVisibility(View.VISIBLE);
        updateButtons();
      }
    });
  }

  /**
   * Keeps the base default, so onEnter's updateButtons call reaches the override below rather than
   * the throwing base version.
   */
  @Override protected boolean isZoomEnabled() {
    return true;
  }

  @Override @SuppressLint("InflateParams")
  public void onEnter(int mode) {
    super.onEnter(mode);
    zoomImageView.setZoomEnable(false);
    // super.onEnter set the handler's bitmap, and this clears it 10 ms later, after onEnter
    // returns. The image is left to doodleView, which is given the same bitmap below.
    zoomImageView.postDelayed(this::clearPreview, 10);

    View customView = LayoutInflater.from(context).inflate(R.layout.ms, null);
    doodleView.setImageBitmap(getEditState().getCurrentBitmap());

    colorSeekBar = (ColorSeekBar) customView.findViewById(R.id.zj);
    colorSeekBar.setColorBarPosition(36);
    colorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
      @Override public void onColorChange(int color) {
        doodleView.setPathPaintColor(color);
      }
    });

    overlayContainer.addView(doodleView, MATCH_PARENT, MATCH_PARENT);
    // Added after doodleView, so the color bar layout is drawn above the drawing surface.
    overlayContainer.addView(customView, MATCH_PARENT, MATCH_PARENT);

    final RecyclerView menuView = new RecyclerView(context);
    final MenuAdapter menuAdapter = new MenuAdapter(doodleMenuItems.size(), true);
    menuAdapter.setItems(doodleMenuItems);
    menuAdapter.listener = this;
    menuView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    menuView.setAdapter(menuAdapter);
    menuContainer.addView(menuView, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
  }

  private void clearPreview() {
    editViewHandler.setBitmap(null);
  }

  @Override protected int getTitleRes() {
    return R.string.wg;
  }

  @Override public void onMenuClick(View menu, MenuItem3 item) {
    switch (item.name) {
      case "MENU_DOODLE_FREE":
        // Menu names map to paint types 0 to 3 in menu order; unknown names change nothing.
        doodleView.setCurrentPaintType(0);
        break;
      case "MENU_DOODLE_RECT":
        doodleView.setCurrentPaintType(1);
        break;
      case "MENU_DOODLE_CIRCLE":
        doodleView.setCurrentPaintType(2);
        break;
      case "MENU_DOODLE_ARROW":
        doodleView.setCurrentPaintType(3);
        break;
    }
  }

  @Override protected void applyEdit() {
    // The drawn result replaces the current bitmap before super.applyEdit runs.
    getEditState().updateBitmap(doodleView.getDoodleBitmap(), false);
    super.applyEdit();
  }

  @Override public void enableFilter() {
    doodleView.setEffectHidden(false);
  }

  @Override public void disableFilter() {
    doodleView.setEffectHidden(true);
  }

  @Override public void undo() {
    DoodleImageView view = doodleView;
    // Each step is checked against the history first, so undo or redo with nothing to step over
    // does nothing.
    if (view.history.canUndo()) {
      Logger.debug("DoodleImageView", "undo!");
      view.history.undo();
    }
  }

  @Override public void redo() {
    DoodleImageView view = doodleView;
    if (view.history.canRedo()) {
      Logger.debug("DoodleImageView", "redo!");
      view.history.redo();
      view.invalidate();
    }
  }

  @Override public void updateButtons() {
    // Both buttons are disabled while doodleView is null.
    editViewHandler.setUndoEnabled(doodleView != null && doodleView.history.canUndo());
    editViewHandler.setRedoEnabled(doodleView != null && doodleView.history.canRedo());
  }
}
