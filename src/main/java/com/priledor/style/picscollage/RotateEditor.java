/*
 * Rotates or flips the image using a four-button menu. Each click derives a new transform from the
 * current one, assigns it to a GL filter attached to the zoom view, and requests a re-render, so
 * the preview changes without touching the bitmap. applyEdit then takes the rendered result from
 * the zoom view. The menu items are built once in a static block and kept unmodifiable.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RotateEditor extends BaseFeatureEditor implements MenuAdapter.MenuClickListener {
  private static final List<MenuItem3> menuItems;
  private GlFilter filter = new GlFilter();
  /**
   * Each instance starts untransformed. Every menu click derives the next value from this one, so
   * clicks build on each other.
   */
  private ImageTransform rotation = ImageTransform.NORMAL;

  public RotateEditor(Activity activity, Bundle outState) {
    super(activity, outState);
  }

  @Override protected final int getTitleRes() {
    return R.string.ahr;
  }

  @Override protected final boolean isPreviewMode() {
    return false;
  }

  @Override public final void onEnter(int entryId) {
    super.onEnter(entryId);
    zoomImageView.setZoomEnable(false);
    // The filter has to be attached here so that the transforms set later in onMenuClick show up
    // in the preview.
    zoomImageView.setFilter(filter);

    RecyclerView mc = new RecyclerView(context);
    MenuAdapter adapter = new MenuAdapter(menuItems.size(), true);
    adapter.setItems(menuItems);
    adapter.listener = this;

    // The span count equals the number of items, so all four buttons sit in one row.
    mc.setLayoutManager(new GridLayoutManager(context, menuItems.size()));
    mc.setAdapter(adapter);
    menuContainer.addView(mc,
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  @Override protected final void applyEdit() {
    // The bitmap read back from the zoom view already has the filter's transform applied.
    getEditState().updateBitmap(zoomImageView.getResultBitmap(), true);
    super.applyEdit();
  }

  @Override public final void disableFilter() {
  }

  @Override public final void enableFilter() {
  }

  @Override public final void onMenuClick(View view, MenuItem3 menuItem) {
    String key = menuItem.name;
    // Cases are picked by the name's hash, and each one confirms the match with equals. A name
    // that only shares a hash leaves the rotation unchanged.
    switch (key.hashCode()) {
      case -1610296582:
        if (key.equals("MENU_ROTATE_VERTICAL")) {
          this.rotation = this.rotation.apply(2);
        }
        break;
      case -533170805:
        if (key.equals("MENU_ROTATE_LEFT")) {
          this.rotation = this.rotation.apply(270);
        }
        break;
      case -124706136:
        if (key.equals("MENU_ROTATE_HORIZONTAL")) {
          this.rotation = this.rotation.apply(1);
        }
        break;
      case 657235192:
        if (key.equals("MENU_ROTATE_RIGHT")) {
          this.rotation = this.rotation.apply(90);
        }
    }

    // Runs for every click, including unrecognised names, which just re-render the unchanged
    // transform.
    this.filter.transform = this.rotation;
    this.zoomImageView.requestRender();
  }

  static {
    // The order of insertion is the order in which the buttons are shown.
    List items = new ArrayList();
    items.add(new MenuItem3("MENU_ROTATE_LEFT", R.drawable.ic_rotate_left, R.string.ajb));
    items.add(new MenuItem3("MENU_ROTATE_RIGHT", R.drawable.ic_rotate_right, R.string.ajc));
    items.add(new MenuItem3("MENU_ROTATE_HORIZONTAL", R.drawable.ic_rotate_horizontal, R.string.aja));
    items.add(new MenuItem3("MENU_ROTATE_VERTICAL", R.drawable.ic_rotate_vertical, R.string.ajd));
    menuItems = Collections.unmodifiableList(items);
  }
}
