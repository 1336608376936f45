/*
 * Callback that ConfigManager3 invokes through its main handler each time its config map is
 * reloaded.
 */
package com.priledor.style.picscollage;

public abstract interface ConfigListener
{
  public abstract void onChanged();
}
