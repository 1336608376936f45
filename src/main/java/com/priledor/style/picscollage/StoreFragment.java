/*
 * Base for store pages that lets a subclass notify its host. onAttach keeps the context when it
 * implements StoreFragmentListener, and updateVisibility calls onAction on it.
 */
package com.priledor.style.picscollage;

import android.content.Context;

public class StoreFragment extends VisibilityFragment {

  private StoreFragmentListener listener;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof StoreFragmentListener) {
      listener = (StoreFragmentListener) context;
    }
  }

  // Notifies the attached host, if it listens.
  protected final void updateVisibility() {
    if (listener != null) {
      listener.onAction();
    }
  }

  public interface StoreFragmentListener {
    void onAction();
  }
}
