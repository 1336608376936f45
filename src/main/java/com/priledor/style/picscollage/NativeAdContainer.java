/*
 * A FrameLayout that binds one native ad to a caller-supplied layout. The caller first hands over
 * the content view and the optional title, body, icon, image, action and other sub-views through
 * the setters. fillAd then detaches the content view and releases any earlier ad. It works out
 * which sub-views should be clickable from the ad's raw config or its required keys, clears the
 * container, optionally adds a corner badge, registers the views with the ad and adds the ad's
 * wrapper around the content view. The setters only store references, so changes take effect at
 * the next fillAd.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public final class NativeAdContainer
								extends FrameLayout {
  
  /**
   * The ad currently bound. Before a new ad replaces it, fillAd calls onDestroyView on it and
   * clears click listeners from the content view.
   */
  protected NativeAdBase2 nativeAd;
  /**
   * When false, fillAd never adds the corner badge, whatever the ad's policy says.
   */
  public boolean cornerEnabled    = true;
  
  /**
   * Only matters in debuggable builds, where fillAd throws when given an ad already marked
   * released.
   */
  private boolean releaseCheckEnabled
                  = true;
  
  /**
   * Rebuilt on each fillAd from the chosen keys and handed to registerView.
   */
  protected List<View> clickableViews;
  
  protected View contentView;
  protected View titleView;
  protected View subTitleView;
  protected View bodyView;
  protected View actionView;
  
  protected ViewGroup choiceView;
  protected ViewGroup arrowView;
  protected ImageView cornerView;
  protected AcbNativeAdIconView iconView;
  protected AcbNativeAdPrimaryView primaryView;
  
  /**
   * Depth-first walk that removes the click listener and clickable flag from the view and every
   * descendant, so a view reused for a new ad starts without the previous listeners. Null input
   * returns at once.
   */
  private
    void clearClickListeners(View view) {
    if (view == null) {
      return;
    }
    
    view.setOnClickListener(null);
    view.setClickable(false);
    
    if (view instanceof ViewGroup) {
      for (
              int i = 0;
              i < ((ViewGroup) view).getChildCount();
              ++i) {
        
        clearClickListeners(((ViewGroup) view).getChildAt(i));
      }
    }
  }
  
  /**
   * Creates the badge image once and reuses it on later fills. It is added again on each call
   * because fillAd's removeAllViews detached it. -2 is WRAP_CONTENT in both directions, and the
   * cast to FrameLayout's LayoutParams holds because addView on this FrameLayout supplies that
   * type; the gravity pins the badge to the top-left corner.
   */
  private
    void addCornerView() {
    if (cornerView == null) {
      cornerView = new ImageView(getContext());
      cornerView.setImageResource(LibResources.drawable.lib_adcorner_lefttop);
    }
    
    addView(cornerView, -2, -2);
    LayoutParams lp =
                    (
                            LayoutParams
                    ) cornerView.getLayoutParams();
    lp.gravity = Gravity.LEFT | Gravity.TOP;
    cornerView.setLayoutParams(lp);
  }
  
  public View getAdActionView() {
    return this.actionView;
  }
  
  public ViewGroup getAdArrowView() {
    return this.arrowView;
  }
  
  public View getAdBodyView() {
    return this.bodyView;
  }
  
  public ViewGroup getAdChoiceView() {
    return this.choiceView;
  }
  
  public View getAdCornerView() {
    return this.cornerView;
  }
  
  public AcbNativeAdIconView getAdIconView() {
    return this.iconView;
  }
  
  public AcbNativeAdPrimaryView getAdPrimaryView() {
    return this.primaryView;
  }
  
  public View getAdSubTitleView() {
    return this.subTitleView;
  }
  
  public View getAdTitleView() {
    return this.titleView;
  }
  
  public View getContentView() {
    return this.contentView;
  }
  
  /**
   * Accepts null or a view with no parent. A view that already has a parent is refused with an
   * info log, and the previous content view stays in place, so pass the view before attaching it
   * anywhere.
   */
  public final
    void setContentView(View contentView) {
    if (contentView == null ||
        contentView.getParent() == null) {
      this.contentView = contentView;
      return;
    }
    
    AdLog.logInfo("one Container " +
                  "can just one " +
                  "content, and " +
                  "content view " +
                  "shouldn't " +
                  "with parent");
  }
  
  /**
   * Same as fillAd(ad, false): a missing content view is reported as an ad_show_failed statistic.
   */
  public
  final void fillAd(
                  NativeAdBase2
                                  nativeAd) {
    fillAd(nativeAd, false);
  }
  
  /**
   * The flag z only decides whether a missing content view is reported; when true, the call just
   * logs and returns.
   */
  public final
    void fillAd(
                    NativeAdBase2
                                    nativeAdBase2,
                              boolean
                                      z) {
    
    // In debuggable builds, filling a released ad throws, with the stack captured when the ad was
    // created attached as the cause.
    if (
            AdLog
                    .isDebuggable() &&
            nativeAdBase2
                    .released &&
            this
                    .releaseCheckEnabled
    ) {
      
      throw new AssertionError(
                      nativeAdBase2
                                      .getVendor()
                                      .name +
                      " has released",
                      
                      nativeAdBase2
                                      .createdStack);
    }
    if (this.contentView ==
        null) {
      AdLog
                      .logInfo("fill ad need " +
                               "content view");
      
      if (z) {
        return;
      }
      // The failure report carries placement, vendor, the ad ids and a fixed reason. The ad is not
      // bound, so nativeAd keeps its previous value.
      Map<String, String> map =
                      new HashMap<>();
      
      map
                      .put("placement_name",
                           nativeAdBase2
                                           .getConfig()
                                           .placement);
      
      map
                      .put("vendor",
                           nativeAdBase2
                                           .getConfig()
                                           .setting
                                           .name);
      
      AdStatistics
                      .putIdParams(map,
                                   nativeAdBase2
                                                   .getConfig()
                                                   .ids);
      
      map
                      .put("reason",
                           "appContentView is empty");
      
      AdStatistics
                      .logEventRepeatedly(
                                      "ad_show_failed",
                                      map,
                                      1);
      return;
    }
    // The content view may still sit inside the wrapper from an earlier fill. Android refuses to
    // add a view that already has a parent, so it is detached first.
    if (this
            .contentView
            .getParent() !=
        null &&
        this
                .contentView
                .getParent()
        instanceof ViewGroup) {
      (
              (
                      ViewGroup
              ) this
                      .contentView
                      .getParent()).removeView(
                      this
                              .contentView);
    }
    // The old ad is cleaned up before the field is overwritten; on the first fill there is nothing
    // to release.
    if (this.nativeAd !=
        null) {
      this
              .nativeAd
              .onDestroyView();
      clearClickListeners(this.contentView);
    }
    this.nativeAd =
                    nativeAdBase2;
    List<String> list =
                    new ArrayList<>();
    // Keys come from the clickableViews map in the raw config when it is present and non-empty,
    // otherwise from the ad's getRequiredKeys. Setting all to true selects all seven keys,
    // including content; otherwise each of the six named keys defaults to true, so content can be
    // chosen only through all. Example: a config of {title: false} yields image, icon, body,
    // subtitle and callToAction.
    Map map =
                    MapReader
                                    .getMap(
                                                    nativeAdBase2
                                                                    .getConfig()
                                                                    .rawConfig,
                                                    "clickableViews");
    if (map !=
        null &&
        map
                .size() >
        0) {
      if (
              MapReader
                      .getBoolean(
                                      nativeAdBase2
                                                      .getConfig()
                                                      .rawConfig,
                                      false,
                                      new String[]{"clickableViews",
                                      "all"})) {
        list
                        .add("image");
        list
                        .add("icon");
        list
                        .add("title");
        list
                        .add("body");
        list
                        .add("subtitle");
        list
                        .add("callToAction");
        list
                        .add("content");
      }
      else {
        if (
                MapReader
                        .getBoolean(
                                        nativeAdBase2
                                                        .getConfig()
                                                        .rawConfig,
                                        true,
                                        new String[]{"clickableViews",
                                        "image"})) {
          list
                          .add("image");
        }
        if (
                MapReader
                        .getBoolean(
                                        nativeAdBase2
                                                        .getConfig()
                                                        .rawConfig,
                                        true,
                                        new String[]{"clickableViews",
                                        "icon"})) {
          list
                          .add("icon");
        }
        if (
                MapReader
                        .getBoolean(
                                        nativeAdBase2
                                                        .getConfig()
                                                        .rawConfig,
                                        true,
                                        new String[]{"clickableViews",
                                        "title"})) {
          list
                          .add("title");
        }
        if (
                MapReader
                        .getBoolean(
                                        nativeAdBase2
                                                        .getConfig()
                                                        .rawConfig,
                                        true,
                                        new String[]{"clickableViews",
                                        "body"})) {
          list
                          .add("body");
        }
        if (
                MapReader
                        .getBoolean(
                                        nativeAdBase2
                                                        .getConfig()
                                                        .rawConfig,
                                        true,
                                        new String[]{"clickableViews",
                                        "subtitle"})) {
          list
                          .add("subtitle");
        }
        if (
                MapReader
                        .getBoolean(
                                        nativeAdBase2
                                                        .getConfig()
                                                        .rawConfig,
                                        true,
                                        new String[]{"clickableViews",
                                        "callToAction"})) {
          list
                          .add("callToAction");
        }
      }
    }
    else {
      list =
              this
                      .nativeAd
                      .getRequiredKeys();
    }
    // Each key maps to one view. Keys with no matching view or with a null view are skipped, and a
    // repeated key adds the same view twice.
    this.clickableViews =
                    new ArrayList<>();
    Iterator<String> keyIterator =
                    list
                                    .iterator();
    while (
            keyIterator
                    .hasNext()) {
      String obj =
                      keyIterator
                                      .next();
      if (
              "content".equals(
                      obj) &&
              this.contentView !=
              null) {
        this
                        .clickableViews
                        .add(
                                        this.contentView);
      }
      else if (
              "image".equals(
                      obj) &&
              this.primaryView !=
              null) {
        this
                        .clickableViews
                        .add(
                                        this.primaryView);
      }
      else if (
              "title".equals(
                      obj) &&
              this.titleView !=
              null) {
        this
                        .clickableViews
                        .add(
                                        this.titleView);
      }
      else if (
              "subtitle".equals(
                      obj) &&
              this.subTitleView !=
              null) {
        this
                        .clickableViews
                        .add(
                                        this.subTitleView);
      }
      else if (
              "body".equals(
                      obj) &&
              this.bodyView !=
              null) {
        this
                        .clickableViews
                        .add(
                                        this.bodyView);
      }
      else if (
              "icon".equals(
                      obj) &&
              this.iconView !=
              null) {
        this
                        .clickableViews
                        .add(
                                        this.iconView);
      }
      else if (
              "callToAction".equals(
                      obj) &&
              this.actionView !=
              null) {
        this
                        .clickableViews
                        .add(
                                        this.actionView);
      }
    }
    // Clears the previous wrapper and badge, so from here the container holds only what this fill
    // adds.
    removeAllViews();
    // ALLSHOW always adds the badge and POLICY defers to shouldShowAdCorner; any other type leaves
    // the badge out.
    if (
            this
                    .cornerEnabled) {
      // Without a configured policy the ad itself decides whether the corner badge is shown
      if (
              this
                      .nativeAd
                      .getConfig()
                      .listener
                      .policy ==
              null ||
              this
                      .nativeAd
                      .getConfig()
                      .listener
                      .policy
                      .type ==
              AdCornerConfig.ShowMode.POLICY) {
        if (
                this
                        .nativeAd
                        .shouldShowAdCorner()) {
          addCornerView();
        }
      }
      else if (
              this
                      .nativeAd
                      .getConfig()
                      .listener
                      .policy
                      .type ==
              AdCornerConfig.ShowMode.ALLSHOW) {
        addCornerView();
      }
    }
    // Registration happens before the wrapped content is added, using the container itself and the
    // list just built.
    this
            .nativeAd
            .registerView(
                            this,
                            this
                                            .clickableViews);
    // The wrapper takes the content view's own width and height from its layout params, or
    // WRAP_CONTENT (-2) when it has none. For example, a content view with MATCH_PARENT width
    // passes -1.
    ViewGroup.LayoutParams layoutParams =
                    this
                                    .contentView
                                    .getLayoutParams();
    addView(
                    this
                                    .nativeAd
                                    .wrapInLayout(
                                                    this,
                                                    getContext(),
                                                    this
                                                                    .contentView),
                    layoutParams ==
                    null ? -2
                         : layoutParams.width,
                    layoutParams ==
                    null ? -2
                         : layoutParams.height);
    
    // The badge was added before the content, and FrameLayout draws later children on top, so
    // without this the badge would sit beneath the ad. The field stays non-null after the first
    // badge is created, even on fills that did not add it.
    if (
            this
                    .cornerView !=
            null) {
      this
                      .cornerView
                      .bringToFront();
    }
  }
  
  /**
   * Only this one-argument constructor exists, so the class cannot be inflated from XML, which
   * needs a constructor taking an AttributeSet.
   */
  public
    NativeAdContainer(
                    Context
                                    context) {
    super(context);
  }
  
  public
    void setAdActionView(
                    View
                                    view) {
    this
                    .actionView =
                    view;
  }
  
  public
    void setAdArrowView(
                    ViewGroup
                                    viewGroup) {
    this
                    .arrowView =
                    viewGroup;
  }
  
  /**
   * The body, title and subtitle setters take a TextView but store it as a plain View.
   */
  public
    void setAdBodyView(
                    TextView
                                    textView) {
    this
                    .bodyView =
                    textView;
  }
  
  public
    void setAdChoiceView(
                    ViewGroup
                                    viewGroup) {
    this
                    .choiceView =
                    viewGroup;
  }
  
  /**
   * The icon and primary views double as the icon and image entries when fillAd builds the
   * clickable list.
   */
  public
    void setAdIconView(
                    AcbNativeAdIconView
                                    acbNativeAdIconView) {
    this
                    .iconView =
                    acbNativeAdIconView;
  }
  
  public
    void setAdPrimaryView(
                    AcbNativeAdPrimaryView
                                    acbNativeAdPrimaryView) {
    this
                    .primaryView =
                    acbNativeAdPrimaryView;
  }
  
  public
    void setAdSubTitleView(
                    TextView
                                    textView) {
    this
                    .subTitleView =
                    textView;
  }
  
  /**
   * Like the other setters, this only stores the reference. Set it before fillAd for the title to
   * be considered clickable.
   */
  public
    void setAdTitleView(
                    TextView
                                    textView) {
    this
                    .titleView =
                    textView;
  }
}
