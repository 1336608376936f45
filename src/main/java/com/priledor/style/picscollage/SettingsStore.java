package com.priledor.style.picscollage;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.ContentObserver;

/**
 * Lazy singleton: InstanceHolder creates the default instance on first use, and every getInstance
 * call then re-binds its store.
 */
@TargetApi(9)
public final class SettingsStore {

    /**
     * The holder class is loaded only when first touched, and JVM class initialization makes
     * INSTANCE creation thread-safe.
     */
    static final class InstanceHolder {
        private static final SettingsStore INSTANCE = new SettingsStore();
    }

    public AppPrefs store;

    private SettingsStore() {
    }

    // 初始化配置文件
    public static SettingsStore getInstance() {
        return getInstance(AppContext.getContext());
    }

    public static SettingsStore getInstance(Context context) {
        // Runs on every call, so the store always follows the context passed by the latest caller.
        initInstance(context);
        return InstanceHolder.INSTANCE;
    }

    private static void initInstance(Context context) {
        // Locking on the singleton serializes concurrent re-binds of store.
        synchronized (InstanceHolder.INSTANCE) {
            InstanceHolder.INSTANCE.store = AppPrefs.getDefault(context);
        }
    }

    // 创建这个对象
    public static SettingsStore createWithName(Context context, String name) {
        SettingsStore store = new SettingsStore();
        store.store = AppPrefs.create(context, name);
        return store;
    }

    // 注册监听
    public static void registerObserver(ContentObserver observer, String name, String key) {
        // Always registers through the application context from AppContext, never a caller's
        // context.
        Context app = AppContext.getContext();
        AppPrefs.registerObserver(app, observer, name, key);
    }

    public final boolean getBoolean(String key) {
        return store.getBoolean(key);
    }

    public final boolean contains(String key) {
        return store.contains(key);
    }

    public final void remove(String key) {
        store.remove(key);
    }

    public final int getInt(String key, int defValue) {
        return store.getInt(key, defValue);
    }

    public final int getIntOrDefault(String key, int defValue) {
        return store.getIntOrDefault(key, defValue);
    }

    public final String getString(String key, String defValue) {
        return store.getString(key, defValue);
    }

    public final String getStringOrDefault(String key, String defValue) {
        return store.getStringOrDefault(key, defValue);
    }

    public final long getLong(String key, long defValue) {
        return store.getLong(key, defValue);
    }

    public final long getLongOrZero(String key) {
        // Same as getLongOrDefault with 0 as the fallback.
        return store.getLongOrDefault(key, 0L);
    }

    public final float getFloat(String key, float defValue) {
        return store.getFloat(key, defValue);
    }

    public final boolean getBoolean(String key, boolean defValue) {
        return store.getBoolean(key, defValue);
    }

    public final boolean getBooleanOrFalse(String key) {
        return store.getBooleanOrDefault(key, false);
    }

    // 存放String
    public final void putString(String key, String value) {
        store.putString(key, value);
    }

    public final void commitString(String key, String value) {
        store.commitString(key, value);
    }

    public final void putInt(String key, int value) {
        store.putInt(key, value);
    }

    public final void commitInt(String key, int value) {
        store.commitInt(key, value);
    }

    public final void putLong(String key, long value) {
        store.putLong(key, value);
    }

    public final void commitLong(String key, long value) {
        store.commitLong(key, value);
    }

    public final void putBoolean(String key, boolean value) {
        store.putBoolean(key, value);
    }

    public final void commitBoolean(String key, boolean value) {
        store.commitBoolean(key, value);
    }

    public final void putFloat(String key, float value) {
        store.putFloat(key, value);
    }


}
