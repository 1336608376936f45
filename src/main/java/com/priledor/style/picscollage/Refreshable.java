/*
 * Declares one refresh() callback for implementers, parameterised by a View subclass.
 */
package com.priledor.style.picscollage;

import android.view.View;

public abstract interface Refreshable<T extends View>
{
  public abstract void refresh();
}
