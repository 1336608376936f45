/*
 * Holds an in-memory config map read from ConfigPrefs and answers typed lookups by key path. The
 * constructor registers a content observer on the provider URI and then, on the background
 * handler, sends the init parameters to the provider, loads the map and notifies listeners. Each
 * later provider change reloads the map the same way. Listeners are notified on the main handler
 * under the instance lock, so adding or removing a listener never overlaps a notification.
 * fetchRemote and setValue only post provider calls to the background handler.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.vallara.goldeneye.config.AcbAdConfigProvider;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigManager3
  implements ConfigAccessor
{
  Context appContext;
  String configName;
  /**
   * Declared volatile because it is replaced on the background handler thread and read by getters
   * on any thread; it stays null until the first load.
   */
  volatile Map<String, ?> config;
  ArrayList<ConfigListener> listeners;
  /**
   * Set on the background handler; setValue edits this same object in place before sending it to
   * the provider.
   */
  JSONObject placement;
  private ConfigObserver observer;
  /**
   * Holds each value passed to setValue, keyed by path, with a later value replacing an earlier
   * one.
   */
  private Map<String, Object> extras = new HashMap();
  
  public ConfigManager3(Context context, String configName, int adConfigResId, String baseUrl, String sigKey, String sigVersion, int goldeneyeId, int capacityId, String sdkVersion, JSONObject placements)
  {
    this.appContext = context;
    this.configName = configName;
    this.listeners = new ArrayList();
    this.observer = new ConfigObserver(BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler);
    // The observer is registered before the init runnable is posted, so provider changes made
    // during init also trigger a reload.
    context.getContentResolver().registerContentObserver(AcbAdConfigProvider.getContentUri(context), true, this.observer);
    BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new Runnable()
    {
      @Override
      public final void run()
      {
        // A null placements argument becomes an empty object, so the toString below and setValue's
        // lookups always have an object to use.
        ConfigManager3.this.placement = placements == null ? new JSONObject() : placements;
        Bundle args = new Bundle();
        args.putString("EXTRA_AD_PLACEMENT", ConfigManager3.this.placement.toString());
        args.putString("EXTRA_CONFIG_FILE_NAME", configName);
        args.putInt("EXTRA_GOLDENEYE_ID", goldeneyeId);
        args.putInt("EXTRA_CAPACITY_ID", capacityId);
        args.putString("EXTRA_SDK_VERSION", sdkVersion);
        args.putInt("EXTRA_AD_CONFIG", adConfigResId);
        args.putString("EXTRA_BASE_URL", baseUrl);
        args.putString("EXTRA_SIG_KEY", sigKey);
        args.putString("EXTRA_SIG_VER", sigVersion);
        ProviderCaller.callWithRetry(context, AcbAdConfigProvider.getContentUri(context), "METHOD_INIT", args);
        ConfigManager3.this.config = ConfigPrefs.getConfigMap(context, ConfigManager3.this.configName);
        // Listeners are told only after the map has been replaced, so onChanged sees the new
        // values.
        ConfigManager3.this.notifyListeners();
      }
    });
  }
  
  final void notifyListeners()
  {
    // Posts to the main handler and locks this instance, the same lock addListener and
    // removeListener take, so the list cannot change while it is copied.
    BackgroundHandlers.SingletonHolder.getInstance().mainHandler.post(new Runnable()
    {
      @Override
      public final void run()
      {
        synchronized (ConfigManager3.this)
        {
          // Iterate over a copy so listeners may unregister themselves while being notified
          Iterator iterator = new ArrayList(ConfigManager3.this.listeners).iterator();
          while (iterator.hasNext()) {
            ((ConfigListener)iterator.next()).onChanged();
          }
        }
      }
    });
  }
  
  /**
   * onChange runs on the background handler given in the constructor, so reloads stay off the main
   * handler and queue in order with the other posted work.
   */
  final class ConfigObserver
    extends ContentObserver
  {
    public ConfigObserver(Handler handler)
    {
      super(handler);
    }
    
    @Override
    public final void onChange(boolean selfChange)
    {
      // Reloads the whole map whatever selfChange is.
      ConfigManager3.this.config = ConfigPrefs.getConfigMap(ConfigManager3.this.appContext, ConfigManager3.this.configName);
      ConfigManager3.this.notifyListeners();
    }
  }
  
  public final void fetchRemote()
  {
    BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new Runnable()
    {
      @Override
      public final void run()
      {
        Context context = ConfigManager3.this.appContext;
        Bundle args = ConfigPrefs.createConfigArgs(ConfigManager3.this.configName);
        // Uses the same base args that setValue builds from the config name, with
        // EXTRA_FORCE_REQUEST set to false.
        args.putBoolean("EXTRA_FORCE_REQUEST", false);
        ProviderCaller.callWithRetry(context, AcbAdConfigProvider.getContentUri(context), "METHOD_FETCH_REMOTE", args);
      }
    });
  }
  
  @Override
  public final boolean getBoolean(boolean defValue, String... path)
  {
    return MapReader.getBoolean(this.config, defValue, path);
  }
  
  @Override
  public final int getInt(int defValue, String... path)
  {
    return MapReader.getInt(this.config, defValue, path);
  }
  
  @Override
  public final Map<String, ?> getMap(String... path)
  {
    Map map = null;
    try
    {
      map = MapReader.getMap(this.config, path);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Debug builds turn a lookup failure into a RuntimeException; otherwise a failure or a
      // missing path both yield a new empty HashMap, so callers never get null.
      if (AdLog.isDebuggable()) {
        throw new RuntimeException("config value not exist");
      }
    }
    if (map == null) {
      map = new HashMap();
    }
    return map;
  }
  
  @Override
  public final float getFloat(String... path)
  {
    // Unlike the other getters this takes no default; 0.1 is the fallback handed to MapReader.
    return MapReader.getFloat(this.config, 0.1f, path);
  }
  
  @Override
  public final String getString(String defValue, String... path)
  {
    return MapReader.getStringOrDefault(this.config, defValue, path);
  }
  
  @Override
  public final synchronized void addListener(ConfigListener listener)
  {
    // Duplicates are ignored, so a listener added twice is still notified once per change.
    if (!this.listeners.contains(listener)) {
      this.listeners.add(listener);
    }
  }
  
  @Override
  public final synchronized void removeListener(ConfigListener listener)
  {
    if (this.listeners.contains(listener)) {
      this.listeners.remove(listener);
    }
  }
  
  @Override
  public final void setValue(String path, Object value)
  {
    this.extras.put(path, value);
    // Only the CONFIG_PLACEMENTS path triggers provider work, and its value must then be a
    // String[] or the cast throws on the caller's thread.
    if (TextUtils.equals(path, "CONFIG_PLACEMENTS"))
    {
      final String[] placementNames = (String[])value;
      BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          JSONObject json = null;
          try
          {
            // This runnable is posted after the constructor's runnable on the same handler, so
            // placement has already been set.
            json = ConfigManager3.this.placement;
            Context context = ConfigManager3.this.appContext;
            // The main process is detected by the current process name being equal to the package
            // name.
            boolean isMainProcess = context.getPackageName().equals(KeyUtils.getProcessName(context));
            // Placements are flagged as child-process capable when not running in the main process
            for (int i = 0; i < placementNames.length; i++) {
              // Names absent from the placement object are skipped rather than added.
              if (json.has(placementNames[i])) {
                ((JSONObject)json.get(placementNames[i])).put("support_child_process", !isMainProcess);
              }
            }
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
          // json is assigned before anything can throw, so after a JSONException the partly
          // updated object is still sent to the provider.
          if (json != null)
          {
            Context context = ConfigManager3.this.appContext;
            Bundle args = ConfigPrefs.createConfigArgs(ConfigManager3.this.configName);
            args.putString("EXTRA_PLACEMENT", json.toString());
            ProviderCaller.callWithRetry(context, AcbAdConfigProvider.getContentUri(context), "METHOD_UPDATE_PLACEMENT", args);
          }
        }
      });
    }
  }
}
