/*
 * Wraps a host, which must itself be a View, with selection and mode fields.
 */
package com.priledor.style.picscollage;

import android.view.View;

public final class ViewState {
  public final View view;

  public boolean selected = false;
  public int mode = 0;

  public ViewState(ViewHost host) {
    view = (View) host;
  }

}
