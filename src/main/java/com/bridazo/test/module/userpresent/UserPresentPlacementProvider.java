/*
 * Uses a ContentProvider as a request channel: it serves no data and answers only call() requests.
 * Each static client helper builds a Bundle, sends it through Reply.call to this app's own
 * placement URI, and reads one boolean from the reply. call() dispatches on the method name to
 * UserPresentPlacement or UserPresentMonitor and writes the answer under the matching key. In
 * debuggable builds, failures on either side are rethrown. Otherwise they are printed, and the
 * missing key or null reply reads as false.
 */
package com.bridazo.test.module.userpresent;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.Reply;
import com.priledor.style.picscollage.UserPresentMonitor;
import com.priledor.style.picscollage.UserPresentPlacement;

public class UserPresentPlacementProvider extends ContentProvider {
    /**
     * Packs content under EXTRA_KEY_DYNAMIC_CONTENT. The everlasting flag is never added here, so
     * call() reads its default of false. Returns false on a null reply, a missing key or a
     * swallowed exception.
     */
    public static boolean registerDynamicContent(@NonNull IUserPresentDynamicContent content) {
        try {
            Bundle args = new Bundle();
            args.putParcelable(EXTRA_KEY_DYNAMIC_CONTENT, content);

            Bundle result = Reply.call(getPlacementUri(AppContext.get()),
                    METHOD_REGISTER_DYNAMIC_CONTENT, args);
            if (result != null) {
                return result.getBoolean(EXTRA_KEY_REGISTER_SUCCEED, false);
            }
        } catch (Exception e) {
            // Debuggable builds pass the failure on to the caller; other builds print it and fall
            // through to return false.
            if (Logger.isDebuggable()) {
                throw e;
            }
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends no extras; false means "not presented" or that the request failed, and the caller
     * cannot tell which.
     */
    public static boolean isUserPresented() {
        try {
            Bundle result = Reply.call(getPlacementUri(AppContext.get()),
                    METHOD_IS_USER_PRESENTED, null);
            if (result != null) {
                return result.getBoolean(EXTRA_KEY_IS_USER_PRESENTED, false);
            }
        } catch (Exception e) {
            if (Logger.isDebuggable()) {
                throw e;
            }

            e.printStackTrace();
        }
        return false;
    }

    /**
     * Client helpers and call() must use identical strings, because call() matches them with
     * equals and ignores any other method.
     */
    public static final String METHOD_REGISTER_DYNAMIC_CONTENT
            = "METHOD_REGISTER_DYNAMIC_CONTENT";
    public static final String METHOD_UNREGISTER_DYNAMIC_CONTENT
            = "METHOD_UNREGISTER_DYNAMIC_CONTENT";
    private static final String METHOD_IS_USER_PRESENTED
            = "METHOD_IS_USER_PRESENTED";
    public static final String EXTRA_KEY_DYNAMIC_CONTENT =
            "EXTRA_KEY_DYNAMIC_CONTENT";
    private static final String EXTRA_KEY_IS_USER_PRESENTED
            = "EXTRA_KEY_IS_USER_PRESENTED";
    private static final String EXTRA_KEY_UNREGISTER_SUCCEED
            = "EXTRA_KEY_UNREGISTER_SUCCEED";
    private static final String EXTRA_KEY_REGISTER_SUCCEED
            = "EXTRA_KEY_REGISTER_SUCCEED";

    /**
     * call() reads this flag with a default of false.
     */
    private static final String EXTRA_KEY_DYNAMIC_CONTENT_EVER_LASTING
            = "EXTRA_KEY_DYNAMIC_CONTENT_EVER_LASTING";

    /**
     * The authority is the package name plus ".user_present_placement", so it must match the
     * authority this provider is registered under, or the request cannot reach it.
     */
    private static Uri getPlacementUri(Context context) {
        return Uri.parse("content://" + context.getPackageName()
                + ".user_present_placement/");
    }

    /**
     * The data operations below are empty stubs; all traffic goes through call().
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        Logger.info("DevLog", "UserPresentPlacementProvider onCreate");

        // Returning true lets the provider finish loading; nothing is set up here.
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The result is never null. An unknown method returns it empty, and the client reads false
        // from its missing key.
        Bundle result = new Bundle();
        Logger.info("DevLog", "UserPresentPlacementProvider call");
        if (METHOD_REGISTER_DYNAMIC_CONTENT.equals(method)) {
            try {
                if (extras != null) {
                    // Without the app class loader, the Bundle cannot unmarshal the app's
                    // IUserPresentDynamicContent implementation.
                    extras.setClassLoader(AppContext.get().getClassLoader());
                    IUserPresentDynamicContent content = extras.getParcelable(EXTRA_KEY_DYNAMIC_CONTENT);
                    boolean everlasting = extras.getBoolean(EXTRA_KEY_DYNAMIC_CONTENT_EVER_LASTING, false);
                    // Whether adding succeeded is decided entirely by UserPresentPlacement; the
                    // answer is passed back unchanged.
                    boolean succeed = UserPresentPlacement.getInstance().addContent(content, everlasting);
                    result.putBoolean(EXTRA_KEY_REGISTER_SUCCEED, succeed);
                } else {
                    result.putBoolean(EXTRA_KEY_REGISTER_SUCCEED, false);
                }
            } catch (Exception e) {

                if (Logger.isDebuggable()) {
                    throw e;
                }

                e.printStackTrace();
            }
        } else if (METHOD_IS_USER_PRESENTED.equals(method)) {
            try {
                // "Presented" is answered by the monitor's unlocked state.
                boolean isPresented = UserPresentMonitor.getInstance().isUnlocked();
                result.putBoolean(EXTRA_KEY_IS_USER_PRESENTED, isPresented);
            } catch (Exception e) {

                if (Logger.isDebuggable()) {
                    throw e;
                }

                e.printStackTrace();
            }
        } else if (METHOD_UNREGISTER_DYNAMIC_CONTENT.equals(method)) {
            try {
                if (extras != null) {
                    extras.setClassLoader(AppContext.get().getClassLoader());
                    IUserPresentDynamicContent content = extras.getParcelable(EXTRA_KEY_DYNAMIC_CONTENT);
                    // Uses the same class-loader step as register before it unmarshals the content
                    // to remove.
                    boolean succeed = UserPresentPlacement.getInstance().removeContent(content);
                    result.putBoolean(EXTRA_KEY_UNREGISTER_SUCCEED, succeed);
                } else {
                    result.putBoolean(EXTRA_KEY_UNREGISTER_SUCCEED, false);
                }
            } catch (Exception e) {
                if (Logger.isDebuggable()) {
                    throw e;
                }

                e.printStackTrace();
            }
        }
        return result;
    }
}
