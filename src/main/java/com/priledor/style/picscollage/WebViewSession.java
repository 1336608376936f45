package com.priledor.style.picscollage;

import android.content.Context;
import android.webkit.WebView;

/**
 * An abstract superclass for WebView ad sessions, which expose a WebView for injection of the web bridge.
 */
public abstract class WebViewSession extends AdSession<WebView>
{
	public WebViewSession(Context context, String partnerName, AdSessionConfig adSessionConfig)
	{
		super(context, partnerName, adSessionConfig);
	}

	@Override
	public final WebView getWebView()
	{
		return getView();
	}

	/**
	 * Runs after the holder changes, so register injects the new WebView and unregister injects
	 * null.
	 */
	@Override
	protected final void onViewRegistered()
	{
		super.onViewRegistered();
		injectWebView();
	}

	@Override
	protected final void onViewUnregistered()
	{
		super.onViewUnregistered();
		injectWebView();
	}
}
