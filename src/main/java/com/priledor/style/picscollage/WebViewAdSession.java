package com.priledor.style.picscollage;

import android.webkit.WebView;

/**
 * Ad session wrapper for a WebView.
 */
public final class WebViewAdSession extends AdSessionWrapper<WebView>
{
}
