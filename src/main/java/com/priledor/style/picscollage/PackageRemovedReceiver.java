/*
 * Reacts to a package being fully uninstalled. It tells NotificationProvider to drop the package
 * from the unblock list, then deletes its stored rows and asks NotificationOrganizerProvider to
 * refresh. Removals that are part of an update, other actions and releases below API 18 are
 * ignored.
 */
package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class PackageRemovedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_REMOVED:
                // EXTRA_REPLACING is true when the removal is part of an update, so only a real
                // uninstall clears the app's data.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (!replacing) {
                    Uri data = intent.getData();
                    if (data != null) {
                        // The data URI has the form package:<name>, so the scheme-specific part is
                        // the bare name; for example, package:com.example.app gives
                        // com.example.app.
                        String packageName = data.getSchemeSpecificPart();
                        if (!TextUtils.isEmpty(packageName)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("EXTRA_APP_PACKAGE_NAME", packageName);
                            // This provider call runs on the broadcast thread, before the
                            // background delete is queued.
                            Reply.callWithContext(AppContext.getContext(),
                                    NotificationProvider.getBaseUri(AppContext.getContext()),
                                    "METHOD_REMOVE_APP_FROM_UNBLOCK_LIST", bundle);

                            // The delete runs off the broadcast thread. requestUpdate() runs in the same
                            // task, so it always sees the rows already deleted.
                            TaskExecutor.getInstance().executor.execute(() -> {
                                AppContext.getContext().getContentResolver().delete(NotificationProvider
                                                .getContentUri(AppContext.getContext()),
                                        "package_name=?",
                                        new String[]{packageName});

                                NotificationOrganizerProvider.requestUpdate();
                            });
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
