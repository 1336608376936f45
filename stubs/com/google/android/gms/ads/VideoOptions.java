// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here. A request has no ad server to reach: it fails with ERROR_CODE_NETWORK_ERROR on the main
// thread, or fills with a test ad when the system property "standin.ads.fill" is "true".
package com.google.android.gms.ads;

public final class VideoOptions {
    private final boolean startMuted;

    VideoOptions(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public boolean getStartMuted() {
        return startMuted;
    }

    public static final class Builder {
        private boolean startMuted = true;

        public Builder setStartMuted(boolean muted) {
            startMuted = muted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(startMuted);
        }
    }
}
