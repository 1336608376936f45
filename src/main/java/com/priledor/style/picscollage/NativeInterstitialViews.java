/*
 * Builds the on-screen view tree for a native interstitial. createEffectView inflates a layout and
 * content pair chosen by EffectType. createLayoutView instead uses ids from NativeViewIds and a
 * content layout from AdStatistics. Both pass the content to bindAdView, which wraps it in a
 * NativeAdContainer, registers each ad slot, may start a call-to-action flash and fills the ad.
 * Each builder then attaches the container, makes the close button finish the activity and sets
 * title texts. The two enums turn configured names into resource ids.
 */
package com.priledor.style.picscollage;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.ads.interstitialad.NativeInterstitial.UI.FlashButton;
import net.vallara.ads.interstitialad.NativeInterstitial.UI.FlashButtonForEffect7;
import net.vallara.ads.interstitialad.NativeInterstitial.UI.FlashButtonForEffect7$1;
import net.vallara.ads.interstitialad.NativeInterstitial.UI.FlashButtonForEffect7$2;

public final class NativeInterstitialViews {
    //投放界面展示
    public static View createEffectView(final Activity activity, ViewGroup grandparent,
                                        final EffectType effect, CloseButtonType closeButtonType,
                                        final NativeInterstitialAd interstitialAd) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Both inflations pass a root but do not attach, so the views get layout params for their
        // future parent while staying detached until addView below.
        ViewGroup parent = (ViewGroup) layoutInflater.inflate(effect.layoutRes, grandparent, false);
        ViewGroup child = (ViewGroup) layoutInflater.inflate(effect.contentRes, parent, false);
        // AdStatistics serves here only as a holder of view ids: clicks carries the title id,
        // failures the subtitle, loads the action, shows the choice view, closes the icon and
        // errors the primary view. bindAdView reads the fields with this same meaning.
        AdStatistics adStatistics = new AdStatistics(effect.layoutRes);
        adStatistics.clicks = LibResources.id.title;
        adStatistics.failures = LibResources.id.subtitle;
        adStatistics.loads = LibResources.id.action;
        adStatistics.shows = LibResources.id.choice;
        adStatistics.closes = LibResources.id.icon;
        adStatistics.errors = LibResources.id.primary_view;
        NativeAdContainer container = bindAdView(activity, child, adStatistics, interstitialAd);
        // The container goes in as the parent's last child, which is why the close button must be
        // brought to the front afterwards.
        parent.addView(container);
        final AppCompatImageView closeButton = (AppCompatImageView) parent.findViewById(LibResources.id.close_btn);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            // In debuggable builds a static titleOverride replaces the ad title that bindAdView
            // just bound.
            if (AdLog.isDebuggable() && !TextUtils.isEmpty(titleOverride)) {
                final TextView title = (TextView) container.findViewById(LibResources.id.title);
                title.setText(titleOverride);
            }
            parent.bringChildToFront(closeButton);
        }
        // TYPE_0 carries no drawable, so the button becomes INVISIBLE and keeps its layout space;
        // every other type swaps in its own image.
        if (closeButtonType.closeButtonRes == 0) {
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            closeButton.setImageResource(closeButtonType.closeButtonRes);
        }
        PercentRelativeLayout.LayoutParams adsLayoutParam;
        // Each effect moves the container down by a top margin and gives it the remaining height,
        // so EFFECT_5 uses 0.211 + 0.789 = 1.0. The casts expect the parent to hand out
        // PercentRelativeLayout params.
        switch (effect) {
            case EFFECT_4: {
                final TextView customTitle = (TextView) parent.findViewById(LibResources.id.custom_title);
                final TextView customSubtitle = (TextView) parent.findViewById(LibResources.id.custom_subtitle);
                // EFFECT_4 shows both texts from onEventStart and onEventEnd, while EFFECT_5 and
                // EFFECT_6 show only the title.
                customTitle.setText(interstitialAd.title);
                customSubtitle.setText(interstitialAd.subtitle);
                adsLayoutParam = (PercentRelativeLayout.LayoutParams) container.getLayoutParams();
                adsLayoutParam.getPercentLayoutInfo().topMarginPercent = 0.2f;
                adsLayoutParam.getPercentLayoutInfo().heightPercent = 0.8f;
                container.setLayoutParams(adsLayoutParam);
            }
            break;
            case EFFECT_5: {
                final TextView customTitle = (TextView) parent.findViewById(LibResources.id.custom_title);
                customTitle.setText(interstitialAd.title);
                adsLayoutParam = (PercentRelativeLayout.LayoutParams) container.getLayoutParams();
                adsLayoutParam.getPercentLayoutInfo().topMarginPercent = 0.211f;
                adsLayoutParam.getPercentLayoutInfo().heightPercent = 0.789f;
                container.setLayoutParams(adsLayoutParam);
            }
            break;
            case EFFECT_6: {
                final TextView customTitle = (TextView) parent.findViewById(LibResources.id.custom_title);
                customTitle.setText(interstitialAd.title);
                adsLayoutParam = (PercentRelativeLayout.LayoutParams) container.getLayoutParams();
                adsLayoutParam.getPercentLayoutInfo().topMarginPercent = 0.28f;
                adsLayoutParam.getPercentLayoutInfo().heightPercent = 0.72f;
                container.setLayoutParams(adsLayoutParam);
            }
            break;
            case EFFECT_7: {
                adsLayoutParam = (PercentRelativeLayout.LayoutParams) container.getLayoutParams();
                adsLayoutParam.getPercentLayoutInfo().topMarginPercent = 0.11f;
                adsLayoutParam.getPercentLayoutInfo().heightPercent = 0.89f;
                container.setLayoutParams(adsLayoutParam);
            }
            break;
            case EFFECT_LAND: {
                // EFFECT_LAND drops the percent params, and the container fills the parent.
                container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // nextInt(1000) gives 0 to 999, so the text reads anywhere from "4000 Reviews" to
                // "4999 Reviews".
                int reviewCount = new Random().nextInt(1000) + 4000;
                View reviews = parent.findViewById(LibResources.id.reviews);
                if (reviews != null && reviews instanceof TextView) {
                    ((TextView) reviews).setText(reviewCount + " Reviews");
                }
                // closes holds the icon id, so this finds the ad icon. It is hidden in debuggable
                // builds when hideIcon is set, or when the ad's icon text is empty.
                View adIconView = container.findViewById(adStatistics.closes);
                if (AdLog.isDebuggable() && hideIcon) {
                    adIconView.setVisibility(View.GONE);
                } else if (TextUtils.isEmpty(interstitialAd.ad.getIconText()) && adIconView != null) {
                    adIconView.setVisibility(View.GONE);
                }
            }
            break;
        }

        return parent;
    }

    /**
     * Debug hooks: titleOverride and hideIcon take effect only when AdLog reports a debuggable
     * build.
     */
    public static String titleOverride;
    private static boolean hideIcon;

    /**
     * Unlike createEffectView, this method takes the content layout from statistics.impressions
     * and places it inside the view with id ids.container rather than the root. The other
     * AdStatistics fields are read as view ids, as in createEffectView.
     */
    public static View createLayoutView(final Activity activity, ViewGroup grandparent,
                                        NativeViewIds ids, AdStatistics statistics,
                                        NativeInterstitialAd interstitial) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        ViewGroup parent = (ViewGroup) layoutInflater.inflate(ids.layout, grandparent, false);
        ViewGroup child = (ViewGroup) parent.findViewById(ids.container);
        ViewGroup content = (ViewGroup) layoutInflater.inflate(statistics.impressions, child, false);
        NativeAdContainer container = bindAdView(activity, content, statistics, interstitial);
        child.addView(container);
        View closeButton = parent.findViewById(ids.closeButton);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        parent.bringChildToFront(closeButton);
        // The texts are set only when the ids resolve to TextViews, and a null title or subtitle
        // shows as empty text.
        View title = parent.findViewById(ids.title);
        if (title != null && title instanceof TextView) {
            ((TextView) title).setText(interstitial.title);
        }
        View subtitle = parent.findViewById(ids.subtitle);
        if (subtitle != null && subtitle instanceof TextView) {
            ((TextView) subtitle).setText(interstitial.subtitle);
        }

        return parent;
    }


    /**
     * Registers each content view in its slot on a new NativeAdContainer, skipping ids that are
     * missing or of the wrong view type. The ad is filled only after every slot is set.
     */
    private static NativeAdContainer bindAdView(Activity context, View content, AdStatistics statistics,
                                                final NativeInterstitialAd interstitialAd) {
        NativeAdContainer container = new NativeAdContainer(context);
        container.setContentView(content);
        View title = content.findViewById(statistics.clicks);
        if (title != null && title instanceof TextView) {
            container.setAdTitleView((TextView) title);
        }
        View subtitle = content.findViewById(statistics.failures);
        if (subtitle != null && subtitle instanceof TextView) {
            container.setAdSubTitleView((TextView) subtitle);
        }
        NativeAdBase2 ad = interstitialAd.ad;
        // A subtitle that is null, empty or only whitespace, such as "  ", moves the subtitle
        // TextView into the body slot and clears the subtitle slot. The same view then serves as
        // the body.
        if (TextUtils.isEmpty(ad.getSubtitle()) || TextUtils.isEmpty(ad.getSubtitle().trim())) {
            container.setAdBodyView((TextView) subtitle);
            container.setAdSubTitleView(null);
        }
        View callToAction = content.findViewById(statistics.loads);
        if (callToAction != null) {
            container.setAdActionView(callToAction);
        }
        View choiceHover = content.findViewById(statistics.shows);
        if (choiceHover != null && choiceHover instanceof ViewGroup) {
            container.setAdChoiceView((ViewGroup) choiceHover);
        }
        View adIconView = content.findViewById(statistics.closes);
        if (adIconView != null && adIconView instanceof AcbNativeAdIconView) {
            container.setAdIconView((AcbNativeAdIconView) adIconView);
        }
        View adPrimaryView = content.findViewById(statistics.errors);
        if (adPrimaryView != null && adPrimaryView instanceof AcbNativeAdPrimaryView) {
            container.setAdPrimaryView((AcbNativeAdPrimaryView) adPrimaryView);
        }
        // The primary image is fitted inside its view for the vendor whose setting name matches
        // the literal below, ignoring case. Every other vendor gets a center crop.
        if (adPrimaryView != null && adPrimaryView instanceof AcbNativeAdPrimaryView) {
            String vendorName = ad.getConfig().setting.name;
            if (vendorName.equalsIgnoreCase("facebooknative")) {
                ((AcbNativeAdPrimaryView) adPrimaryView).setImageViewScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                ((AcbNativeAdPrimaryView) adPrimaryView).setImageViewScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        final boolean flashEnabled = interstitialAd.getConfig().flashEnabled;
        if (flashEnabled) {
            if (callToAction instanceof FlashButton) {
                final FlashButton flashButton = (FlashButton) callToAction;
                ViewTreeObserver viewTreeObserver = container.getViewTreeObserver();
                // The listener removes itself, so this runs on the first layout pass of the
                // container only. The first post waits 1000 ms.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        flashButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // flashCount goes into b_10 and flashInterval into c before the first
                        // post.
                        int flashCount = interstitialAd.getConfig().flashCount;
                        long flashInterval = interstitialAd.getConfig().flashInterval;
                        flashButton.b_10 = flashCount;
                        flashButton.c = flashInterval;
                        flashButton.d.postDelayed(flashButton.e, 1000L);
                    }
                });

            } else if (callToAction instanceof FlashButtonForEffect7) {
                final FlashButtonForEffect7 flashButton = (FlashButtonForEffect7) callToAction;
                ViewTreeObserver viewTreeObserver = container.getViewTreeObserver();
                // This listener is never removed, so it runs on every layout pass; only the b_10
                // flag keeps the animation from starting again.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Start the flash animation only once
                        if (!flashButton.b_10) {
                            flashButton.b_10 = true;
                            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                            animator.addUpdateListener(new FlashButtonForEffect7$1(flashButton));
                            animator.addListener(new FlashButtonForEffect7$2(flashButton));
                            // Each run sweeps from 0 to 1 linearly over 1450 ms, and RESTART
                            // repeats it c more times. For example, c = 2 gives 3 runs, 4350 ms in
                            // all.
                            animator.setRepeatCount(flashButton.c);
                            animator.setRepeatMode(ValueAnimator.RESTART);
                            animator.setDuration(1450L).setInterpolator(new LinearInterpolator());
                            animator.start();
                        }
                    }
                });
            }
        }
        // fillAd comes after every slot setter and this flag, so the ad is bound into the slots
        // registered above.
        container.cornerEnabled = false;
        container.fillAd(ad);
        return container;
    }

    /**
     * Pairs an effect's outer layout with its content layout; createEffectView inflates the
     * content inside the outer layout.
     */
    public enum EffectType {
        EFFECT_4(LibResources.layout.acb_native_interstitial_effect_4, LibResources.layout.acb_native_interstitial_effect_4_content),
        EFFECT_5(LibResources.layout.acb_native_interstitial_effect_5, LibResources.layout.acb_native_interstitial_effect_5_content),
        EFFECT_6(LibResources.layout.acb_native_interstitial_effect_6, LibResources.layout.acb_native_interstitial_effect_6_content),
        EFFECT_7(LibResources.layout.acb_native_interstitial_effect_7, LibResources.layout.acb_native_interstitial_effect_7_content),
        EFFECT_LAND(LibResources.layout.acb_native_interstitial_effect_land, LibResources.layout.acb_native_interstitial_effect_land_content);

        private static final HashMap<String, EffectType> byName = new HashMap<String, EffectType>();

        static {
            for (EffectType effect : EffectType.values()) {
                byName.put(effect.toString().toLowerCase(Locale.ENGLISH), effect);
            }
        }

        /**
         * Lookup ignores case and falls back to EFFECT_4 for any unknown name; name must not be
         * null.
         */
        public static EffectType fromName(final String name) {
            EffectType r = byName.get(name.toLowerCase(Locale.ENGLISH));
            return (r == null) ? EFFECT_4 : r;
        }

        int layoutRes;
        int contentRes;

        EffectType(int layoutRes, int contentRes) {
            this.layoutRes = layoutRes;
            this.contentRes = contentRes;
        }
    }

    /**
     * Close-button drawables. TYPE_0 carries 0, which createEffectView treats as no image and
     * answers by hiding the button.
     */
    public enum CloseButtonType {
        TYPE_0(0),
        TYPE_1(LibResources.drawable.acb_native_interstitial_closebutton_translucent),
        TYPE_2(LibResources.drawable.acb_native_interstitial_closebutton),
        TYPE_3(LibResources.drawable.acb_native_interstitial_closebutton_gray),;

        private static final HashMap<String, CloseButtonType> byName = new HashMap<String, CloseButtonType>();

        private int closeButtonRes = 0;

        CloseButtonType(int closeButtonRes) {
            this.closeButtonRes = closeButtonRes;
        }

        /**
         * A known name always wins. For an unknown name the vendor decides, ignoring case: the
         * vendor literal below gets TYPE_1, and any other gets TYPE_0 and so a hidden button.
         * Neither argument may be null.
         */
        public static CloseButtonType fromName(final String name, final String vendor) {
            CloseButtonType r = byName.get(name.toLowerCase(Locale.ENGLISH));
            if (r == null) {
                if (vendor.equalsIgnoreCase("FacebookNative")) {
                    r = TYPE_1;
                } else {
                    r = TYPE_0;
                }
            }
            return r;
        }

        static {
            // The map is filled during class initialization, so it is complete before fromName can
            // run, even though this block appears after fromName.
            for (CloseButtonType type : CloseButtonType.values()) {
                byName.put(type.toString().toLowerCase(Locale.ENGLISH), type);
            }
        }
    }


}
