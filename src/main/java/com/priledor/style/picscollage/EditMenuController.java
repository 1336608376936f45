/*
 * Shows one of four fixed, horizontally scrolling tool menus chosen by controllerName, and opens
 * the tool controller for whichever item is tapped. The menu lists are built once when the class
 * loads and are wrapped as unmodifiable. onEnter reuses a RecyclerView that onExit cached in
 * stateStorage, or builds one with a MenuAdapter, then attaches it to menuContainer. Undo, redo
 * and the before/after toggle act directly on the shared edit state, with no pending preview to
 * guard.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.widget.EditMenuBaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditMenuController extends ControllerBase implements MenuAdapter.MenuClickListener {
  /**
   * Adjust tools: five items, or six when the watermark item is enabled.
   */
  public static final List<MenuItem3> adjustMenuItems;
  public static final List<MenuItem3> beautyMenuItems;
  public static final List<MenuItem3> bodyMenuItems;
  private static final List<MenuItem3> screenCaptureMenuItems;

  static {
    List<MenuItem3> adjustItems = new ArrayList<>();
    adjustItems.add(new MenuItem3("MENU_CROP", R.drawable.ic_crop, R.string.aho));
    adjustItems.add(new MenuItem3("MENU_ROTATE", R.drawable.ic_rotate, R.string.ahr));
    adjustItems.add(new MenuItem3("MENU_ENHANCE", R.drawable.ic_enhance, R.string.ahp));
    adjustItems.add(new MenuItem3("MENU_BLUR", R.drawable.ic_blur, R.string.ahl));
    adjustItems.add(new MenuItem3("MENU_DOODLE", R.drawable.ic_vector_doodle_black, R.string.wg));
    // Evaluated once during class initialisation, so a later change to the watermark setting does
    // not alter this list.
    if (WaterMarkUtils.isWaterMarkEnabled()) {
      adjustItems.add(new MenuItem3("MENU_WATER_MARK", R.drawable.ic_watermark, R.string.ahw));
    }

    adjustMenuItems = Collections.unmodifiableList(adjustItems);
    List<MenuItem3> beautyItems = new ArrayList<>();
    beautyItems.add(new MenuItem3("MENU_SMOOTH", R.drawable.ic_smooth, R.string.aib));
    beautyItems.add(new MenuItem3("MENU_WHITE", R.drawable.ic_white, R.string.aie));
    beautyItems.add(new MenuItem3("MENU_FACE_LIFT", R.drawable.ic_facelift, R.string.ai4));
    beautyItems.add(new MenuItem3("MENU_ENLARGE", R.drawable.ic_enlarge, R.string.ai0));
    beautyItems.add(new MenuItem3("MENU_FRECKLE_REMOVING", R.drawable.ic_acne, R.string.ahx));
    // Inserting at size() appends, the same as a plain add.
    beautyItems.add(beautyItems.size(), new MenuItem3("MENU_HAIR_COLOR", R.drawable.ic_haircolor, R.string.ai6));
    beautyItems.add(beautyItems.size(), new MenuItem3("MENU_LIPSTICK", R.drawable.ic_lipstick, R.string.ai7));
    beautyItems.add(new MenuItem3("MENU_EYE_SHADOW", R.drawable.ic_eyeshadow, R.string.ai2));
    beautyItems.add(new MenuItem3("MENU_EYEBROW", R.drawable.ic_eyebrow, R.string.ai3));
    beautyItems.add(new MenuItem3("MENU_EYE_LASH", R.drawable.ic_eye_lash, R.string.ai1));
    beautyItems.add(new MenuItem3("MENU_CONTACTS", R.drawable.ic_contacts, R.string.ahz));
    beautyMenuItems = Collections.unmodifiableList(beautyItems);
    List<MenuItem3> bodyItems = new ArrayList<>();
    bodyItems.add(new MenuItem3("MENU_SLIM", R.drawable.ic_slim, R.string.aia));
    bodyItems.add(new MenuItem3("MENU_SWELL", R.drawable.ic_swell, R.string.aic));
    bodyItems.add(new MenuItem3("MENU_TALLER", R.drawable.ic_taller, R.string.aid));
    bodyItems.add(new MenuItem3("MENU_MALE_ABS", R.drawable.ic_male_abs, R.string.ai8));
    bodyItems.add(new MenuItem3("MENU_FEMALE_ABS", R.drawable.ic_female_abs, R.string.ai5));
    bodyItems.add(new MenuItem3("MENU_PECS", R.drawable.ic_pecs, R.string.ai9));
    bodyMenuItems = Collections.unmodifiableList(bodyItems);
    List<MenuItem3> screenCaptureItems = new ArrayList<>();
    // This list holds three items; MENU_ADJUST is also the name this class accepts for the adjust
    // menu.
    screenCaptureItems.add(new MenuItem3("MENU_DOODLE", R.drawable.ic_vector_doodle_black, R.string.wg));
    screenCaptureItems.add(new MenuItem3("MENU_CROP", R.drawable.ic_crop, R.string.aho));
    screenCaptureItems.add(new MenuItem3("MENU_ADJUST", R.drawable.ic_vector_three_horizontal_dots_black, R.string.wi));
    screenCaptureMenuItems = Collections.unmodifiableList(screenCaptureItems);
  }

  /**
   * Built on first entry and kept across exits through stateStorage, so the same view and adapter
   * are reused.
   */
  private RecyclerView menuRecycler;

  public EditMenuController(Activity activity, Bundle arguments) {
    super(activity, arguments);
  }

  @Override
  public void onEnter(int toolIndex) {
    super.onEnter(toolIndex);
    this.editViewHandler.setCurrentMenu(this.controllerName);
    // The key includes the controller name, so each menu keeps its own view.
    this.menuRecycler = (RecyclerView) this.stateStorage.getState("recycler_view" + this.controllerName);
    if (this.menuRecycler == null) {
      this.menuRecycler = (RecyclerView) View.inflate(this.context, R.layout.sm, null);
      // Pick the menu item adjustItems that belongs to this controller
      int index = -1;
      // Cases match on the string hash and then check equals, so a different name with a matching
      // hash still leaves index at -1.
      switch (this.controllerName.hashCode()) {
        case -975398605:
          if (this.controllerName.equals("MENU_SCREEN_CAPTURE")) {
            index = 3;
          }
          break;
        case 1288855682:
          if (this.controllerName.equals("MENU_BODY")) {
            index = 2;
          }
          break;
        case 1601118831:
          if (this.controllerName.equals("MENU_ADJUST")) {
            index = 0;
          }
          break;
        case 1630403420:
          if (this.controllerName.equals("MENU_BEAUTY")) {
            index = 1;
          }
      }

      List menuItems = null;
      switch (index) {
        case 0:
          menuItems = adjustMenuItems;
          break;
        case 1:
          menuItems = beautyMenuItems;
          break;
        case 2:
          menuItems = bodyMenuItems;
          break;
        case 3:
          menuItems = screenCaptureMenuItems;
      }
      // Any other controllerName ends in a RuntimeException rather than an empty menu.
      if (menuItems == null) {
        throw new RuntimeException("Invalid name for IndexController:" + this.controllerName);
      }
      // Number of items visible at once in the horizontal menu
      float number = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 7.5f : 5.5f;
      // The count is capped at the item count. For example, screen capture's 3 items in portrait
      // give 3 instead of 5.5, while beauty's 11 items keep 5.5.
      if (menuItems.size() < number) {
        number = menuItems.size();
      }
      MenuAdapter menuAdapter = new MenuAdapter(number, false);
      menuAdapter.setItems(menuItems);
      menuAdapter.listener = this;
      this.menuRecycler.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
      this.menuRecycler.setAdapter(menuAdapter);
    }
    // A cached view may still be attached to an earlier container, and Android rejects adding a
    // view that already has a parent, so it is detached first.
    if (this.menuRecycler.getParent() != null) {
      ((ViewGroup) this.menuRecycler.getParent()).removeView(this.menuRecycler);
    }
    this.menuContainer.addView(this.menuRecycler);
  }

  @Override
  public final void onExit(int toolIndex) {
    super.onExit(toolIndex);
    // Storing the view lets the next onEnter for the same name skip rebuilding it.
    this.stateStorage.putState("recycler_view" + this.controllerName, this.menuRecycler);
  }

  @Override
  public void onMenuClick(View view, MenuItem3 menuItem) {
    // New-mark bookkeeping only runs for items that currently carry a mark; the tool is opened
    // either way.
    if (FeatureMenuManager.getInstance().hasNewMark(menuItem.name)) {
      if (view instanceof EditMenuBaseView) {
        ((EditMenuBaseView) view).hideShapeView();
      }
      FeatureMenuManager menuManager = FeatureMenuManager.getInstance();
      MenuNode<String> node = menuManager.nodes.get(menuItem.name);
      if (node != null && menuManager.hasNewMarkIn(node)) {
        FeatureMenuManager.markVisited(node.value);
        // The event fires only when visiting this node cleared the last new mark under its parent.
        if (node.parent != null && !menuManager.hasNewMarkIn(node.parent)) {
          Analytics.logEvent("notification_new_mark_clicked");
        }
      }
    }
    // The controller is created from the item name with no arguments.
    this.editViewHandler.openController(this.controllerCreator.createController(menuItem.name, null));
  }

  @Override
  public final void disableFilter() {
    // disableFilter and enableFilter switch the display between the original image and the current
    // edited bitmap, giving a before/after view.
    this.editViewHandler.setBitmap(this.getEditState().getOriginalImage());
  }

  @Override
  public final void enableFilter() {
    this.editViewHandler.setBitmap(this.getEditState().getCurrentBitmap());
  }

  @Override
  public final void undo() {
    // undo returns false when there is nothing to undo, and then the displayed bitmap is left as
    // it is.
    if (this.getEditState().undo()) {
      this.editViewHandler.setBitmap(this.getEditState().getCurrentBitmap());
    }
  }

  @Override
  public final void redo() {
    if (this.getEditState().redo()) {
      this.editViewHandler.setBitmap(this.getEditState().getCurrentBitmap());
    }
  }

  @Override
  public final void updateButtons() {
    this.editViewHandler.setUndoEnabled(this.getEditState().canUndo());
    this.editViewHandler.setRedoEnabled(this.getEditState().canRedo());
  }
}
