/*
 * Holds the byte size of each junk category. getTotalSize adds all five, and reset zeroes every
 * field so the object can be reused.
 */
package com.priledor.style.picscollage;

public final class JunkSizeTotals {

  public long appJunkSize;
  public long memoryJunkSize;
  public long systemJunkSize;
  public long pathJunkSize;
  public long apkJunkSize;

  public final long getTotalSize()
  {
    return appJunkSize + systemJunkSize + apkJunkSize + pathJunkSize + memoryJunkSize;
  }

  public final void reset()
  {
    appJunkSize = memoryJunkSize = systemJunkSize = pathJunkSize = apkJunkSize = 0;
  }
}
