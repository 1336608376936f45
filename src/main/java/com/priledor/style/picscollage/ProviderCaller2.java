/*
 * Calls a ContentProvider method through the application context's ContentResolver and returns the
 * Bundle it answers with, retrying while the answer is null. callProviderAsync runs the same call
 * on a new thread and discards the result.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * 调用 ContentProvider 的工具类
 */
public final class ProviderCaller2 {

    public static Bundle callProvider(final Context context, final Uri uri, final String method, final String arg, final Bundle extra) {
        // A null context or uri gives null without any provider call.
        if (context == null || uri == null) {
            return null;
        }
        Bundle result;
        try {
            // 最多重试 3 次，结果为 null 时稍等再试
            for (int i = 0; i < 3; i++) {
                result = context.getApplicationContext().getContentResolver().call(uri, method, arg, extra);
                if (result != null) {
                    return result;
                }
                try {
                    // An interrupt ends the retries; the flag is set again for the caller.
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            // After three null answers, with a 3 ms sleep after each, this fourth call's result is
            // returned as is, even if it is null.
            return context.getApplicationContext().getContentResolver().call(uri, method, arg, extra);
        } catch (SecurityException ignored) {
            return null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static void callProviderAsync(final Context context, final Uri uri, final String method, final Bundle extra) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callProvider(context, uri, method, null, extra);
            }
        }).start();
    }
}
