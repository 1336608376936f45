/*
 * Base for edit-screen controllers. The constructor takes its collaborators from the hosting
 * activity, which must implement all three nested interfaces, and builds three empty full-size
 * frame containers for menu, overlay and tool views. onEnter resets the shared zoom image view and
 * loads the edit state's current bitmap. It then sets the bottom bar, toolbar and zoom through the
 * handler according to overridable flags, and calls updateButtons. onExit clears the entered flag
 * and the arguments. Subclasses supply undo, redo and updateButtons, because the base versions
 * throw.
 */
package com.priledor.style.picscollage;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lantavel.colorcam.widget.ZoomGPUImageView;

public abstract class ControllerBase implements FilterStateListener {

  protected final EditViewHandler editViewHandler;
  protected final Context context;
  protected final ControllerCreator controllerCreator;
  protected final ControllerStateStorage stateStorage;

  public final String controllerName;
  protected ZoomGPUImageView zoomImageView;
  public ViewGroup menuContainer;
  public ViewGroup overlayContainer;
  public ViewGroup toolContainer;
  boolean entered = false;
  Bundle arguments;

  /**
   * extras must be non-null, because controller_name is read from it directly. Each interface
   * check throws a RuntimeException before any container is built.
   */
  protected ControllerBase(Activity activity, Bundle extras) {
    // Prepare dependencies
    if (activity instanceof EditViewHandler) {
      editViewHandler = (EditViewHandler) activity;
    } else {
      throw new RuntimeException("Activity is not EditViewHandler!");
    }
    if (activity instanceof ControllerCreator) {
      context = activity;
      controllerCreator = (ControllerCreator) activity;
    } else {
      throw new RuntimeException("Activity is not ControllerCreator!");
    }
    if (activity instanceof ControllerStateStorage) {
      stateStorage = (ControllerStateStorage) activity;
    } else {
      throw new RuntimeException("Activity is not ControllerStateStorage!");
    }
    arguments = extras;

    // Prepare controller itself
    controllerName = extras.getString("controller_name");
    zoomImageView = editViewHandler.getZoomImageView();
    // Three separate calls give three distinct FrameLayouts. This has to come after the context
    // assignment, because onStart builds its views from context.
    menuContainer = onStart();
    overlayContainer = onStart();
    toolContainer = onStart();
  }

  /**
   * Builds a detached MATCH_PARENT FrameLayout with a freshly generated view ID; nothing attaches
   * it to a parent here.
   */
  private ViewGroup onStart() {
    final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
    FrameLayout result = new FrameLayout(context);
    result.setLayoutParams(lp);
    result.setId(View.generateViewId());
    return result;
  }

  public void setArguments(Bundle arguments) {
    this.arguments = arguments;
  }

  public void onEnter(int mode) {
    entered = true;
    // Reset the zoom state of the image view
    ZoomGPUImageView imageView = this.zoomImageView;
    // The inverse of the current zoom is captured before reset clears zoomMatrix, and is then
    // handed to applyMatrix. Post-concatenating an identity matrix leaves it unchanged.
    Matrix inverseMatrix = new Matrix();
    imageView.zoomMatrix.invert(inverseMatrix);
    inverseMatrix.postConcat(new Matrix());
    Matrix restoreMatrix = new Matrix(inverseMatrix);
    imageView.zoomMatrix.reset();
    imageView.applyMatrix(restoreMatrix);
    // Clears the gesture fields and cancels any running animator, so no touch or animation state
    // is carried over. touchMode is static, so resetting it here affects every instance.
    imageView.lastEvent = null;
    ZoomGPUImageView.touchMode = 0;
    imageView.startPoint.set(0.0f, 0.0f);
    imageView.midPoint.set(0.0f, 0.0f);
    imageView.oldDistance = 0.0f;
    if (imageView.animator != null) {
      imageView.animator.cancel();
      imageView.animator = null;
    }
    imageView.updateMatrix();
    imageView.refreshDisplay();
    zoomImageView.setZoomEnable(true);
    zoomImageView.setFilter(null);
    // The display starts from the edit state's current bitmap; a subclass may replace it after
    // calling super.
    editViewHandler.setBitmap(getEditState().getCurrentBitmap());
    // Bottom Bar Part
    if (isPreviewMode()) {
      editViewHandler.showControls();
    } else {
      editViewHandler.hideLoading();
    }

    if (isDoneEnabled()) {
      editViewHandler.showBottomBar();
    } else {
      editViewHandler.hideBottomBar();
    }

    if (isNavigatorVisible()) {
      editViewHandler.showToolbar(mode);
    } else {
      editViewHandler.hideToolbar(mode);
    }

    editViewHandler.setZoomEnabled(!isZoomEnabled());

    // isZoomEnabled returns true by default, and with that value the base updateButtons throws. A
    // subclass that keeps the default must therefore override updateButtons, or entering fails.
    updateButtons();
    zoomImageView.requestRender();
  }

  /**
   * A later entry sees null arguments unless setArguments is called before it.
   */
  public void onExit(int nextMode) {
    entered = false;
    arguments = null;
  }

  public interface ControllerStateStorage {

    void putState(String name, Object object);

    Object getState(String name);
  }

  public interface ControllerCreator {
    ControllerBase createController(String controllerName, Bundle arguments);
  }

  public interface EditViewHandler {

    void setZoomEnabled(boolean enabled);

    ZoomGPUImageView getZoomImageView();

    void showToolbar(int index);

    void hideToolbar(int index);

    void showLoading();

    void hideLoading();

    void setUndoEnabled(boolean isEnabled);

    void setRedoEnabled(boolean isEnabled);

    void dismissOverlay();

    /** Closes the top controller, going back to the one below it. */
    void closeController();

    void openController(ControllerBase controller);

    void setCurrentMenu(String menuName);

    void hideMenuDot(String menuName);

    void showLoadingView();

    void hideLoadingView();

    void onConfirmPanelShown();

    void onConfirmPanelHidden();

    void showControls();

    void setBitmap(Bitmap bitmap);

    void showBottomBar();

    void hideBottomBar();

    EditStateHolder getEditState();
  }

  public void undo() {
    throw new RuntimeException("Subclass should override this method!");
  }

  public void redo() {
    throw new RuntimeException("Subclass should override this method!");
  }

  public void updateButtons() {
    if (isZoomEnabled()) {
      throw new RuntimeException("Subclass should override this method!");
    }
  }

  protected final EditStateHolder getEditState() {
    return editViewHandler.getEditState();
  }

  protected boolean isZoomEnabled() {
    return true;
  }

  protected boolean isPreviewMode() {
    return true;
  }

  public boolean isLocked() {
    return false;
  }

  protected boolean isDoneEnabled() {
    return true;
  }

  protected boolean isNavigatorVisible() {
    return true;
  }
}
