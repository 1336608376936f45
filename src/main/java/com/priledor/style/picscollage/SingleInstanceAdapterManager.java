/*
 * Serialises access to an SDK that handles one ad at a time, keyed by adapter name. initialize
 * runs the subclass's onInitialize once, and the subclass reports back with markInitialized or
 * markInitializeFailed. startLoading registers a factory and triggers beginLoading, then
 * finishLoading turns the factory into a callback held as loading. activateAdapter moves that
 * callback to active, where pause, resume, show and fail events are forwarded. cachedValues
 * records which factory or callback currently occupies each name, and startLoading refuses an
 * occupied name. Every state change is posted to mainHandler, so the maps are read and written on
 * the main looper.
 */
package com.priledor.style.picscollage;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一些不能同时处理多个广告的SDK对Adapter进行了再次的封装，以保证一次只处理一个广告。
 */
public abstract class SingleInstanceAdapterManager
{
    /**
     * 对Adapter的封装接口，用于在需要加载广告时创建Adapter。
     */
    public interface AdapterFactory
    {
        Callback createAdapter(AdRequestConfig config);
    }

    /**
     * 对Adapter返回的事件的封装接口。
     */
    public interface Callback
    {
        void onLoaded();

        void onShown();

        void onResume();

        void onLoadFailed(AdError2 errorResult);

        void onPause();
    }

    /**
     * Targets the main looper, so each posted task below runs on the main thread in posting order.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    public boolean initialized = false;

    private boolean initializing = false;

    /**
     * Maps each name to the factory whose load is in progress. finishLoading, failLoading and
     * cancelLoading remove the entry.
     */
    private Map<String, AdapterFactory> adapters = new HashMap<String, AdapterFactory>();

    /**
     * Holds the callbacks built by finishLoading that activateAdapter has not yet moved to
     * activeAdapters.
     */
    private Map<String, Callback> loadingAdapters = new HashMap<String, Callback>();

    /**
     * Holds the callbacks that receive the forwarded pause, resume, load, show and fail events.
     */
    private Map<String, Callback> activeAdapters = new HashMap<String, Callback>();

    /**
     * Maps each name to the object that currently blocks new loads under it: first the factory,
     * then its callback. clearCachedValue removes an entry only when given that same instance.
     */
    Map<String, Object> cachedValues = new HashMap<String, Object>();

