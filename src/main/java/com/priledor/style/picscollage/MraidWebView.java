/*
 * WebView that serves a bundled mraid.js, reports load progress and SSL errors to an optional
 * bridge host, and hands every link navigation to an ExternalUrlListener instead of loading it.
 * When a host is set, mainHandler must be set too, because the client posts the host's
 * load-finished call through it. Page-load listeners are notified from onPageFinished.
 */
package com.priledor.style.picscollage;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.util.Patterns;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

public final class MraidWebView extends WebView {

	/**
	 * Created in the constructor, so listeners can be added right after construction.
	 */
	private ArrayList<PageLoadListener> pageLoadListeners;
	public Handler mainHandler;
	/**
	 * When null, the client skips all host reporting and the mraid.js substitution.
	 */
	public MraidBridge.MraidHost bridgeHost;
	private ExternalUrlListener externalUrlListener;

	public final boolean hasBridgeHost() {
		return bridgeHost != null;
	}

	public final void addPageLoadListener(PageLoadListener listener) {
		pageLoadListeners.add(listener);
	}

	public final void setExternalUrlClickListener(ExternalUrlListener listener) {
		externalUrlListener = listener;
	}

	public interface PageLoadListener {
		void onPageLoaded();
	}

	public interface ExternalUrlListener {
		void onExternalUrlClicked(final String url);
	}

	public MraidWebView(Context context) {
		super(context);
		setWebViewClient(new MraidWebViewClient());
		pageLoadListeners = new ArrayList<>();
	}

	final class MraidWebViewClient extends WebViewClient {
		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView webview, final String url) {
			if (hasBridgeHost()) {
				if (!bridgeHost.isLoaded() && (url.contains("http") || url.contains("https:") || url.contains("file:"))) {
					bridgeHost.onNavigationStarted();
					mainHandler.post(new Runnable() {
						@Override
						public final void run() {
							bridgeHost.onLoadFinished();
						}
					});
				}
				// Any request URL containing "fallback" switches the host into fallback mode,
				// once.
				if (url.contains("fallback") && !bridgeHost.isFallbackMode()) {
					bridgeHost.setFallbackMode(true);
				}
				String lastSegment = Uri.parse(url).getLastPathSegment();
				// A last path segment of mraid.js in any letter case, such as /lib/MRAID.JS, is
				// answered from the classpath resource /scripts/mraid.js instead of the network.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && lastSegment != null && lastSegment.matches("(?i:mraid.js)")) {
					// serve the bundled mraid.js for any request to mraid.js
					return new WebResourceResponse("text/javascript", "UTF-8", getClass().getResourceAsStream("/scripts/mraid.js"));
				}
			}
			return super.shouldInterceptRequest(webview, url);
		}

		@TargetApi(Build.VERSION_CODES.BASE)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (externalUrlListener != null) externalUrlListener.onExternalUrlClicked(url);
			return true;
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			if (externalUrlListener != null) externalUrlListener.onExternalUrlClicked(request.getUrl().toString());
			return true;
		}

		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Report the SSL error and cancel the load
			if (hasBridgeHost()) {
				bridgeHost.reportSslError(error.toString(), view.getUrl());
			}
			// Cancelling aborts the load whether or not a host received the report.
			handler.cancel();
		}


        @Override
        public final void onPageStarted(WebView view, final String url, Bitmap favicon) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            if (hasBridgeHost()) {
                // with a bridge host, only local asset pages count as loaded
                if (!Patterns.WEB_URL.matcher(url).matches() && url.contains("file:///android_asset/")) {
                    for (PageLoadListener listener : pageLoadListeners) {
                        listener.onPageLoaded();
                    }
                }
            } else {
                // Without a host, every finished page notifies the listeners.
                for (PageLoadListener listener : pageLoadListeners) {
                    listener.onPageLoaded();
                }
            }
		}
	}
}
