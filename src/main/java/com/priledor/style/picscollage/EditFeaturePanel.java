/*
 * Base for edit tools that preview a change and then need an explicit confirm or cancel from a
 * title bar with two buttons. showPanel sets active, hides the bottom bar and toolbar and shows
 * the bar, and hidePanel reverses this. Confirm runs the subclass's onStart and refreshes the undo
 * and redo buttons. Cancel goes through confirmOrApply to cancelEdit, optionally after a dialog.
 * While active, undo and redo do nothing, and isLocked turns a navigation attempt into that cancel
 * flow.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class EditFeaturePanel extends ControllerBase {
  private RelativeLayout panelView;
  /**
   * True from showPanel until hidePanel; it guards the buttons, undo, redo and zoom.
   */
  boolean active;

  public EditFeaturePanel(Activity activity, Bundle arguments) {
    super(activity, arguments);
  }

  @Override
  public void onEnter(int toolIndex) {
    super.onEnter(toolIndex);
    this.editViewHandler.setCurrentMenu(this.controllerName);
    this.editViewHandler.hideMenuDot(this.controllerName);
  }

  @Override
  public final boolean isLocked() {
    // Returning true tells the caller not to proceed; the cancel flow, or its dialog, runs
    // instead.
    if (this.active) {
      this.confirmOrApply();
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void undo() {
    // Undo and redo are ignored while the panel is showing, so history is not changed under an
    // unconfirmed preview.
    if (!this.active && this.getEditState().undo()) {
      this.editViewHandler.setBitmap(this.getEditState().getCurrentBitmap());
    }
  }

  @Override
  public void redo() {
    if (!this.active && this.getEditState().redo()) {
      this.editViewHandler.setBitmap(this.getEditState().getCurrentBitmap());
    }
  }

  @Override
  public void updateButtons() {
    this.editViewHandler.setUndoEnabled(this.getEditState().canUndo());
    this.editViewHandler.setRedoEnabled(this.getEditState().canRedo());
  }

  @Override
  protected boolean isZoomEnabled() {
    return !this.active;
  }

  protected boolean needsConfirmation() {
    return false;
  }

  protected final void showPanel() {
    // Repeated calls are no-ops, so the bars are hidden only once per activation.
    if (this.active) {
      return;
    }
    this.active = true;
    this.editViewHandler.hideBottomBar();
    this.editViewHandler.hideToolbar(0);
    this.editViewHandler.setZoomEnabled(!this.isZoomEnabled());
    // The bar is inflated and added to toolContainer only on the first show, then reused by
    // toggling its visibility.
    if (this.panelView == null) {
      this.panelView = (RelativeLayout) View.inflate(this.context, R.layout.sk, null);
      ImageView cancel = this.panelView.findViewById(R.id.a4q);
      ImageView confirm = this.panelView.findViewById(R.id.b8e);
      ((TextView) this.panelView.findViewById(R.id.a0h)).setText(this.getTitleRes());
      cancel.setOnClickListener(view -> this.onCancelClick(view));
      confirm.setOnClickListener(view -> this.onConfirmClick(view));
      this.toolContainer.addView(this.panelView);
    }

    this.panelView.setVisibility(View.VISIBLE);
  }

  private void onCancelClick(View view) {
    // Checking entered and active makes clicks that arrive after exit or after hidePanel do
    // nothing.
    if (this.entered && this.active) {
      this.confirmOrApply();
    }
  }

  private void onConfirmClick(View view) {
    if (this.entered && this.active) {
      Analytics.logEvent("edit_feature_applied", "feature", this.controllerName);
      this.onStart();
      this.updateButtons();
    }
  }

  protected final void hidePanel() {
    if (!this.active) {
      return;
    }
    this.active = false;
    this.editViewHandler.showBottomBar();
    this.editViewHandler.showToolbar(0);
    this.editViewHandler.setZoomEnabled(!this.isZoomEnabled());
    this.panelView.setVisibility(View.INVISIBLE);
  }

  // Cancels the edit, asking the user first when the subclass requires it
  private void confirmOrApply() {
    // needsConfirmation defaults to false; subclasses returning true get a yes/no dialog whose
    // negative button only closes it.
    if (this.needsConfirmation()) {
      (new AlertDialog.Builder(this.context)).setMessage(R.string.c6).setPositiveButton(android.R.string.yes, (dialog, which)->this.onConfirmDialog(dialog, which)).setNegativeButton(android.R.string.no, null).show();
    } else {
      this.cancelEdit();
    }
  }

  private void onConfirmDialog(DialogInterface dialog, int which) {
    this.cancelEdit();
  }

  protected abstract void onStart();

  protected abstract void cancelEdit();

  protected abstract int getTitleRes();
}
