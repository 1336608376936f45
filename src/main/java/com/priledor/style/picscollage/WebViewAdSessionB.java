package com.priledor.style.picscollage;

import android.webkit.WebView;

/**
 * Another ad session wrapper for a WebView.
 */
public final class WebViewAdSessionB extends AdSessionWrapper<WebView>
{
}
