/*
 * Holds per-ad event counters and provides static helpers for analytics events. The helpers turn a
 * millisecond duration into a bucket label such as "4.0-6.0s", write an id array into event
 * parameters under fixed keys, persist a placement's ad count to preferences only when it changes,
 * and log one event several times from the main handler.
 */
package com.priledor.style.picscollage;

import java.util.Map;

/**
 * 统计该广告的数据
 */
public final class AdStatistics
{
    /**
     * All counters start at zero except impressions, which the constructor sets.
     */
    public int loads;
    public int shows;
    public int failures;
    public int clicks;
    public int errors;
    public int closes;
    public int impressions;

    public AdStatistics(int impressions)
    {
        this.impressions = impressions;
    }


  
  // Formats the bucket of the given step that contains value, or "<limit>s-" when value is out of range
  private static
    String formatRange(
                    double value,
                              double limit,
                              double step) {
    // Walks up from 0 in steps of step and returns the first bucket whose lower bound is at or
    // below value and whose upper bound is above it. With value 5.3, limit 30 and step 2, the
    // buckets starting at 0 and 2 fail, the bucket starting at 4 matches, and the result is
    // "4.0-6.0s".
    double lower = 0.0;
    StringBuilder range;
    String suffix;
    while (true) {
      // Once lower reaches limit, the result is the limit followed by "s-". A value of 31 with
      // limit 30 gives "30.0s-", and so does any negative value, because no bucket ever contains
      // it.
      if (!(lower < limit)) {
        range =
                        new StringBuilder();
        range
                        .append(limit);
        suffix =
                        "s-";
        break;
      }
      if (lower <=
          value) {
        double upper =
                        lower +
                        step;
        if (value <
            upper) {
          range =
                          new StringBuilder();
          
          range
                          .append(lower);
          range
                          .append("-");
          range
                          .append(upper);
          suffix =
                          "s";
          break;
        }
      }
      lower += step;
    }
    return range
                    .append(suffix)
                    .toString();
  }
  
  /**
   * Converts milliseconds to seconds and uses 2-second buckets up to 30 seconds. 4000 gives
   * "4.0-6.0s", since each lower bound is inclusive.
   */
  public static
    String getCoarseSecondRange(
                    long j) {
    return formatRange(j /
                       1000.0F,
                       30.0,
                       2.0);
  }
  
  /**
   * Uses half-second buckets up to 10 seconds, so 1200 gives "1.0-1.5s".
   */
  public static
    String getFineSecondRange(
                    long j) {
    return formatRange(j /
                       1000.0F,
                       10.0,
                       0.5);
  }
  
  /**
   * Uses 2-second buckets up to 60 seconds, so 45000 gives "44.0-46.0s" and 61000 gives "60.0s-".
   */
  public static
    String getMinuteRange(
                    long j) {
    return formatRange(j /
                       1000.0F,
                       60.0,
                       2.0);
  }
  
  public static
    void putIdParams(
                    Map<String, String> map,
                              String[] strArr) {
    // A null or empty array puts id0=defaultId. Otherwise index 0 goes to id0 and index 1 to id1,
    // and every index from 2 on writes key id2 with strArr[2].
    if (strArr !=
        null &&
        strArr.length >
        0) {
      for (
              int i =
              0;
              i <
              strArr.length;
              i++) {
        String str;
        String obj;
        if (
                i ==
                0) {
          str =
                          "id0";
          obj =
                          strArr[0];
        }
        else if (
                i ==
                1) {
          map.put("id1",
                  strArr[1]);
          continue;
        }
        else {
          str =
                          "id2";
          obj =
                          strArr[2];
        }
        map.put(str,
                obj);
      }
    }
    else {
      map.put("id0",
              "defaultId");
    }
  }
  public static
    void updateAdsCount(AdPlacementConfig adPlacementController, int count) {
    // The count is stored per placement under "AdsCount_" followed by the placement id. It is
    // written and logged only when it differs from the stored value, which defaults to 0.
    String format = "AdsCount_" + adPlacementController.placementId;
    int countBefore = PreferenceManager2.getInstance().getInt(format, 0);
    if (countBefore != count) {
      AdLog.logVerbose("AcbAdPlacementController_AdsCount", "Count changed: " + countBefore + " to " + count);
      PreferenceManager2.getInstance().putInt(format, count);
    }
  }
  public static void logEventRepeatedly(final String eventName, final Map<String, String> params, final int count) {
    // The logging runs later on the main handler. The listener is checked on each pass, so a count
    // of 3 logs the event up to three times, and a count of 0 or less logs nothing.
    BackgroundHandlers.SingletonHolder.getInstance().mainHandler.post(new Runnable() {
      @Override
      public final void run() {
        for (int index = 0; index < count; index++) {
          if (AdSdkManager.statusListener != null) {
            FirebaseEventLogger.logAdEvent(eventName, params);
          }
        }
      }
    });
  }
}