    private static boolean isMainThread()
    {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Only the first call starts initialization. Any call made while initialization is running, or
     * after it has finished, just posts its callback to callbackHandler.
     */
    public final void initialize(final Application app, final Handler handler, final Handler callbackHandler, final Runnable callback)
    {
        SingleInstanceAdapterManager.mainHandler.post(new Runnable()
        {
            @Override
            public final void run()
            {
                if (!initializing && !initialized) {
                    initializing = true;
                    handler.post(new Runnable()
                    {
                        public final void run()
                        {
                            onInitialize(app, callbackHandler, callback);
                        }
                    });
                } else if (callbackHandler != null && callback != null) {
                    callbackHandler.post(callback);
                }
            }
        });
    }

    /**
     * initializing stays true until markInitialized or markInitializeFailed runs. Until then,
     * further initialize calls only post their callbacks.
     */
    protected abstract void onInitialize(Application app, Handler handler, Runnable callback);

    public final void markInitialized(final Handler handler, final Runnable runnable)
    {
        SingleInstanceAdapterManager.mainHandler.post(new Runnable()
        {
            @Override
            public final void run()
            {
                AdLog.logDebugWithTag("AcbSingleInstanceAdapterManager", this.getClass().getSimpleName() + " initialize success");
                // The flags are set before the runnable is posted, so the runnable sees
                // initialized as true.
                SingleInstanceAdapterManager.this.initializing = false;
                SingleInstanceAdapterManager.this.initialized = true;
                if (handler != null && runnable != null) {
                    handler.post(runnable);
                }
            }
        });
    }

    protected abstract void releaseAdapter(String adapterName);

    public final void activateAdapter(final String adapterName, final Callback adapter)
    {
        mainHandler.post(new Runnable()
        {
            public final void run()
            {
                // Acts only for a callback still waiting under this name. releaseAdapter runs
                // before the move, and the new callback replaces any previous active one.
                if (loadingAdapters.containsKey(adapterName)) {
                    releaseAdapter(adapterName);
                    loadingAdapters.remove(adapterName);
                    activeAdapters.put(adapterName, adapter);
                }
            }
        });
    }

    protected abstract void beginLoading(String adapterName, AdapterFactory factory);

    public final void failLoading(final String adapterName, final AdError2 errorResult)
    {
        mainHandler.post(new Runnable()
        {
            public final void run()
            {
                // The factory must also be an AdAdapter, since it is cast to one to report the
                // failure. Its cache entry and registration are then dropped, which frees the name
                // for another load.
                if (SingleInstanceAdapterManager.this.adapters.containsKey(adapterName)) {
                    AdLog.logErrorWithTag("AcbSingleInstanceAdapterManager", ((AdapterFactory) SingleInstanceAdapterManager.this.adapters.get(adapterName)).getClass().getSimpleName() + " load failed: " + errorResult.errorMessage);
                    ((AdAdapter) SingleInstanceAdapterManager.this.adapters.get(adapterName)).notifyFailed(errorResult);
                    SingleInstanceAdapterManager.this.clearCachedValue(adapterName, (Object) SingleInstanceAdapterManager.this.adapters.get(adapterName));
                    SingleInstanceAdapterManager.this.adapters.remove(adapterName);
                }
            }
        });
    }

    public final void clearCachedValue(final String key, final Object value)
    {
        Runnable runnable = new Runnable()
        {
            public final void run()
            {
                // Comparing by identity means a late clear for an older factory or callback cannot
                // remove a newer entry under the same name.
                if (SingleInstanceAdapterManager.this.cachedValues.containsKey(key) && SingleInstanceAdapterManager.this.cachedValues.get(key) == value) {
                    SingleInstanceAdapterManager.this.cachedValues.remove(key);
                }
            }
        };

        // When called on the main thread, the clear happens at once. Otherwise it is posted to run
        // later.
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public final void markInitializeFailed(final Handler handler, final Runnable runnable)
    {
        SingleInstanceAdapterManager.mainHandler.post(new Runnable()
        {
            @Override
            public final void run()
            {
                AdLog.logDebugWithTag("AcbSingleInstanceAdapterManager", this.getClass().getSimpleName() + " initialize failed");
                SingleInstanceAdapterManager.this.initializing = false;
                // Resetting both flags lets a later initialize call start over.
                SingleInstanceAdapterManager.this.initialized = false;
                if (handler != null && runnable != null) {
                    handler.post(runnable);
                }
            }
        });
    }

    protected abstract void destroyAdapter(String adapterName);

    public final void releaseCallback(final String adapterName, final Callback callback)
    {
        SingleInstanceAdapterManager.mainHandler.post(new Runnable()
        {
            public final void run()
            {
                // Each map loses the entry only if it holds this exact callback, so releasing an
                // old callback leaves a newer one in place.
                if (loadingAdapters.containsKey(adapterName) && loadingAdapters.get(adapterName) == callback) {
                    loadingAdapters.remove(adapterName);
                }
                if (activeAdapters.containsKey(adapterName) && activeAdapters.get(adapterName) == callback) {
                    activeAdapters.remove(adapterName);
                }
                // 没有任何Adapter再使用该名称时才销毁
                if (!loadingAdapters.containsKey(adapterName) && !activeAdapters.containsKey(adapterName) && !adapters.containsKey(adapterName)) {
                    // Runs only when the name is no longer used by any of the three maps.
                    destroyAdapter(adapterName);
                }

                clearCachedValue(adapterName, callback);
            }
        });
    }


    public final void startLoading(final String adapterName, final AdapterFactory factory)
    {
        // new Handler() binds to the calling thread's looper, so startLoading must be called from
        // a thread that has a Looper, and beginLoading will run on that thread.
        final Handler loadingHandler = new Handler();

        SingleInstanceAdapterManager.mainHandler.post(new Runnable()
        {
            public final void run()
            {
                AdLog.logDebugWithTag("AcbSingleInstanceAdapterManager", "first adapter ========== > " + factory.toString());
                // A load before initialization succeeds fails right away through the factory's
                // notifyFailed, with error code 0.
                if (!SingleInstanceAdapterManager.this.initialized) {
                    AdLog.logError(factory.getClass().getSimpleName() + " has not initialized");
                    ((AdAdapter) factory).notifyFailed(AdErrors.create(0, factory.getClass().getSimpleName() + " has not initialized"));

                    return;
                }

                // Each new start clears any deferred factory before checking whether the name is
                // busy.
                pendingAdapter = null;
                // An occupied name fails the new factory with error 18. In test mode the factory
                // is instead kept as pendingAdapter, so showAdapter can start it once the current
                // ad is shown.
                if (SingleInstanceAdapterManager.this.cachedValues.containsKey(adapterName)) {
                    if (AdSdkManager.SingletonHolder.getInstance().testMode) {
                        AdLog.logDebugWithTag("AcbSingleInstanceAdapterManager", "second adapter ========== > " + factory.toString());
                        pendingAdapter = factory;

                        return;
                    }

                    ((AdAdapter) factory).notifyFailed(AdErrors.byCode(18));

                    return;
                }

                // beginLoading is posted to the caller's looper rather than run inside this
                // main-thread task.
                loadingHandler.post(new Runnable()
                {
                    public final void run()
                    {
                        beginLoading(adapterName, factory);
                    }
                });
                // Registering the factory here lets finishLoading, failLoading and cancelLoading
                // find it. The cache entry that follows marks the name as busy.
                adapters.put(adapterName, factory);
                final Runnable runnable = new Runnable()
                {
                    public final void run()
                    {
                        if (!cachedValues.containsKey(adapterName)) {
                            cachedValues.put(adapterName, factory);
                        }
                    }
                };

                // This task already runs on mainHandler, so on the main looper the put happens
                // inline. An existing cache entry is left untouched.
                if (isMainThread()) {
                    runnable.run();
                } else {
                    SingleInstanceAdapterManager.mainHandler.post(runnable);
                }
            }
        });
    }

    /**
     * Holds at most one deferred test-mode factory. startLoading and cancelLoading reset it, and
     * showAdapter consumes it.
     */
    private AdapterFactory pendingAdapter;

    public final void failActive(final String adapterName, final AdError2 errorResult)
    {
        SingleInstanceAdapterManager.mainHandler.post(new Runnable()
        {
            public final void run()
            {
                // The callback stays in activeAdapters after the failure. Only its cache entry is
                // cleared, which lets a new load start under the name.
                if (activeAdapters.containsKey(adapterName)) {
                    activeAdapters.get(adapterName).onLoadFailed(errorResult);
                    clearCachedValue(adapterName, activeAdapters.get(adapterName));
                }
            }
        });
    }


    public final void finishLoading(final String adapterName)
    {
        mainHandler.post(new Runnable()
        {
            public final void run()
            {
                // Has no effect unless the factory is still registered, so it does nothing after a
                // cancel or a failure.
                if (adapters.containsKey(adapterName)) {
                    if (AdLog.isDebuggable()) {
                        assert Looper.getMainLooper() == Looper.myLooper() : SingleInstanceAdapterManager.this.getClass().getSimpleName() + ".getVendorConfig() should call in MainThread!";
                    }
                    AdRequestConfig config = null;
                    if (adapters.containsKey(adapterName)) {
                        config = ((AdAdapter) adapters.get(adapterName)).config;
                    }
                    // The factory builds the callback from its own request config. The callback
                    // must also be an AdObject so it can be reported in the one-element result
                    // list.
                    final Callback adapter = adapters.get(adapterName).createAdapter(config);
                    List<AdObject> ads = new ArrayList<AdObject>();
                    ads.add((AdObject) adapter);
                    ((AdAdapter) adapters.get(adapterName)).notifyFinished(ads);
                    // The factory's cache entry is swapped for the new callback, so the name stays
                    // busy until that callback is shown, fails or is released.
                    clearCachedValue(adapterName, adapters.get(adapterName));
                    adapters.remove(adapterName);
                    Runnable cacheRunnable = new Runnable()
                    {
                        public final void run()
                        {
                            if (!cachedValues.containsKey(adapterName)) {
                                cachedValues.put(adapterName, adapter);
                            }
                        }
                    };
                    if (isMainThread()) {
                        cacheRunnable.run();
                    } else {
                        mainHandler.post(cacheRunnable);
                    }

                    // The callback waits here until activateAdapter moves it to activeAdapters.
                    loadingAdapters.put(adapterName, adapter);
                }

            }
        });
    }

    /**
     * Acts only if this factory is still the one loading under the name or the deferred one. A cancel that arrives
     * after the load finished, or for an older factory, changes nothing.
     */
    public final void cancelLoading(final String adapterName, final AdapterFactory factory)
    {
        SingleInstanceAdapterManager.mainHandler.post(new Runnable()
        {
            public final void run()
            {
            	AdLog.logDebugWithTag("AcbSingleInstanceAdapterManager",factory.getClass().getSimpleName() + " cancelled");
                if (adapters.containsKey(adapterName) && adapters.get(adapterName) == factory) {
                    clearCachedValue(adapterName, factory);
                    adapters.remove(adapterName);
                }
                if (pendingAdapter == factory) {
                    pendingAdapter = null;
                }
            }
        });
    }

    public final void pauseAdapter(final String adapterName)
    {
        SingleInstanceAdapterManager.mainHandler.post(new Runnable()
        {
            public final void run()
            {
                // Only an active callback receives the pause. Names that are loading or unknown
                // are ignored.
                if (activeAdapters.containsKey(adapterName)) {
                    activeAdapters.get(adapterName).onPause();
                }
            }
        });
    }

    public final void notifyLoaded(final String adapterName)
    {
        SingleInstanceAdapterManager.mainHandler.post(new Runnable()
        {
            public final void run()
            {
                if (activeAdapters.containsKey(adapterName)) {
                    activeAdapters.get(adapterName).onLoaded();
                }
            }
        });
    }

    public final void showAdapter(final String adapterName)
    {
        SingleInstanceAdapterManager.mainHandler.post(new Runnable()
        {
            public final void run()
            {
                if (activeAdapters.containsKey(adapterName)) {
                    activeAdapters.get(adapterName).onShown();
                    // After the ad is shown, its cache entry is cleared, so a new load can start
                    // under the name while the callback stays active.
                    clearCachedValue(adapterName, activeAdapters.get(adapterName));
                    // In test mode, a deferred factory replaces the shown callback. Both calls
                    // post to mainHandler, so the release runs before the new load.
                    if (pendingAdapter != null && AdSdkManager.SingletonHolder.getInstance().testMode) {
                        releaseCallback(adapterName, activeAdapters.get(adapterName));
                        startLoading(adapterName, pendingAdapter);
                    }
                }
            }
        });
    }

    public final void resumeAdapter(final String adapterName)
    {
        SingleInstanceAdapterManager.mainHandler.post(new Runnable()
        {
            public final void run()
            {
                // Resume, like pause and notifyLoaded, reaches only the callback currently active
                // under the name.
                if (activeAdapters.containsKey(adapterName)) {
                    activeAdapters.get(adapterName).onResume();
                }
            }
        });
    }
}
