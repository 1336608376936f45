/*
 * JavaScript interface that answers MRAID-style queries and commands from the ad's WebView by
 * delegating to an MraidHost. Getters return the host's values directly on the calling JavaScript
 * thread. Commands that change state or views (close, fallback, unload, open, playVideo,
 * setOrientationProperties) are posted to mainHandler, so the host handles them on that handler's
 * thread.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.support.v4.content.ContextCompat;

import java.util.List;

public final class MraidBridge {
	MraidHost host;
	/**
	 * WebView calls into a JavascriptInterface on a background thread, so every state-changing
	 * command goes through this handler.
	 */
	private Handler mainHandler;
	public MraidBridge(Handler mainHandler, MraidHost host) {
		this.host = host;
		this.mainHandler = mainHandler;
	}

	@JavascriptInterface
	public final String getVersion() {
		// A fixed version string reported to the script, whatever the host supports.
		return "3.0";
	}

	@JavascriptInterface
	public final String getPlacementType() {
		return host.getPlacementType2();
	}

	@JavascriptInterface
	public final String getState() {
		return host.getState2();
	}

	@JavascriptInterface
	public final boolean isViewable() {
		return host.isViewable2();
	}

	@JavascriptInterface
	public final String getScreenSize() {
		return host.getScreenSize2();
	}

	@JavascriptInterface
	public final String getMaxSize() {
		return host.getMaxSize2();
	}

	@JavascriptInterface
	public final String getCurrentPosition() {
		return host.getCurrentPosition2();
	}

	@JavascriptInterface
	public final String getDefaultPosition() {
		return host.getDefaultPosition2();
	}

	@JavascriptInterface
	public final void fallback() {
        // fallback and close both run prepareClose and then set the state to "hidden". They differ
        // only in the last step: onFallback here, unload2 in close.
        mainHandler.post(new Runnable() {
            public final void run() {
				host.prepareClose();
                host.setState("hidden");
                host.onFallback();
            }
        });
    }

	@JavascriptInterface
	public final void close() {
		mainHandler.post(new Runnable() {
            public final void run() {
				host.prepareClose();
                host.setState("hidden");
				host.unload2();
            }
        });
	}

	@JavascriptInterface
	public final boolean supports(String feature) {
		// Without a context no feature counts as supported.
		final Context context = host.getContext();
		if (context == null) {
			return false;
		}

		// Unknown feature names return false. "sms" and "tel" both depend only on telephony
		// hardware being present.
		switch (feature) {
            case "sms":
            case "tel":
                return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

            case "calendar":
                // The calendar counts as supported when at least one activity can handle inserting
                // a calendar event.
                final Intent testIntent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
                final List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(testIntent, 0);

                return !appList.isEmpty();

            case "inlineVideo":
                // Needs an Activity context, plus the hardware-acceleration checks in
                // InlineVideoUtils run on the host's WebView.
                return context instanceof Activity && InlineVideoUtils.canPlayInline(((Activity) context), host.getWebView());

            case "location":
                return ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;

            case "storePicture":
                // Needs mounted external storage and the write permission to be granted.
                return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                        && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;

            default:
                return false;
        }
    }

	@JavascriptInterface
	public final void playVideo(final String url) {
		mainHandler.post(new Runnable() {
			@Override
            public final void run() {
				host.playVideo2(Uri.parse(url));
			}
		});
    }

	@JavascriptInterface
	public final String getExpandProperties() {
		return host.getExpandProperties2();
	}

	@JavascriptInterface
	public final String getOrientationProperties() {
		return host.getOrientationProperties2();
	}

	@JavascriptInterface
	public final void setOrientationProperties(final String properties) {
        mainHandler.post(new Runnable() {
            public final void run() {
				host.setOrientation(properties);
            }
        });
	}

	@JavascriptInterface
	public final void open(final String url) {
		mainHandler.post(new Runnable() {
            public final void run() {
				host.openUri(Uri.parse(url));
			}
		});
	}

	@JavascriptInterface
	public final boolean resize() {
		// Always reports success without changing anything.
		return true;
	}

	@JavascriptInterface
	public final String getCurrentAppOrientation() {
		return host.getCurrentAppOrientation2();
	}

	@JavascriptInterface
	public final void unload() {
		mainHandler.post(new Runnable() {
            public final void run() {
				host.unload2();
            }
        });
	}

	/**
	 * Implemented by the ad's owner. isFallbackMode, setFallbackMode, isLoaded,
	 * onNavigationStarted, onLoadFinished and reportSslError are called by MraidWebView's client,
	 * not by this bridge.
	 */
	public interface MraidHost {
        boolean isFallbackMode();

		void onLoadFinished();

		boolean isLoaded();

		void onNavigationStarted();

		void reportSslError(String error, String url);

		String getState2();

		String getPlacementType2();

		boolean isViewable2();

		String getScreenSize2();

		String getMaxSize2();

		String getDefaultPosition2();

		String getCurrentPosition2();

		Context getContext();

		WebView getWebView();

		String getOrientationProperties2();
		
		void setOrientation(String properties);

		String getCurrentAppOrientation2();

		String getExpandProperties2();
		
		void playVideo2(Uri uri);

		void openUri(Uri uri);

		void prepareClose();

		void unload2();

        void setFallbackMode(boolean isFallback);

        void setState(String state);

        void onFallback();
	}
}
