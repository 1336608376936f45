/*
 * Runs when the dialog shrink animation ends and turns the cleaning dialog into its result state.
 * It swaps the app description for a cleaned message with the freed size highlighted. After a
 * delay it fills the placement card with either a loaded native ad or module content. The card is
 * first laid out in a measure group so its height can be read, then moved into the card group. A
 * second animator then grows the dialog by that height, with ResidualJunkView$10 driving frames
 * and ResidualJunkView$2 finishing the dialog.
 */
package com.bridazo.test.module.junkclean.residualjunk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.ContentMarker;
import com.priledor.style.picscollage.EventLogger;
import com.priledor.style.picscollage.ItemProvider;
import com.priledor.style.picscollage.JunkCleanCardView;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.ModuleConfigHolder;
import com.priledor.style.picscollage.NativeAdBase2;
import com.priledor.style.picscollage.NativeAdContainer;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.ThemeColors;
import com.bridazo.test.view.FlashButton;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

final class ResidualJunkView$8 extends AnimatorListenerAdapter {
    final ResidualJunkView residualView;
    /**
     * Formatted total size from setAppJunkCache; it is inserted into the cleaned message and
     * highlighted there.
     */
    final String sizeText;

    ResidualJunkView$8(ResidualJunkView view, String sizeStr) {
        residualView = view;
        sizeText = sizeStr;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // The old description is hidden 100 ms later, so it briefly overlaps the cleaned group
        // that starts fading in.
        residualView.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                residualView.appDescriptionGroup.setVisibility(View.GONE);
            }
        }, 100);
        residualView.cleanedDescriptionGroup.setVisibility(View.VISIBLE);
        residualView.cleanedDescriptionGroup.setAlpha(0f);
        // The group starts 120 px to the right and moves back by -120 over 240 ms after a 120 ms
        // delay. It ends at translation 0 while alpha goes from 0 to 1.
        residualView.cleanedDescriptionGroup.setTranslationX(120);
        residualView.cleanedDescriptionGroup.animate()
                .alpha(1f)
                .translationXBy(-120)
                .setDuration(240)
                .setStartDelay(120);

        TextView cleanedSizeView = (TextView) residualView.findViewById(R.id.dialog_sysevents_residualjunk_cleaned_size_view);
        String cleanedString = residualView.getContext().getString(R.string.residual_junk_cleaned_size, sizeText);
        int highlightColor = ThemeColors.getHighlightColor();
        SpannableString content = new SpannableString(cleanedString);
        // Only the first occurrence of the size string in the formatted message gets the highlight
        // color.
        content.setSpan(new ForegroundColorSpan(highlightColor), cleanedString.indexOf(sizeText),
                cleanedString.indexOf(sizeText) + sizeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cleanedSizeView.setText(content);
        // Card work waits 600 ms. If no placement view was set through setPlaceHandleView, the
        // dialog stays in the cleaned-message state and is never expanded.
        residualView.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (residualView.placementView == null) {
                    return;
                }

                residualView.placementView.setCallBack(new ContentMarker() {
                });

                residualView.dividerView.setVisibility(View.VISIBLE);
                residualView.cardViewGroup.setVisibility(View.VISIBLE);
                residualView.cardViewGroup.removeAllViews();

                final ViewGroup measureGroup = (ViewGroup) residualView.findViewById(R.id.dialog_sysevents_card_measure_group);
                // A view can have only one parent and addView throws if it already has one. So the
                // card is detached from any current parent before it joins the measure group.
                ViewParent parent = residualView.placementView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(residualView.placementView);
                }
                measureGroup.addView(residualView.placementView);

                // Fill the placement card with an ad if one is loaded, otherwise with module content
                final JunkCleanCardView jcv = residualView.placementView;
                // selectable marks the card as already filled, so a later pass over the same card
                // skips binding.
                if (!jcv.selectable) {
                    jcv.selectable = true;
                    // expandable selects the ad path. An ad is bound only when the card is not
                    // selected (dismiss sets selected) and the presenter exists, is not released
                    // and is valid.
                    if (jcv.expandable) {
                        final NativeAdBase2 ad = jcv.presenter;
                        if (!jcv.selected && ad != null && !ad.released && !ad.isInvalid()) {
                            NativeAdContainer container = new NativeAdContainer(AppContext.getInstance());
                            View v = LayoutInflater.from(AppContext.getInstance())
                                    .inflate(R.layout.layout_placement_ad_top_primary, null);
                            container.setContentView(v);

                            AcbNativeAdIconView adIconView = (AcbNativeAdIconView) v.findViewById(R.id.promote_ad_icon);
                            // RGB_565 stores 2 bytes per pixel instead of 4 for the icon and
                            // primary images.
                            adIconView.setBitmapConfig(Bitmap.Config.RGB_565);
                            container.setAdIconView(adIconView);

                            AcbNativeAdPrimaryView adPrimaryView = (AcbNativeAdPrimaryView) v.findViewById(R.id.promote_ad_primary_view);
                            adPrimaryView.setBitmapConfig(Bitmap.Config.RGB_565);
                            adPrimaryView.setImageViewScaleType(ImageView.ScaleType.FIT_XY);
                            container.setAdPrimaryView(adPrimaryView);

                            container.setAdChoiceView((ViewGroup) v.findViewById(R.id.ad_choice));

                            container.setAdTitleView((TextView) v.findViewById(R.id.promote_ad_title));
                            container.setAdBodyView((TextView) v.findViewById(R.id.promote_ad_body));
                            // The button is kept on the card so that dismiss can stop its
                            // flashing.
                            jcv.flashButton = (FlashButton) v.findViewById(R.id.promote_ad_button);
                            jcv.flashButton.setRepeatCount(10);
                            container.setAdActionView(jcv.flashButton);

                            // Existing children are cleared so the card holds only the ad
                            // container.
                            jcv.removeAllViews();
                            jcv.addView(container);

                            container.fillAd(ad);
                            Logger.debug("RESIDUAL_JUNK_PLACE", "bindView, using ad view");
                            EventLogger.logEvent("Ad_Viewed", "From", "UninstallAlert");
                        }
                    } else if (!jcv.selected) {
                        final ModuleConfigHolder configHolder = ModuleConfigHolder.getInstance();
                        Logger.info("RR_PLACEMENT", "ResidualJunkPlacement createValidContent()");
                        final ItemProvider itemProvider = configHolder.moduleConfigs.getItemProvider();
                        if (itemProvider == null) {
                            Logger.info("RR_PLACEMENT", "ResidualJunkPlacement createValidContent() The factory is null, Return!");
                        } else {
                            Logger.info("RR_PLACEMENT", "ResidualJunkPlacement createValidContent() moduleName = " + itemProvider.getModuleName());
                        }
                        // With no provider, the item view is null and the card keeps its current
                        // children.
                        jcv.itemView = itemProvider == null ? null : itemProvider.getItemView();
                        if (jcv.itemView != null) {
                            jcv.removeAllViews();
                            final View view = jcv.itemView.getView();
                            if (view != null) {
                                jcv.addView(view);
                                Logger.debug("RESIDUAL_JUNK_PLACE", "bindView, using content view");
                            }
                        }
                    }
                }

                // post runs after the pending layout pass, so the measure group reports the card's
                // laid-out height rather than zero.
                measureGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        int measuredHeight = measureGroup.getHeight();
                        // Emptying the measure group releases the card so it can be re-parented
                        // into cardViewGroup.
                        measureGroup.removeAllViews();

                        ViewParent parent = residualView.placementView.getParent();
                        if (parent != null && parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(residualView.placementView);
                        }

                        residualView.cardViewGroup.addView(residualView.placementView);

                        int dividerViewHeight = residualView.getResources()
                                .getDimensionPixelSize(R.dimen.sysevents_residual_junk_divider_view_height);
                        residualView.cardViewGroup.setAlpha(0);
                        // The height grows from the current value by the divider height plus the
                        // measured card height. For example, a 400 px dialog, a 2 px divider and a
                        // 300 px card animate from 400 to 702 px.
                        residualView.collapseAnimator = ValueAnimator.ofInt(residualView.dialogView.getHeight(),
                                residualView.dialogView.getHeight() + dividerViewHeight + measuredHeight);
                        residualView.collapseAnimator.addUpdateListener(new ResidualJunkView$10(residualView));
                        residualView.collapseAnimator.addListener(new ResidualJunkView$2(residualView));
                        residualView.collapseAnimator.setDuration(280);
                        // The animator is stored on the view so dismiss can cancel it. It starts
                        // 700 ms after the card is measured and runs for 280 ms.
                        residualView.collapseAnimator.setStartDelay(700);
                        residualView.collapseAnimator.start();
                        EventLogger.logEvent("SystemEvent_ResidualCleanDone_Viewed");
                    }
                });
            }
        }, 600);
    }
}
