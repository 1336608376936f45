package net.vallara.h5game;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.EnumMap;
import java.util.Map;

/**
 * Starts one H5 game: its page opens in the app's web view (AcbH5GameActivity). The ad settings
 * are kept for the game page; an empty placement name means no ad of that kind.
 */
public class AcbH5GamePlay {
    public enum AdType {
        INTERSTITIAL, REWARDED_VIDEO, BANNER_320_50
    }

    /** Hears when the game page opens and closes. */
    public interface PlayListener {
        default void onGameStarted(AcbH5GameInfo gameInfo) {
        }

        default void onGameExited(AcbH5GameInfo gameInfo, long playedMillis) {
        }
    }

    /** Hears the game's ads. */
    public interface AdListener {
        default void onAdShown(AdType type) {
        }
    }

    static PlayListener currentListener;
    static AcbH5GameInfo currentGame;

    private final Context context;
    private final AcbH5GameInfo gameInfo;
    final Map<AdType, String> placements = new EnumMap<>(AdType.class);
    boolean vendorInterstitialEnabled;
    boolean vendorRewardedEnabled;
    boolean vendorBannerEnabled;
    boolean localPlayEnabled;
    boolean localPlayAutoDownload;
    boolean interstitialOnStart;
    AdListener adListener;

    public AcbH5GamePlay(Context context, AcbH5GameInfo gameInfo) {
        this.context = context;
        this.gameInfo = gameInfo;
    }

    /** H5 games need a WebView that runs current pages. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public AcbH5GamePlay setPlacement(AdType type, String placementName) {
        placements.put(type, placementName);
        return this;
    }

    public AcbH5GamePlay setVendorAdEnabled(boolean interstitial, boolean rewarded) {
        vendorInterstitialEnabled = interstitial;
        vendorRewardedEnabled = rewarded;
        return this;
    }

    public AcbH5GamePlay setLocalPlayEnabled(boolean enabled) {
        localPlayEnabled = enabled;
        return this;
    }

    public AcbH5GamePlay setLocalPlayAutoDownload(boolean autoDownload) {
        localPlayAutoDownload = autoDownload;
        return this;
    }

    public AcbH5GamePlay setLoadInterstitialAdOnStartOriginalGame(boolean load) {
        interstitialOnStart = load;
        return this;
    }

    public AcbH5GamePlay setVendorAdBannerEnabled(boolean enabled) {
        vendorBannerEnabled = enabled;
        return this;
    }

    public AcbH5GamePlay setAdListener(AdListener listener) {
        adListener = listener;
        return this;
    }

    /** Opens the game page; throws when the game has no page to open. */
    public void startActivity(PlayListener listener) {
        String url = gameInfo.getURL();
        if (url == null || url.isEmpty()) {
            throw new IllegalStateException("Game " + gameInfo.getGameID() + " has no URL");
        }
        currentListener = listener;
        currentGame = gameInfo;
        Intent intent = new Intent(context, AcbH5GameActivity.class);
        intent.putExtra(AcbH5GameActivity.EXTRA_URL, url);
        intent.putExtra(AcbH5GameActivity.EXTRA_LANDSCAPE, gameInfo.isLandscape());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (listener != null) {
            listener.onGameStarted(gameInfo);
        }
    }
}
