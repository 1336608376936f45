// Stand-in for the ad SDK's Inneractive interstitial screen: the Inneractive interstitial adapter
// is not part of this app (see InneractiveInterstitialAdapter), so this screen only closes. The ad
// to show is handed over in the static field a, as the SDK's screen takes it.
package net.vallara.ads.adadapter.InneractiveInterstitialAdapter;

import android.app.Activity;
import android.os.Bundle;

public class InneractiveInterstitialActivity extends Activity {
    public static Object a;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a = null;
        finish();
    }
}
