/*
 * Previews a filter chosen from a filter fragment on zoomImageView, lets the user set its strength
 * with a seek bar, and on confirm writes the rendered result into the edit state. The fragment is
 * placed into menuContainer under the tag "fragment_filter" and is always looked up by that tag.
 * Per-filter strengths live in filterValues, keyed by filter name, and are kept in stateStorage
 * between visits. applyFilter sets currentFilter and currentEffect and shows the panel. onStart
 * and cancelEdit both clear these and hide the bar and panel; onStart first commits and logs the
 * result.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.lantavel.colorcam.filter.BaseFilterFragment;
import com.lantavel.colorcam.widget.CustomSeekBar;

import java.util.HashMap;
import java.util.Map;

public final class FilterEditFeature extends EditFeaturePanel implements FilterAdapter.OnFilterSelectedListener {
  CustomSeekBar seekBar;
  /**
   * Strength per filter name as a fraction of the seek bar maximum, recorded when the user
   * releases the bar.
   */
  Map<String, Float> filterValues;
  FilterInfo currentFilter;
  private LoadingDotsView loadingView;
  /**
   * Created on construction, so it posts to the looper of the thread that builds this controller.
   */
  private Handler delayHandler = new Handler();
  private ImageFilter2 currentEffect;

  public FilterEditFeature(Activity activity, Bundle arguments) {
    super(activity, arguments);
  }

  @Override
  protected final int getTitleRes() {
    return R.string.wh;
  }

  @Override
  public final void onEnter(int toolIndex) {
    super.onEnter(toolIndex);
    this.editViewHandler.hideMenuDot(this.controllerName);
    this.editViewHandler.setCurrentMenu(this.controllerName);
    // Restores strengths saved by onExit; a fresh map is used on first entry.
    this.filterValues = (Map) this.stateStorage.getState("filter_state_key");
    if (this.filterValues == null) {
      this.filterValues = new HashMap();
    }
    View view = View.inflate(this.context, R.layout.ib, null);
    this.seekBar = (CustomSeekBar) view.findViewById(R.id.b0p);
    this.seekBar.setOnProgressChangedListener(new CustomSeekBar.OnProgressChangedListener() {
      @Override
      public final void onProgressChanged(int id, float progress) {
        // Scales the bar position to a fraction, for example 60 on a bar with max 100 gives 0.6,
        // and redraws the preview without storing the value.
        progress /= (float)FilterEditFeature.this.seekBar.getMax();
        FilterEditFeature.this.applyIntensity(progress);
        FilterEditFeature.this.zoomImageView.requestRender();
      }

      @Override
      public final void onStopTrackingTouch(int id, float progress) {
        // Only the release stores the value, and only while entered.
        if (FilterEditFeature.this.entered) {
          progress /= (float)FilterEditFeature.this.seekBar.getMax();
          FilterEditFeature.this.filterValues.put(FilterEditFeature.this.currentFilter.filterName, progress);
        }
      }

      @Override
      public final void onStartTrackingTouch(int id, float progress) {
      }
    });
    this.overlayContainer.addView(view);
    // A filter passed in the arguments is applied before the fragment is created, so the fragment
    // can start with it selected.
    FilterInfo parcelable = (FilterInfo) this.arguments.getParcelable("apply_store_item");
    if (parcelable != null) {
      this.applyFilter(parcelable);
    }
    BaseFilterFragment filterFragment = BaseFilterFragment.create(this.currentFilter != null ? this.currentFilter.filterName : null);
    // commitNow attaches the fragment synchronously, so getFilterFragment can find it as soon as
    // this call returns.
    filterFragment.setListener(this);
    ((SessionTrackingActivity) this.context).getSupportFragmentManager().beginTransaction().replace(this.menuContainer.getId(), filterFragment, "fragment_filter").commitNow();
    // Detection is requested only when no result exists yet; its callback hides the loading dots.
    if (this.getEditState().detector.result == null) {
      this.getEditState().requestDetectResult(result -> this.hideLoadingView(result));
    }
  }

  private void hideLoadingView(FilterEngine.DetectResult result) {
    if (this.entered && loadingView != null) {
      loadingView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public final void onExit(int toolIndex) {
    super.onExit(toolIndex);
    if (this.getFilterFragment() != null) {
      ((SessionTrackingActivity) this.context).getSupportFragmentManager().beginTransaction().remove(this.getFilterFragment()).commitNow();
    }

    // Nothing is stored while no strength has been recorded.
    if (!filterValues.isEmpty()) {
      this.stateStorage.putState("filter_state_key", this.filterValues);
    }
  }

  @Override
  public final void setArguments(Bundle arguments) {
    super.setArguments(arguments);
    // This can run before onEnter, when the fragment does not exist yet. In that case onEnter
    // applies the filter from the arguments when it creates the fragment.
    FilterInfo parcelable = (FilterInfo) this.arguments.getParcelable("apply_store_item");
    if (parcelable != null && this.entered) {
      this.applyFilter(parcelable);
      if (this.getFilterFragment() != null) {
        this.getFilterFragment().selectFilter(parcelable);
      }
    }
  }

  @Override
  protected final void onStart() {
    // Takes the rendered preview from zoomImageView as the new current bitmap before the panel is
    // reset.
    this.getEditState().updateBitmap(this.zoomImageView.getResultBitmap(), false);
    Analytics.logEvent("edit_filter_saved", "filter_name", this.currentFilter.filterName);
    EventTracker.logTopicEvent("topic-6xvdcmwe5", "edit_filter_applied");
    EventTracker.logTopicEvent("topic-6xvdcmwe5", "edit_feature_applied");
    this.editViewHandler.setBitmap(this.getEditState().getCurrentBitmap());
    if (this.getFilterFragment() != null) {
      this.getFilterFragment().selectFilter(null);
    }
    this.zoomImageView.setFilter(null);
    this.currentFilter = null;
    this.currentEffect = null;
    this.hideAdjustBar();
    this.hidePanel();
  }

  @Override
  protected final void cancelEdit() {
    // Performs the same reset as onStart but leaves the edit state alone, so the image returns to
    // the last committed bitmap.
    if (this.getFilterFragment() != null) {
      this.getFilterFragment().selectFilter(null);
    }
    this.zoomImageView.setFilter(null);
    this.currentFilter = null;
    this.currentEffect = null;
    this.hideAdjustBar();
    this.hidePanel();
  }

  private BaseFilterFragment getFilterFragment() {
    return (BaseFilterFragment) ((SessionTrackingActivity) this.context).getSupportFragmentManager().findFragmentByTag("fragment_filter");
  }

  @Override
  public final void onSelected(FilterInfo filterInfo, boolean fromStore) {
    // Store items open FilterActivity on its filter tab instead of being previewed.
    if (fromStore) {
      Intent intent = new Intent(this.context, FilterActivity.class);
      intent.putExtra("intent_key_default_tab", "tab_filter");
      intent.putExtra("show_default_tab_only", true);
      intent.putExtra("entry_from", 1);
      this.context.startActivity(intent);
      return;
    }
    // Selecting the current filter again toggles the intensity bar
    if (this.currentFilter != null && this.currentFilter.equals(filterInfo)) {
      if (this.seekBar.getVisibility() == View.VISIBLE) {
        this.hideAdjustBar();
        return;
      }
      Analytics.logEvent("edit_filter_adjust_show");
      this.seekBar.clearAnimation();
      if (this.seekBar.getVisibility() != View.VISIBLE) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200L);
        animation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public final void onAnimationEnd(Animation animation) {
          }

          @Override
          public final void onAnimationRepeat(Animation animation) {
          }

          @Override
          public final void onAnimationStart(Animation animation) {
            FilterEditFeature.this.seekBar.setVisibility(View.VISIBLE);
          }
        });
        this.seekBar.startAnimation(animation);
      }
      return;
    }
    // A different filter replaces the preview and hides the bar at once, without a fade.
    this.applyFilter(filterInfo);
    this.seekBar.setVisibility(View.INVISIBLE);
  }

  private void applyFilter(FilterInfo filter) {
    this.currentFilter = filter;
    this.currentEffect = FilterFactory2.createFilter(filter);
    // Uses the last released strength for this filter name, or full strength 1.0 when none was
    // saved.
    Float intensity = this.filterValues.get(this.currentFilter.filterName);
    if (intensity == null) {
      intensity = 1.0F;
    }
    this.applyIntensity(intensity);
    // Loading dots appear only for an enabled FilterGroup2 while no detection result exists.
    // The view is created once and fills the overlay (-1 is MATCH_PARENT).
    if (this.currentEffect instanceof FilterGroup2 && ((FilterGroup2) this.currentEffect).isEnabled() && this.getEditState().detector.result == null) {
      if (this.loadingView == null) {
        this.loadingView = new LoadingDotsView(this.context);
        this.loadingView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.overlayContainer.addView(this.loadingView);
      }
      this.loadingView.setVisibility(View.VISIBLE);
      // After 10 seconds the dots are hidden if detection still has not produced a result.
      delayHandler.postDelayed(()->hideLoadingIfNeeded(), 10000L);
    }
    // Converts back to the bar's scale, for example 0.6 becomes 60.
    this.seekBar.setProgressValue(intensity * 100, 0.0F);
    this.zoomImageView.setFilter(this.currentEffect);
    // showPanel does nothing if the panel is already active, so switching filters keeps it open.
    this.showPanel();
  }

  private void hideLoadingIfNeeded() {
    if (this.getEditState().detector.result == null && loadingView != null) {
      loadingView.setVisibility(View.GONE);
    }
  }

  /**
   * A null effect is ignored. A BitmapEffect receives the value as intensity and a FilterGroup2
   * receives it as opacity.
   */
  final void applyIntensity(float intensity) {
    if (this.currentEffect != null) {
      if (this.currentEffect instanceof BitmapEffect) {
        ((BitmapEffect) this.currentEffect).setIntensity(intensity);
      }

      if (this.currentEffect instanceof FilterGroup2) {
        ((FilterGroup2) this.currentEffect).setOpacity(intensity);
      }
    }

  }

  private void hideAdjustBar() {
    // Clearing first stops a running fade-in; a bar that is already invisible needs no fade.
    this.seekBar.clearAnimation();
    if (this.seekBar.getVisibility() == View.INVISIBLE) {
      return;
    }
    AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
    animation.setDuration(200L);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public final void onAnimationEnd(Animation animation) {
        // Visibility changes at the end of the 200 ms fade, so the bar stays visible while it
        // fades.
        FilterEditFeature.this.seekBar.setVisibility(View.INVISIBLE);
      }

      @Override
      public final void onAnimationRepeat(Animation animation) {
      }

      @Override
      public final void onAnimationStart(Animation animation) {
      }
    });
    this.seekBar.startAnimation(animation);
  }

  @Override
  public final void disableFilter() {
    // While previewing, the toggle only switches the preview filter off. Otherwise it swaps the
    // displayed bitmaps as the menu controller does.
    if (this.active) {
      this.zoomImageView.setFilterDisabled(true);
    } else {
      this.editViewHandler.setBitmap(this.getEditState().getOriginalImage());
    }
  }

  @Override
  public final void enableFilter() {
    if (this.active) {
      this.zoomImageView.setFilterDisabled(false);
    } else {
      this.editViewHandler.setBitmap(this.getEditState().getCurrentBitmap());
    }
  }

  @Override
  public final void undo() {
    // Unlike in the base panel, undo and redo here run even while a preview is active.
    if (this.getEditState().undo()) {
      this.editViewHandler.setBitmap(this.getEditState().getCurrentBitmap());
    }
  }

  @Override
  public final void redo() {
    if (this.getEditState().redo()) {
      this.editViewHandler.setBitmap(this.getEditState().getCurrentBitmap());
    }
  }

  @Override
  public final void updateButtons() {
    this.editViewHandler.setUndoEnabled(this.getEditState().canUndo());
    this.editViewHandler.setRedoEnabled(this.getEditState().canRedo());
  }

  @Override
  protected final boolean isZoomEnabled() {
    return !this.active;
  }
}
