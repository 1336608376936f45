package com.priledor.style.picscollage;

/**
 * 统计该广告的数据
 */
public final class AdStatistics
{
    public int loads;
    public int shows;
    public int failures;
    public int clicks;
    public int errors;
    public int closes;
    public int impressions;

    /**
     * Only impressions is set here. The other counters start at 0.
     */
    public AdStatistics(int impressions)
    {
        this.impressions = impressions;
    }

}
