/*
 * Shows an inflated layout in a new Dialog that has a close button and a container view group for
 * content. show() sizes the dialog to the larger of 306dp and 90% of the real screen width, and
 * disables cancel on outside touch. The close button and dismiss() both end it through
 * DialogUtils. Calling dismiss() before any show() only logs a warning. Detaching from the window
 * empties the container.
 */
package com.priledor.style.picscollage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class AdvertiseDialogView extends RelativeLayout {

  public interface DismissCallback {

  }

  private Dialog dialog;
  public ViewGroup container;
  public DismissCallback dismissCallback;

  public AdvertiseDialogView(Context context) {
    super(context, null, 0);
    inflate(context, R.layout.e1, this);

    ImageView close = (ImageView) findViewById(R.id.ad7);
    close.setOnClickListener(view -> onCloseClicked(view));
    container = (ViewGroup) findViewById(R.id.a3r);
  }

  private void onCloseClicked(View view) {
    dismiss();
  }

  public void show() {
    dialog = new Dialog(getContext(), R.style.g5);
    int width = DisplayUtils.dpToPx(306);
    // For example, a real width of 1080 px gives 972 px, which is used only if it beats the 306dp
    // width.
    int realWidth = (int) (DisplayUtils.getRealWidth() * 0.9f);
    if (realWidth > width) {
      width = realWidth;
    }
    dialog.setCanceledOnTouchOutside(false);
    // A view can have only one parent, so this detaches it first; without it, a second show()
    // would fail in setContentView.
    if (getParent() instanceof ViewGroup) {
      ((ViewGroup) getParent()).removeView(this);
    }
    dialog.setContentView(this, new FrameLayout.LayoutParams(width,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    dialog.setOnDismissListener(dialogInterface -> onDialogDismissed(dialogInterface));
    DialogUtils.show(dialog);
  }

  public void dismiss() {
    // The dialog is created only in show(), so it is null until then.
    if (dialog == null) {
      Logger.warn("AdvertiseDialogView", "dialog is null.");
      return;
    }
    DialogUtils.dismiss(dialog);
  }

  private void onDialogDismissed(DialogInterface dialogInterface) {
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Views added to the public container are removed here, so none stay attached once this view
    // leaves the window.
    container.removeAllViews();
  }

}
