/*
 * Loads the image and video assets named in an ad's JSON data and reports completion through
 * finishLoading once every started load has ended. The constructor creates a loader only for each
 * asset key that holds a non-null value. loadAssets gives each loader its URL and a callback, then
 * starts them if the ad is enabled. A single shared listener counts both successes and failures
 * against totalCount, so any failed asset still lets loading finish.
 */
package com.priledor.style.picscollage;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

public final class NativeAdAssets extends BaseAd {

    /**
     * completedCount and totalCount are reset at the start of each enabled loadAssets call;
     * allLoaded turns true only when the two counts match or when no asset needs loading.
     */
    int completedCount;
    int totalCount;
    boolean allLoaded;
    private AssetLoader icon100Loader;
    private AssetLoader icon200Loader;
    private AssetLoader creativeLoader;
    private CachedDownloader videoLoader;

    /**
     * A key that is missing or explicitly JSON null gets no loader, so later steps skip it through
     * the null checks.
     */
    public NativeAdAssets(String adId, JSONObject data, JSONObject extra) {
        super(adId, data, extra);
        if (hasNonNullKey("icon100")) {
            this.icon100Loader = new AssetLoader();
        }
        if (hasNonNullKey("icon200")) {
            this.icon200Loader = new AssetLoader();
        }
        if (hasNonNullKey("creativeUrl")) {
            this.creativeLoader = new AssetLoader();
        }
        if (hasNonNullKey("videoUrl")) {
            this.videoLoader = new CachedDownloader();
        }
    }

    private boolean hasNonNullKey(String key) {
        // opt can return JSONObject.NULL for a key that is present, so has alone would accept a
        // null value.
        return this.data.has(key) && !this.data.opt(key).equals(JSONObject.NULL);
    }

    private String getIconUrl(int size) {
        String key = "icon" + String.valueOf(size);
        String url = this.data.optString(key);
        if (!url.isEmpty() && !url.contains("http:") && !url.contains("https:"))
            url = "http:".concat(String.valueOf(url));
        return url;
    }

    /**
     * Starts loading every asset present in the ad data.
     */
    @Override
    public final void loadAssets() {
        // One instance is shared by all loaders, so every finished asset updates the same
        // counters.
        AssetCompletionListener listener = new AssetCompletionListener();
        if (this.icon100Loader != null) {
            this.icon100Loader.url = getIconUrl(100);
            this.icon100Loader.completeListener = listener;
            this.icon100Loader.errorListener = listener;
        }
        if (this.icon200Loader != null) {
            this.icon200Loader.url = getIconUrl(200);
            this.icon200Loader.completeListener = listener;
            this.icon200Loader.errorListener = listener;
        }
        if (this.creativeLoader != null) {
            AssetLoader assetLoader = this.creativeLoader;
            String s = this.data.optString("creativeUrl");
            if (!s.isEmpty() && !s.contains("http:") && !s.contains("https:"))
                s = "http:".concat(String.valueOf(s));
            assetLoader.url = s;
            this.creativeLoader.completeListener = listener;
            this.creativeLoader.errorListener = listener;
        }
        if (this.videoLoader != null) {
            CachedDownloader loader = this.videoLoader;
            String uri = this.data.optString("videoUrl");
            if (!uri.isEmpty() && !uri.contains("http:") && !uri.contains("https:"))
                uri = "http:".concat(String.valueOf(uri));
            loader.url = uri;
            // The file is named after the last path segment, so a URL ending in /v/clip.mp4 is
            // stored as clip.mp4 in the app cache directory.
            loader.localPath = AdManager2.getInstance().context.getCacheDir() + File.separator +
                    uri.split("/")[uri.split("/").length - 1];
            // Failure counts the same as success, so a failed download still lets the count reach
            // totalCount.
            this.videoLoader.listener = new CachedDownloader.DownloadListener() {
                @Override
                public final void onSuccess() {
                    listener.countLoaded();
                }

                @Override
                public final void onFailure() {
                    listener.countLoaded();
                }
            };
        }
        // When the ad is disabled, finishLoading runs without any load starting and allLoaded is
        // left unchanged.
        if (AdManager2.getInstance().isAdEnabled(adId)) {
            this.allLoaded = false;
            this.completedCount = 0;
            this.totalCount = 0;
            if (this.icon100Loader != null) {
                // The total is raised before each load starts, so it counts only loaders that were
                // actually started.
                this.totalCount++;
                this.icon100Loader.load();
            }
            if (this.icon200Loader != null) {
                this.totalCount++;
                this.icon200Loader.load();
            }
            if (this.creativeLoader != null) {
                this.totalCount++;
                this.creativeLoader.load();
            }
            if (this.videoLoader != null) {
                this.totalCount++;
                this.videoLoader.load();
            }
            // With no assets to load, no callback would ever arrive, so loading finishes here.
            if (this.totalCount == 0) {
                this.allLoaded = true;
                finishLoading();
            }
        } else {
            finishLoading();
        }
    }

    @Override
    public final void attachContext(Context context) {

    }

    /**
     * Implements both loader callbacks so that one object can serve as the complete listener and
     * the error listener.
     */
    final class AssetCompletionListener implements AssetLoader.LoadCompleteListener, AssetLoader.LoadErrorListener {
        @Override
        public final void onLoadError() {
            countLoaded();
        }

        @Override
        public final void onLoadComplete() {
            countLoaded();
        }

        /* Counts a finished asset, success or failure; finishes once all are done. */
        final void countLoaded() {
            NativeAdAssets.this.completedCount++;
            if (NativeAdAssets.this.completedCount == NativeAdAssets.this.totalCount) {
                NativeAdAssets.this.allLoaded = true;
                NativeAdAssets.this.finishLoading();
            }
        }
    }
}
