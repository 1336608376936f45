/*
 * Decides once per install whether this device is in a sampled group. It stores a random number
 * from 1 to 100 in preferences and compares it with a remotely configured rate.
 */
package com.priledor.style.picscollage;

public final class DeviceSampling {
  
  private static
    int defaultSamplingRate  = 10;
  
  private static
    int deviceSample  = -1;
  
  /**
   * Example: with the rate at its fallback of 10, samples 1 through 10 are in and 11 is out.
   * Before initDeviceSampling runs the sample is still -1, so the result is false.
   */
  public static
    boolean isSampledIn() {
    return deviceSample > 0 &&
           deviceSample <= RemoteConfig2.getInt(defaultSamplingRate,
                                new String[]{"flurrySamplingRate"});
  }
  
  // Picks a persistent random value in [1, 100] for this device
  public static
    void initDeviceSampling() {
    deviceSample =
                    PreferenceManager2
                                    .getInstance()
                                    .getInt(
                                                    "PREF_KEY_FLURRY_DEVICE_SAMPLING",
                                                    -1);
    if (
            deviceSample <= 0) {
      deviceSample =
                      ((
                              int
                      ) (
                              Math
                                      .random() *
                              100.0)) +
                      1;
      PreferenceManager2
                      .getInstance()
                      .putInt(
                                      "PREF_KEY_FLURRY_DEVICE_SAMPLING",
                                      deviceSample);
    }
  }
}
