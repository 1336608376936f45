package com.tormerio.feature.applock.lockscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.NativeAdBase2;
import com.priledor.style.picscollage.PresentationPanelAdapter;

/**
 * The panel of the lock screen: page 0 shows the locked app's icon and name (the adapter's header
 * card leaves that page empty, so the app info behind it shows through), the later pages show the
 * ad cards of the PresentationPanelAdapter. Page changes are passed on to the owner, which fades
 * its own title in while page 0 is left.
 */
public class PresentationPanelArea extends FrameLayout {

    public interface PageChangeListener {
        void onPageScrolled2(int position, float positionOffset);

        void onPageSelected2(int position);
    }

    public PresentationPanelAdapter adapter;
    private ViewPager adsPager;
    private LinearLayout appInfoArea;
    private ImageView appIconView;
    private TextView appNameView;

    public PresentationPanelArea(Context context) {
        super(context);
    }

    public PresentationPanelArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PresentationPanelArea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context, final PageChangeListener listener) {
        appInfoArea = new LinearLayout(context);
        appInfoArea.setOrientation(LinearLayout.VERTICAL);
        appInfoArea.setGravity(Gravity.CENTER);
        appIconView = new ImageView(context);
        int iconSize = (int) (64 * getResources().getDisplayMetrics().density);
        appInfoArea.addView(appIconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        appNameView = new TextView(context);
        appNameView.setGravity(Gravity.CENTER);
        appInfoArea.addView(appNameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(appInfoArea, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        adsPager = new ViewPager(context);
        adapter = new PresentationPanelAdapter(context);
        adsPager.setAdapter(adapter);
        adsPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The app info fades out as page 0 is swiped away, while the owner's title fades in.
                appInfoArea.setAlpha(position == 0 ? 1.0f - positionOffset : 0.0f);
                if (listener != null) {
                    listener.onPageScrolled2(position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                appInfoArea.setAlpha(position == 0 ? 1.0f : 0.0f);
                if (listener != null) {
                    listener.onPageSelected2(position);
                }
            }
        });
        addView(adsPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Once ads may show, a displayed express ad brings its page to the front.
     */
    public void setAdsReady() {
        adapter.listener = new PresentationPanelAdapter.PanelListener() {
            @Override
            public void onAdShown() {
                adsPager.setCurrentItem(adapter.getCount() - 1);
            }
        };
    }

    public void setAppInfo(Drawable icon, String appName) {
        appIconView.setImageDrawable(icon);
        appNameView.setText(appName);
    }

    public void setAppNameColor(int color) {
        appNameView.setTextColor(color);
    }

    public int getAdsPagerCurrentItem() {
        return adsPager.getCurrentItem();
    }

    /**
     * Shakes the app info of page 0 (after a wrong password).
     */
    public void playAnimation(Animation animation) {
        appInfoArea.startAnimation(animation);
    }

    public void showAd(NativeAdBase2 ad) {
        adapter.addNativeAd(ad);
        adsPager.setCurrentItem(1);
    }
}
