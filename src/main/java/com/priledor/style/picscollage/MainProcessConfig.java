/*
 * Builds the main process name as the package name plus ".kc.main", fixed at class load.
 */
package com.priledor.style.picscollage;

public final class MainProcessConfig {
  public static final String mainProcessName = AppContext.getContext().getPackageName() + ".kc" + ".main";
}
