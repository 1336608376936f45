/*
 * Holds one ad vendor's name and its local frequency and lifetime settings. Each getter looks up
 * the matching entry under adAdapter, then the lowercased name, in remote config, passing the
 * local field as the default. For most getters a negative remote result falls back to the local
 * field.
 */
package com.priledor.style.picscollage;

import java.io.Serializable;
import java.util.Locale;

/**
 * 广告设置类。
 */
public final class AdVendor implements Serializable
{
    /**
     * 广告名称
     */
    public String name;

    /**
     * 广告生存时间
     */
    int liveTime;

    /**
     * 频次上限
     */
    int frequencyCap;

    /**
     * 频次时间
     */
    int frequencyTime;
    /**
     * 最小展示时间 default 3
     */
    int minShowTime = 3;

    public final String toString()
    {
        // The parts are joined without separators, giving for example "name  Xlive Time
        // 3600frequencyCap  ...".
        String result = "name  " + this.name;
        result = result + "liveTime  " + this.getLiveTime();
        result = result + "frequencyCap  " + this.getFrequencyCap();
        result = result + "frequencyTime  " + this.getFrequencyTime();
        return result;
    }


    /**
     * 创建一个AdVendor。
     *
     * @param name 禁止输入null
     */
    public AdVendor(String name)
    {
        // Locale.ENGLISH keeps the case conversion the same on every device locale. Passing a null
        // name throws a NullPointerException.
        this.name = name.toUpperCase(Locale.ENGLISH);
    }

    /**
     * 广告的生存时间，优先读取远程配置 expireTime，无效时使用本地值。
     */
    public final int getLiveTime()
    {
        // For name "X", this reads adAdapter, x, expireTime. A result of -1 returns the local
        // liveTime.
        int value = RemoteConfig2.getInt(this.liveTime, new String[]{"adAdapter", this.name.toLowerCase(Locale.ENGLISH), "expireTime"});
        return value < 0 ? this.liveTime : value;
    }


    /**
     * 最小展示时间，优先读取远程配置 minShowTime，无效时使用本地值。
     */
    public final int getMinShowTime()
    {
        int value = RemoteConfig2.getInt(this.minShowTime, new String[]{"adAdapter", this.name.toLowerCase(Locale.ENGLISH), "minShowTime"});
        return value < 0 ? this.minShowTime : value;
    }

    /**
     * 频次上限，读取远程配置 frequencyCap。
     */
    public final int getFrequencyCap()
    {
        // Unlike the other getters, this one returns the remote value as is, even when it is
        // negative.
        return RemoteConfig2.getInt(this.frequencyCap, new String[]{"adAdapter", this.name.toLowerCase(Locale.ENGLISH), "frequencyCap"});
    }


    /**
     * 频次时间，优先读取远程配置 frequencyTime，无效时使用本地值。
     */
    public final int getFrequencyTime()
    {
        int value = RemoteConfig2.getInt(this.frequencyTime, new String[]{"adAdapter", this.name.toLowerCase(Locale.ENGLISH), "frequencyTime"});
        return value < 0 ? this.frequencyTime : value;
    }


}
