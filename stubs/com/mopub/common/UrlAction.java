// Stand-in for the MoPub SDK (com.mopub), which is not served here. There is no ad server: a
// request fails with NETWORK_NO_FILL on the main thread, or fills with a test ad when the system
// property "standin.ads.fill" is "true".
package com.mopub.common;

public enum UrlAction {
    HANDLE_MOPUB_SCHEME, IGNORE_ABOUT_SCHEME, HANDLE_PHONE_SCHEME, OPEN_NATIVE_BROWSER, OPEN_APP_MARKET,
    OPEN_IN_APP_BROWSER, HANDLE_SHARE_TWEET, FOLLOW_DEEP_LINK_WITH_FALLBACK, FOLLOW_DEEP_LINK, NOOP
}
