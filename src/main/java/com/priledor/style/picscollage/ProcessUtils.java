package com.priledor.style.picscollage;

import android.content.Context;

/**
 * Names per-process files: the main process gets no suffix, a process "package:name" gets
 * "_name", so two processes never share one preference file.
 */
public final class ProcessUtils {
    public static String getProcessSuffix(Context context) {
        String processName = KeyUtils.getProcessName(context);
        int colon = processName == null ? -1 : processName.indexOf(':');
        return colon < 0 ? "" : "_" + processName.substring(colon + 1);
    }
}
