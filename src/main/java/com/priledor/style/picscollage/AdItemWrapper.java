package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

/**
 * A native ad as an express ad view shows it: a ClickableAd around the NativeAdBase2 that builds
 * its view (a default layout, or the app's custom layout bound through a ViewHolder) and forwards
 * the native ad's clicks to the view's click listener.
 */
public final class AdItemWrapper extends ClickableAd {
    NativeAdBase2 nativeAd;
    final AdConfig2 placementConfig;
    View adView;
    boolean released;

    BubbleView bubbleView;
    Handler handler;
    Runnable bubbleTask;

    Bitmap.Config bitmapConfig;
    int iconWidth;
    int iconHeight;
    int imageWidth;
    int imageHeight;

    /** The views of a layout that show the ad's parts; any of them may be null. */
    public static final class ViewHolder {
        public AcbNativeAdIconView icon;
        public AcbNativeAdPrimaryView image;
        public View action;
        public ViewGroup choice;
        public TextView title;
        public TextView description;
    }

    /**
     * Pulses the action view to draw the eye; the listener hears when one pulse has ended.
     */
    static final class BubbleView {
        interface AnimationStateListener {
            void onAnimationEnd();
        }

        private final View target;
        private boolean needBubble = true;
        private AnimationStateListener listener;

        BubbleView(View target) {
            this.target = target;
        }

        void setNeedBubble(boolean needBubble) {
            this.needBubble = needBubble;
        }

        void setAnimationStateListener(AnimationStateListener listener) {
            this.listener = listener;
        }

        void startAnimation() {
            if (!needBubble) {
                return;
            }
            target.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    target.animate().scaleX(1f).scaleY(1f).setDuration(300).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAnimationEnd();
                            }
                        }
                    });
                }
            });
        }
    }

    public AdItemWrapper(NativeAdBase2 nativeAd, AdConfig2 config) {
        super(nativeAd.getConfig());
        this.nativeAd = nativeAd;
        this.placementConfig = config;
        this.cpm = nativeAd.cpm;
        nativeAd.listener = new NativeAdBase2.OnAdEventListener() {
            @Override
            public void onAd(AdObject ad) {
                handleClick();
            }
        };
    }

    @Override
    public View createView(Context context) {
        return createAdView(context, null);
    }

    /**
     * The default layout: icon, title and body in a row, the main image below, then the action
     * button and the ad choices corner.
     */
    final View createAdView(Context context, String customUiAssetsPath) {
        if (adView != null) {
            return adView;
        }
        if (nativeAd == null) {
            return null;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ViewHolder holder = new ViewHolder();

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        holder.icon = new AcbNativeAdIconView(context);
        header.addView(holder.icon, new LinearLayout.LayoutParams(iconWidth > 0 ? iconWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                iconHeight > 0 ? iconHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        holder.title = new TextView(context);
        holder.description = new TextView(context);
        texts.addView(holder.title);
        texts.addView(holder.description);
        header.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        holder.choice = new FrameLayout(context);
        header.addView(holder.choice);
        layout.addView(header);

        holder.image = new AcbNativeAdPrimaryView(context);
        layout.addView(holder.image, new LinearLayout.LayoutParams(imageWidth > 0 ? imageWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                imageHeight > 0 ? imageHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
        Button action = new Button(context);
        action.setGravity(Gravity.CENTER);
        holder.action = action;
        layout.addView(action);

        AdContainerView container = new AdContainerView(context);
        bindAdView(container, layout, holder, nativeAd);
        adView = container;
        return adView;
    }

    /**
     * Binds the ad into layoutView through the holder's views and puts the result in container.
     */
    final void bindAdView(AdContainerView container, View layoutView, ViewHolder holder, NativeAdBase2 ad) {
        NativeAdContainer adContainer = new NativeAdContainer(container.getContext());
        adContainer.setContentView(layoutView);
        if (holder.title != null) {
            adContainer.setAdTitleView(holder.title);
        }
        if (holder.description != null) {
            adContainer.setAdSubTitleView(holder.description);
        }
        if (holder.action != null) {
            adContainer.setAdActionView(holder.action);
            bubbleView = new BubbleView(holder.action);
        }
        if (holder.choice != null) {
            adContainer.setAdChoiceView(holder.choice);
        }
        if (holder.icon != null) {
            if (bitmapConfig != null) {
                holder.icon.setBitmapConfig(bitmapConfig);
            }
            adContainer.setAdIconView(holder.icon);
        }
        if (holder.image != null) {
            if (bitmapConfig != null) {
                holder.image.setBitmapConfig(bitmapConfig);
            }
            adContainer.setAdPrimaryView(holder.image);
        }
        adContainer.fillAd(ad);
        container.addView(adContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.nativeAd = ad;
    }

    @Override
    public boolean isExpired() {
        return nativeAd == null || nativeAd.isExpired();
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        released = true;
        if (handler != null && bubbleTask != null) {
            handler.removeCallbacks(bubbleTask);
        }
        if (nativeAd != null) {
            nativeAd.release();
        }
        super.release();
    }
}
