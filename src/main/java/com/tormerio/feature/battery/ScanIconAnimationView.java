/*
 * Shows app icons six at a time in a horizontal strip and loops a scanning animation over them
 * until stopped. setData snapshots the list and resets paging. startScan takes the next six-app
 * page from getPage, sweeps the given scan icon across the screen and slides the six icons in with
 * staggered starts. When the sixth icon lands, a handler post 200ms later slides all six out; when
 * the sixth has left, startScan runs again for the next page. The shared stopped flag, set by
 * setEnd(true), ends this loop at either turn.
 */
package com.tormerio.feature.battery;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priledor.style.picscollage.AppItem;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.ScreenUtils3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ScanIconAnimationView extends LinearLayout {

    /**
     * All apps to play.
     */
    private List<AppItem> data;
    /**
     * Inflater for icon view.
     */
    private LayoutInflater inflater;
    /**
     * Margin for the first and last icon view.
     */
    private int iconMargin;
    /**
     * Current page index, like: (0, 1, 2, 3 ...)
     */
    private int pageIndex;

    /**
     * These starting pixel values are replaced in initViews with 66dp and 71dp. Slide-in starts
     * this far right of each icon's place, and slide-out ends this far left of it.
     */
    public int slideInDistance = 164;
    public int slideOutDistance = 178;
    /**
     * Supplied by startScan and kept here so the looping callbacks and setEnd reach the same view.
     */
    ImageView scanIcon;
    /**
     * Read by both animation-end listeners. Once it is true, the running animation finishes but no
     * next step is scheduled.
     */
    boolean stopped = false;
    /**
     * Bound to the thread that constructs the view. It posts only the delayed slide-out step, so
     * clearing it in setEnd cancels a pending one.
     */
    private Handler handler = new Handler();

    /**
     * Page subLists keyed by the page index as a string; entries are cleared when setData gets a new list.
     */
    private HashMap<String, List<AppItem>> pageCache = new HashMap<String, List<AppItem>>();



    public ScanIconAnimationView(Context context) {
        super(context);
        initViews(context);
    }

    public ScanIconAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Initialize views.
     */
    private void initViews(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);

        inflater = LayoutInflater.from(context);
        iconMargin = ScreenUtils3.dpToPx(20);
        slideInDistance = ScreenUtils3.dpToPx(66);
        slideOutDistance = ScreenUtils3.dpToPx(71);
        //Constructs empty views.
        List<View> views = new ArrayList<View>();
        // Six cells match the six-app page size. startScan and setEnd index children 0 to 5 and
        // rely on these being those children.
        for (int i = 0; i < 6; i++) {
            View view =  inflater.inflate(AppResources3.LayoutRes.battery_app_icon_animation_item, null);
            views.add(view);
        }
        // Drops any existing children without requesting a layout pass, so the strip holds only
        // the six new cells.
        this.removeAllViewsInLayout();
        addIconViews(views);
    }

    /**
     * Set data.
     */
    public void setData(List<AppItem> data) {
        if (data != null) {
            // Copies into a fixed-size list backed by a new array, so later changes to the
            // caller's list do not reach the pages. A null argument keeps the old data but still
            // resets paging.
            this.data = Arrays.asList(data.toArray(new AppItem[data.size()]));
            // Cached pages are subList views of the old list, so they are discarded along with it.
            pageCache.clear();
        }
        pageIndex = 0;
        stopped = false;
    }

    /**
     * Passing false only clears the flag. Passing true also blanks all six icons, stops and hides
     * the scan icon, and cancels a pending slide-out post.
     */
    public void setEnd(boolean stopped) { 
        this.stopped = stopped;
        if (stopped) {
            for (int i = 0; i < 6; i++) {

                View view = getChildAt(i);
                if (view != null) {

                    ImageView iconView = (ImageView) view.findViewById(AppResources3.ViewIds.app_icon_iv);
                    if (iconView != null) {
                        iconView.setImageDrawable(null);
                    }
                }
            }
            if (scanIcon != null) {
                scanIcon.clearAnimation();
                scanIcon.setVisibility(View.GONE);
            }
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Get page of apps.
     */
    private List<AppItem> getPage(int index) {
        List<AppItem> data = pageCache.get(String.valueOf(index));
        int count = this.data.size();
        int leftCount = count % 6;
        // Both branches equal count / 6, so only full pages count. For 14 apps pageCount is 2, and
        // apps 12 and 13 fall on no page.
        int pageCount = (leftCount == 0) ? (count / 6) : ((count - leftCount) / 6);
        // Setting -1 makes startScan's increment land on 0, so paging wraps. With two pages,
        // getPage(0) lets pageIndex become 1, then getPage(1) sets -1 and it becomes 0.
        if (index + 1 >= pageCount) {
            pageIndex = -1; //Last page reached, start over from the first page next time.
        }
        // If data in page is cached, use the caches.
        if (data != null) return data;
        int fromIndex = index * 6;
        int toIndex = fromIndex + 6;
        // With fewer than six apps, subList(0, 6) throws, the exception is printed and null is
        // returned. startScan then returns before any animation.
        try {
            data = this.data.subList(fromIndex, toIndex);
            //Cache data.
            pageCache.put(String.valueOf(index), data);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private void addIconViews(List<View> views) {
        int count = views.size();
        for (int i = 0; i < count; i++) {
            View view = views.get(i);
            // addView throws for a view that already has a parent, so any existing parent is
            // detached first.
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            // Zero width with weight 1 splits the strip's width equally among the six cells. Only
            // the outer edges of the first and last cells get iconMargin.
            LayoutParams params = new LayoutParams(
                    0, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER_VERTICAL;
            if (i == 0) {
                //If is the first icon, apply left margin.
                params.setMargins(iconMargin, 0, 0, 0);
            }
            else if (i == 5) {
                //If is the last icon, apply right margin.
                params.setMargins(0, 0, iconMargin, 0);
            }
            ScanIconAnimationView.this.addView(view, params);
        }

    }

    /**
     * Start scan effect.
     */
    public final void startScan(ImageView scanIcon) {
        // Also the loop's re-entry point: the slide-out listener calls this again with the stored
        // scanIcon.
        this.scanIcon = scanIcon;
        scanIcon.setVisibility(View.VISIBLE);
        stopped = false;
        this.setVisibility(View.VISIBLE);
        final List<AppItem> apps = getPage(pageIndex);
        if (apps == null) {
            return;
        }
        // Moves past the page just fetched. After getPage set -1 for the last page, this yields 0.
        pageIndex++;

        playScanEffect();

        // Each icon slides left from slideInDistance to its place while fading from 0 to 0.8. Each
        // animation lasts 285ms with strong deceleration, and offsets step by 35ms, so the sixth
        // icon starts at 175ms and lands at 460ms.
        for (int i = 0; i < 6; i++) {
            final int index = i;
            View view = ScanIconAnimationView.this.getChildAt(index);

            ImageView iconView = (ImageView) view.findViewById(AppResources3.ViewIds.app_icon_iv);
            iconView.setImageDrawable(apps.get(index).icon);
            TranslateAnimation translateAnimation = null;
            AlphaAnimation alphaAnimation = null;
            AnimationSet animationSet = new AnimationSet(false);

            switch (index) {
                case 0:

                    translateAnimation = new TranslateAnimation(slideInDistance, 0, 0, 0);
                    alphaAnimation = new AlphaAnimation(0.0f, 0.8f);
                    break;
                case 1:

                    translateAnimation = new TranslateAnimation(slideInDistance, 0, 0, 0);
                    alphaAnimation = new AlphaAnimation(0.0f, 0.8f);
                    animationSet.setStartOffset(35);//start offset 35ms
                    break;
                case 2:

                    translateAnimation = new TranslateAnimation(slideInDistance, 0, 0, 0);
                    alphaAnimation = new AlphaAnimation(0.0f, 0.8f);
                    animationSet.setStartOffset(70);//start offset 70ms
                    break;
                case 3:

                    translateAnimation = new TranslateAnimation(slideInDistance, 0, 0, 0);
                    alphaAnimation = new AlphaAnimation(0.0f, 0.8f);
                    animationSet.setStartOffset(105);//start offset 105ms
                    break;
                case 4:

                    translateAnimation = new TranslateAnimation(slideInDistance, 0, 0, 0);
                    alphaAnimation = new AlphaAnimation(0.0f, 0.8f);
                    animationSet.setStartOffset(140);//start offset 140ms
                    break;
                case 5:

                    translateAnimation = new TranslateAnimation(slideInDistance, 0, 0, 0);
                    alphaAnimation = new AlphaAnimation(0.0f, 0.8f);
                    animationSet.setStartOffset(175);//start offset 175ms
                    break;
            }

            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setInterpolator(new DecelerateInterpolator(3F));
            animationSet.setDuration(285);

            // So view animation will appear.
            view.startAnimation(animationSet);

            // The listener still gets callbacks when attached after startAnimation, because the
            // animation only advances on later draw passes.
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {

                    // Only the sixth icon, which ends last, schedules the slide-out, so it runs
                    // once per cycle.
                    if (index == 5 && !stopped) {
                        // When the last view finished animation,
                        // will restart animation to give a loop play effect.
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                // Slide-out mirrors slide-in, with the same 285ms and 35ms steps,
                                // but moves left by slideOutDistance, fades from 0.8 to 0 and
                                // accelerates.
                                for (int j = 0; j < 6; j++) {
                                    final int index = j;
                                    View view = ScanIconAnimationView.this.getChildAt(index);

                                    TranslateAnimation translateAnimation = null;
                                    AlphaAnimation alphaAnimation = null;
                                    AnimationSet animationSet = new AnimationSet(false);

                                    switch (index) {
                                        case 0:

                                            translateAnimation = new TranslateAnimation(0,
                                                    -slideOutDistance, 0,
                                                    0);
                                            alphaAnimation = new AlphaAnimation(0.8f, 0.0f);
                                            break;
                                        case 1:

                                            translateAnimation = new TranslateAnimation(0,
                                                    -slideOutDistance, 0,
                                                    0);
                                            alphaAnimation = new AlphaAnimation(0.8f, 0.0f);
                                            animationSet.setStartOffset(35);//start offset 35ms
                                            break;
                                        case 2:

                                            translateAnimation = new TranslateAnimation(0,
                                                    -slideOutDistance, 0,
                                                    0);
                                            alphaAnimation = new AlphaAnimation(0.8f, 0.0f);
                                            animationSet.setStartOffset(70);//start offset 70ms
                                            break;
                                        case 3:

                                            translateAnimation = new TranslateAnimation(0,
                                                    -slideOutDistance, 0,
                                                    0);
                                            alphaAnimation = new AlphaAnimation(0.8f, 0.0f);
                                            animationSet.setStartOffset(105);//start offset 105ms
                                            break;
                                        case 4:

                                            translateAnimation = new TranslateAnimation(0,
                                                    -slideOutDistance, 0,
                                                    0);
                                            alphaAnimation = new AlphaAnimation(0.8f, 0.0f);
                                            animationSet.setStartOffset(140);//start offset 140ms
                                            break;
                                        case 5:

                                            translateAnimation = new TranslateAnimation(0,
                                                    -slideOutDistance, 0,
                                                    0);
                                            alphaAnimation = new AlphaAnimation(0.8f, 0.0f);
                                            animationSet.setStartOffset(175);//start offset 175ms
                                            break;
                                    }
                                    // Holds each icon at its shifted, faded end state, so it stays
                                    // hidden until the next slide-in replaces the animation.
                                    animationSet.setFillAfter(true);
                                    animationSet.addAnimation(translateAnimation);
                                    animationSet.addAnimation(alphaAnimation);
                                    animationSet.setInterpolator(new AccelerateInterpolator());
                                    animationSet.setDuration(285);



                                    view.startAnimation(animationSet);
                                    animationSet.setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }


                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // Re-enters startScan for the next page and closes the
                                            // loop. One cycle is about 460ms in, a 200ms pause and
                                            // 460ms out.
                                            if (index == 5 && !stopped) {
                                                startScan(ScanIconAnimationView.this.scanIcon);
                                            }
                                        }
                                    });
                                }

                            }
                        }, 200);

                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

    }

    /**
     * Moves the scan icon right by the screen width plus 15dp over 800ms. Its alpha rises over the
     * first 300ms, a constant alpha of 1 covers 300 to 500ms, and it falls from 500 to 800ms, so
     * the light crosses once per page.
     */
    private void playScanEffect() {
        int width = ScreenUtils3.getScreenWidth(getContext());
        float toX = width + ScreenUtils3.dpToPx(15);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, toX, 0, 0);
        translateAnimation.setDuration(800);

        AlphaAnimation alpaAnimationIn = new AlphaAnimation(0.0f, 1.0f);
        alpaAnimationIn.setDuration(300);

        AlphaAnimation middleAnimation = new AlphaAnimation(1.0f, 1.0f);
        middleAnimation.setDuration(200);
        middleAnimation.setStartOffset(300);

        AlphaAnimation alpaAnimationEnd = new AlphaAnimation(1.0f, 0.0f);
        alpaAnimationEnd.setDuration(300);
        alpaAnimationEnd.setStartOffset(500);


        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alpaAnimationIn);
        animationSet.addAnimation(middleAnimation);
        animationSet.addAnimation(alpaAnimationEnd);

        scanIcon.setVisibility(View.VISIBLE);
        scanIcon.setImageResource(AppResources3.DrawableRes.battery_scan_icon_light);
        scanIcon.startAnimation(animationSet);
    }
}
