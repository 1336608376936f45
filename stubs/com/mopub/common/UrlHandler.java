// Stand-in for the MoPub SDK (com.mopub), which is not served here. There is no ad server: a
// request fails with NETWORK_NO_FILL on the main thread, or fills with a test ad when the system
// property "standin.ads.fill" is "true".
package com.mopub.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.EnumSet;

/**
 * Opens a clicked URL in a browser activity when OPEN_NATIVE_BROWSER is supported.
 */
public class UrlHandler {
    private final EnumSet<UrlAction> actions;

    UrlHandler(EnumSet<UrlAction> actions) {
        this.actions = actions;
    }

    public void handleUrl(Context context, String url) {
        if (url == null || !actions.contains(UrlAction.OPEN_NATIVE_BROWSER)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException ignored) {
        }
    }

    public static class Builder {
        private EnumSet<UrlAction> actions = EnumSet.of(UrlAction.NOOP);

        public Builder withSupportedUrlActions(UrlAction first, UrlAction... others) {
            actions = EnumSet.of(first, others);
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler(actions);
        }
    }
}
