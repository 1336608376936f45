package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uris for saved files and sharing them to other apps.
 */
public final class FileUriHelper {

    public interface Callback {
        /** shareIntent already names the chosen app's activity. */
        void onAppChosen(Intent shareIntent);
    }

    private FileUriHelper() {
    }

    /** The uri of the file at path that other apps may read once granted (the app's file provider's). */
    public static Uri fromPath(String path) {
        return getShareUri(Uri.fromFile(new File(path)));
    }

    /**
     * Shares the image at uri. With useSystemChooser, or without a callback, the system chooser
     * starts the chosen app; otherwise the apps that take images are listed here and the callback
     * gets the intent for the one picked, to start it itself. A null uri shares nothing.
     */
    public static void shareUri(final Activity activity, Uri uri, final Callback callback,
                                boolean useSystemChooser) {
        if (uri == null) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (useSystemChooser || callback == null) {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_chooser_title)));
            return;
        }
        PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        if (apps.isEmpty()) {
            return;
        }
        CharSequence[] labels = new CharSequence[apps.size()];
        for (int i = 0; i < apps.size(); i++) {
            labels[i] = apps.get(i).loadLabel(pm);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.share_chooser_title)
                .setItems(labels, (dialog, which) -> {
                    ResolveInfo app = apps.get(which);
                    Intent chosen = new Intent(intent);
                    chosen.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
                    callback.onAppChosen(chosen);
                })
                .show();
    }
    /**
     * The uri another app can read: a file uri becomes a content uri of the app's file provider
     * (the authority the camera screen uses); any other uri is returned as it is.
     */
    public static Uri getShareUri(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return uri;
        }
        Context context = AppContext.getContext();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".kc.inputcontent", new File(uri.getPath()));
    }

    /** The apps to offer for a share, without this app's own screens. */
    public static List<ResolveInfo> filterShareApps(List<ResolveInfo> apps) {
        String ownPackage = AppContext.getContext().getPackageName();
        List<ResolveInfo> result = new ArrayList<>();
        for (ResolveInfo app : apps) {
            if (!ownPackage.equals(app.activityInfo.packageName)) {
                result.add(app);
            }
        }
        return result;
    }
}
