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

/**
 * Holds one named config map, reloaded from ConfigPrefs after init and on every provider change.
 * Listeners are then told on mainHandler.
 */
public final class ConfigManager3
  implements ConfigAccessor
{
  Context appContext;
  String configName;
  /**
   * Volatile because it is replaced on the background handler and read by the getters on any
   * thread. It stays null until the posted init task runs.
   */
  volatile Map<String, ?> config;
  ArrayList<ConfigListener> listeners;
  JSONObject placement;
  private ConfigObserver observer;
  private Map<String, Object> extras = new HashMap();
  
  public ConfigManager3(Context paramContext, String paramString1, int paramInt1, String paramString2, String paramString3, String paramString4, int paramInt2, int paramInt3, String paramString5, JSONObject paramJSONObject)
  {
    this.appContext = paramContext;
    this.configName = paramString1;
    this.listeners = new ArrayList();
    this.observer = new ConfigObserver(BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler);
    // Registered before init is posted, so a change the provider reports during init still
    // triggers a reload.
    paramContext.getContentResolver().registerContentObserver(AcbAdConfigProvider.getContentUri(paramContext), true, this.observer);
    BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new Runnable()
    {
      @Override
      public final void run()
      {
        // Runs on backgroundHandler, which handles posts in order. A setValue task posted after
        // construction therefore sees placement already set.
        ConfigManager3.this.placement = paramJSONObject == null ? new JSONObject() : paramJSONObject;
        Bundle localBundle = new Bundle();
        localBundle.putString("EXTRA_AD_PLACEMENT", ConfigManager3.this.placement.toString());
        localBundle.putString("EXTRA_CONFIG_FILE_NAME", paramString1);
        localBundle.putInt("EXTRA_GOLDENEYE_ID", paramInt2);
        localBundle.putInt("EXTRA_CAPACITY_ID", paramInt3);
        localBundle.putString("EXTRA_SDK_VERSION", paramString5);
        localBundle.putInt("EXTRA_AD_CONFIG", paramInt1);
        localBundle.putString("EXTRA_BASE_URL", paramString2);
        localBundle.putString("EXTRA_SIG_KEY", paramString3);
        localBundle.putString("EXTRA_SIG_VER", paramString4);
        ProviderCaller.callWithRetry(paramContext, AcbAdConfigProvider.getContentUri(paramContext), "METHOD_INIT", localBundle);
        // The map is read only after METHOD_INIT returns, so the first load follows init.
        ConfigManager3.this.config = ConfigPrefs.getConfigMap(paramContext, ConfigManager3.this.configName);
        ConfigManager3.this.notifyListeners();
      }
    });
  }
  
  /**
   * Holding the lock blocks addListener and removeListener on other threads until every callback
   * returns. The lock is reentrant, so a listener on this thread may still remove itself.
   */
  final void notifyListeners()
  {
    BackgroundHandlers.SingletonHolder.getInstance().mainHandler.post(new Runnable()
    {
      @Override
      public final void run()
      {
        synchronized (ConfigManager3.this)
        {
          // Iterate over a copy so listeners may unregister themselves while being notified
          Iterator localIterator = new ArrayList(ConfigManager3.this.listeners).iterator();
          while (localIterator.hasNext()) {
            ((ConfigListener)localIterator.next()).onChanged();
          }
        }
      }
    });
  }
  
  final class ConfigObserver
    extends ContentObserver
  {
    public ConfigObserver(Handler paramHandler)
    {
      super(paramHandler);
    }
    
    @Override
    public final void onChange(boolean paramBoolean)
    {
      // The selfChange flag is ignored, and the whole map is reloaded on every change.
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
        Context localContext = ConfigManager3.this.appContext;
        String str = ConfigManager3.this.configName;
        boolean bool = false;
        Bundle localBundle = ConfigPrefs.createConfigArgs(str);
        // Always false, so this never asks for a forced request.
        localBundle.putBoolean("EXTRA_FORCE_REQUEST", bool);
        ProviderCaller.callWithRetry(localContext, AcbAdConfigProvider.getContentUri(localContext), "METHOD_FETCH_REMOTE", localBundle);
      }
    });
  }
  
  @Override
  public final boolean getBoolean(boolean paramBoolean, String... paramVarArgs)
  {
    return MapReader.getBoolean(this.config, paramBoolean, paramVarArgs);
  }
  
  @Override
  public final int getInt(int paramInt, String... paramVarArgs)
  {
    return MapReader.getInt(this.config, paramInt, paramVarArgs);
  }
  
  /**
   * A missing map comes back as a new empty HashMap. In debuggable builds a lookup exception is
   * thrown as a RuntimeException instead.
   */
  @Override
  public final Map<String, ?> getMap(String... paramVarArgs)
  {
    Map localMap = null;
    try
    {
      Map localMap2 = MapReader.getMap(this.config, paramVarArgs);
      localMap = localMap2;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      if (AdLog.isDebuggable()) {
        throw new RuntimeException("config value not exist");
      }
    }
    if (localMap == null) {
      localMap = new HashMap();
    }
    return localMap;
  }
  
  @Override
  public final float getFloat(String... paramVarArgs)
  {
    // With no caller default, a missing value reads as 0.1.
    return MapReader.getFloat(this.config, (float)0.1, paramVarArgs);
  }
  
  @Override
  public final String getString(String paramString, String... paramVarArgs)
  {
    return MapReader.getStringOrDefault(this.config, paramString, paramVarArgs);
  }
  
  @Override
  public final synchronized void addListener(ConfigListener paramConfigListener)
  {
    // Duplicates are ignored, so a listener is notified at most once per change.
    if (!this.listeners.contains(paramConfigListener)) {
      this.listeners.add(paramConfigListener);
    }
  }
  
  @Override
  public final synchronized void removeListener(ConfigListener paramConfigListener)
  {
    if (this.listeners.contains(paramConfigListener)) {
      this.listeners.remove(paramConfigListener);
    }
  }
  
  @Override
  public final void setValue(String paramString, Object paramObject)
  {
    this.extras.put(paramString, paramObject);
    if (TextUtils.equals(paramString, "CONFIG_PLACEMENTS"))
    {
      // The value must be a String[], or the cast throws on the caller's thread before anything is
      // posted.
      final String[] arrayOfString = (String[])paramObject;
      BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          JSONObject localJSONObject = null;
          try
          {
            // The shared placement is edited in place. Names it lacks are skipped. After a
            // JSONException, whatever was updated is still sent.
            localJSONObject = ConfigManager3.this.placement;
            Context localContext = ConfigManager3.this.appContext;
            boolean bool = localContext.getPackageName().equals(KeyUtils.getProcessName(localContext));
            // Placements are flagged as child-process capable when not running in the main process
            for (int i = 0; i < arrayOfString.length; i++) {
              if (localJSONObject.has(arrayOfString[i])) {
                ((JSONObject)localJSONObject.get(arrayOfString[i])).put("support_child_process", !bool);
              }
            }
          }
          catch (JSONException localJSONException)
          {
            localJSONException.printStackTrace();
          }
          if (localJSONObject != null)
          {
            String str = localJSONObject.toString();
            Context localContext2 = ConfigManager3.this.appContext;
            Bundle localBundle = ConfigPrefs.createConfigArgs(ConfigManager3.this.configName);
            localBundle.putString("EXTRA_PLACEMENT", str);
            ProviderCaller.callWithRetry(localContext2, AcbAdConfigProvider.getContentUri(localContext2), "METHOD_UPDATE_PLACEMENT", localBundle);
          }
        }
      });
    }
  }
}
