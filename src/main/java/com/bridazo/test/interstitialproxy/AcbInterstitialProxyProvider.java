package com.bridazo.test.interstitialproxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.priledor.style.picscollage.AcbInterstitialAdLoadListener;
import com.priledor.style.picscollage.AcbInterstitialAdLoader;
import com.priledor.style.picscollage.AdBase;
import com.priledor.style.picscollage.AdError2;
import com.priledor.style.picscollage.AdUnitIds;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.InterstitialAd2;
import com.priledor.style.picscollage.InterstitialAdListener2;
import com.priledor.style.picscollage.InterstitialAdLoaderProxy;
import com.priledor.style.picscollage.InterstitialAdManager;
import com.priledor.style.picscollage.InterstitialAdProxy;
import com.priledor.style.picscollage.Reply;
import com.priledor.style.picscollage.ThemeAdLoader;

import java.util.List;

/**
 * Hands the interstitial ads of the process that holds the ad SDK to the other processes, over
 * Binder: fetchProxyAd gives a ready ad of the placement, createProxyLoader a loader that loads
 * one. Each comes back as a proxy; null when the provider can't be reached or has no ad ready.
 */
public class AcbInterstitialProxyProvider extends ContentProvider {

    private static final String METHOD_FETCH_AD = "METHOD_FETCH_AD";
    private static final String METHOD_CREATE_LOADER = "METHOD_CREATE_LOADER";
    private static final String EXTRA_KEY_PLACEMENT = "EXTRA_KEY_PLACEMENT";
    private static final String EXTRA_KEY_BINDER = "EXTRA_KEY_BINDER";

    public static InterstitialAdProxy fetchProxyAd(String placement) {
        IBinder binder = callForBinder(METHOD_FETCH_AD, placement);
        return binder == null ? null : new InterstitialAdProxy(InterstitialAd2.AdStub.asInterface(binder));
    }

    public static InterstitialAdLoaderProxy createProxyLoader(String placement) {
        IBinder binder = callForBinder(METHOD_CREATE_LOADER, placement);
        return binder == null ? null : new InterstitialAdLoaderProxy(AcbInterstitialAdLoader.Stub.asInterface(binder));
    }

    private static IBinder callForBinder(String method, String placement) {
        Bundle args = new Bundle();
        args.putString(EXTRA_KEY_PLACEMENT, placement);
        Bundle result = Reply.call(getProxyUri(AppContext.get()), method, args);
        return result == null ? null : result.getBinder(EXTRA_KEY_BINDER);
    }

    private static Uri getProxyUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".interstitial_proxy/");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if (extras == null) {
            return result;
        }
        final String placement = extras.getString(EXTRA_KEY_PLACEMENT);
        if (METHOD_FETCH_AD.equals(method)) {
            List<AdBase> ads = AdUnitIds.getAds(placement, AdUnitIds.TYPE_INTERSTITIAL);
            if (ads != null && !ads.isEmpty()) {
                result.putBinder(EXTRA_KEY_BINDER, new AdBinder(ads.get(0), placement));
            }
        } else if (METHOD_CREATE_LOADER.equals(method)) {
            result.putBinder(EXTRA_KEY_BINDER, new LoaderBinder(placement));
        }
        return result;
    }

    /**
     * Loads one ad of the placement when given its listener, and reports it or the error there.
     * The no-argument call cancels: a result that comes after it is dropped.
     */
    static final class LoaderBinder extends AcbInterstitialAdLoader.Stub {
        private final String placement;
        private ThemeAdLoader request;
        private boolean cancelled;

        LoaderBinder(String placement) {
            this.placement = placement;
        }

        @Override
        public void setListener(final AcbInterstitialAdLoadListener listener) {
            if (listener == null || cancelled) {
                return;
            }
            request = InterstitialAdManager.createRequest(placement);
            request.startLoad(new ThemeAdLoader.ThemeAdListener() {
                @Override
                public void onError(AdError2 errorResult) {
                    if (cancelled) {
                        return;
                    }
                    try {
                        listener.onAdLoadFailed(new ParcelableAcbError(errorResult));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoaded(List<AdBase> list) {
                    if (cancelled || list == null || list.isEmpty()) {
                        return;
                    }
                    try {
                        listener.onAdLoaded(new AdBinder(list.get(0), placement));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void loadAd() {
            cancelled = true;
        }
    }

    /**
     * One ad, shown, listened to and destroyed through Binder.
     */
    static final class AdBinder extends InterstitialAd2.AdStub {
        private final AdBase ad;
        private final String placement;

        AdBinder(AdBase ad, String placement) {
            this.ad = ad;
            this.placement = placement;
        }

        @Override
        public void show() {
            ad.show2();
        }

        @Override
        public void setListener(final InterstitialAdListener2 listener) {
            if (listener == null) {
                ad.listener = null;
                return;
            }
            ad.listener = new AdBase.AdEventListener() {
                @Override
                public void onShow() {
                    try {
                        listener.onShown();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onShowFailed(AdError2 error) {
                    try {
                        listener.onFailed(new ParcelableAcbError(error));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClick() {
                    try {
                        listener.onClicked();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClose() {
                    try {
                        listener.onClosed();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        @Override
        public void destroy() {
            ad.listener = null;
            ad.release();
        }

        @Override
        public String getAdId() {
            return placement;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
