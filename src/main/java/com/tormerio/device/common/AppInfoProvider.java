/*
 * Answers app-information queries across processes through ContentProvider.call(). Each method
 * name maps to an AppInfoManager query whose result goes back in a Bundle, while insert, query,
 * update, delete and getType do nothing. queryInstalledAppInfos is the client side: it packs the
 * class type and filter, calls this provider's authority through Reply.call, and unpacks the list.
 */
package com.tormerio.device.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppInfoManager;
import com.priledor.style.picscollage.Reply;

import java.util.ArrayList;
import java.util.List;

public class AppInfoProvider extends ContentProvider {

    public AppInfoProvider() {
    }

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
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Always returned, even for an unknown method name, in which case it is empty.
        Bundle bundle = new Bundle();
        if (extras != null) {
            // The caller's HSAppFilter and class type must be rebuilt with this app's class
            // loader; without it, unmarshalling the filter can fail with a class-not-found error.
            extras.setClassLoader(AppContext.getContext().getClassLoader());
        }
        if ("METHOD_IS_VALID".equals(method)) {
            try {
                if (extras != null) {
                    String packageName = extras.getString("EXTRA_KEY_PACKAGE_NAME");
                    HSAppFilter filter = extras.getParcelable("EXTRA_KEY_APP_FILTER");
                    // If isValid throws, the key is never put, and getBoolean on the reply then
                    // yields its default of false.
                    bundle.putBoolean("EXTRA_KEY_IS_VALID"
                            , AppInfoManager.Holder.getInstance().isValid(packageName, filter));
                } else {
                    bundle.putBoolean("EXTRA_KEY_IS_VALID", false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("METHOD_CREATE_APP_INFO".equals(method)) {
            try {
                if (extras != null) {
                    Class classType = (Class) extras.getSerializable("EXTRA_KEY_CLASS_TYPE");
                    String packageName = extras.getString("EXTRA_KEY_PACKAGE_NAME");
                    // If createAppInfo throws, no key is put and the caller's getParcelable
                    // returns null, the same as in the null-extras branch.
                    bundle.putParcelable("EXTRA_KEY_APP_INFO"
                            , AppInfoManager.Holder.getInstance().createAppInfo(classType, packageName));
                } else {
                    bundle.putParcelable("EXTRA_KEY_APP_INFO", null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("METHOD_GET_INSTALLED_APP_INFO_LIST".equals(method)) {
            try {
                if (extras != null) {
                    Class classType = (Class) extras.getSerializable("EXTRA_KEY_CLASS_TYPE");
                    HSAppFilter filter = extras.getParcelable("EXTRA_KEY_APP_FILTER");
                    bundle.putParcelableArrayList("EXTRA_KEY_APP_INFO_LIST"
                            , AppInfoManager.Holder.getInstance().queryAppInfos(classType, filter));
                } else {
                    bundle.putParcelableArrayList("EXTRA_KEY_APP_INFO_LIST", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only this branch puts a value on failure, an empty list, whereas missing extras
                // yield a null list.
                bundle.putParcelableArrayList("EXTRA_KEY_APP_INFO_LIST", new ArrayList<>());
            }
        }
        return bundle;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection
            , String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * The list elements are whatever the provider built, and T is not checked at runtime, so a
     * mismatched element fails only when the caller uses it as T.
     */
    public static <T extends HSAppInfo> List<T> queryInstalledAppInfos(Class<T> classType
            , HSAppFilter filter) {
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_KEY_CLASS_TYPE", classType);
            bundle.putParcelable("EXTRA_KEY_APP_FILTER", filter);
            // The authority is this app's package name plus .app_info, so the call goes to the
            // provider registered under that authority.
            Uri uri = Uri.parse("content://" + AppContext.getContext().getPackageName()
                    + ".app_info/");
            bundle = Reply.call(uri
                    , "METHOD_GET_INSTALLED_APP_INFO_LIST", bundle);
            // A null reply or any exception becomes an empty list, but a reply without the list
            // key still returns null.
            if (bundle == null) {
                return new ArrayList<>();
            } else {
                bundle.setClassLoader(AppContext.getContext().getClassLoader());
                return bundle.getParcelableArrayList("EXTRA_KEY_APP_INFO_LIST");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
