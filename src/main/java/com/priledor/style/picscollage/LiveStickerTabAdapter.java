/*
 * Shows live-sticker groups as a horizontal strip of icon tabs, each one sixth of the usable
 * screen width. The selected tab is drawn in color and the rest through a zero-saturation gray
 * filter. setSelectedTab rebinds only the old and new tabs with a payload, so their icons are not
 * reloaded. A new mark appears on unselected groups flagged by NewMarkManager until the tab is
 * selected. A tab becomes clickable through TabImageListener once its image loads.
 */
package com.priledor.style.picscollage;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.livesticker.LiveStickerGroup;
import com.lantavel.colorcam.widget.NewMarkImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiveStickerTabAdapter extends RecyclerView.Adapter {
  private final ColorMatrixColorFilter grayFilter;
  private int selectedIndex;
  private List<LiveStickerGroup> groups;
  /**
   * Read by TabImageListener to report tab clicks.
   */
  TabClickListener tabClickListener;

  /**
   * Sentinel payload matched by identity; a bind that carries it only refreshes the selection
   * styling.
   */
  private Object refreshPayload = new Object();

  final class TabViewHolder extends RecyclerView.ViewHolder {
    NewMarkImageView icon;
    TabViewHolder(View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.ah1);
    }
  }

  private ImageOptions placeholderOptions = new ImageOptions()
      .placeholder(R.drawable.ic_webp_live_sticker_tab_place_holder)
      .error(R.drawable.ic_webp_live_sticker_tab_place_holder);
  /**
   * Names of groups selected at least once in this adapter; their new mark is not shown again.
   */
  Set<String> newGroupNames;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Example: a 1080 px screen and a 60 px dimension give tabs of (1080 - 60) / 6 = 170 px.
    int width = (int) ((ScreenUtils4.screenWidth - AppContext.get().getResources().getDimension(R.dimen.xt)) / 6f);
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p5, parent, false);
    TabViewHolder holder = new TabViewHolder(view);

    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
    holder.itemView.setLayoutParams(lp);
    return holder;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, final List payloads) {
    NewMarkImageView tabView = ((TabViewHolder) holder).icon;
    LiveStickerGroup group = groups.get(position);
    final boolean isSelected = selectedIndex == position;
    // Payload binds skip the new-mark check and the image load; payloads other than refreshPayload
    // change nothing.
    if (!payloads.isEmpty()) {
      if (payloads.contains(refreshPayload)) {
        bindTab(isSelected, tabView, group);
      }
      return;
    }

    if (!isSelected && NewMarkManager.getInstance().hasNewMarkFor(group) && !newGroupNames.contains(group.name)) {
      tabView.setShowNewMark(true);
    } else {
      tabView.setShowNewMark(false);
    }

    bindTab(isSelected, tabView, group);

    // The icon URL is the tab image root plus the group name plus -tab.png, with the placeholder
    // shown while loading and on error.
    ImageRequest imageRequest = ImageLoader3.with(AppContext.get()).load(LiveStickerGroup.getTabImageRoot() + group.name + "-tab.png").apply(placeholderOptions);
    imageRequest.listener(new TabImageListener(this, tabView, position));
    imageRequest.into(tabView);
  }

  /**
   * Left empty because binding happens in the payload overload, which RecyclerView calls.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
  }

  LiveStickerTabAdapter(int selected, List<LiveStickerGroup> groups, TabClickListener clickListener) {
    this.selectedIndex = selected;
    this.groups = groups;
    tabClickListener = clickListener;
    newGroupNames = new HashSet<>();
    ColorMatrix cm = new ColorMatrix();
    cm.setSaturation(0);
    grayFilter = new ColorMatrixColorFilter(cm);
  }

  /**
   * Selecting a tab records its name and removes the gray filter. If a new mark was showing, it
   * also hides the mark and marks the group visited.
   */
  private void bindTab(boolean selected, NewMarkImageView tab, LiveStickerGroup group) {
    if (selected) {
      newGroupNames.add(group.name);
      tab.setColorFilter(null);
      if (tab.showNewMark) {
        tab.setShowNewMark(false);
        NewMarkManager.getInstance().markVisited(group);
      }
    } else {
      tab.setColorFilter(grayFilter);
    }
  }

  @Override
  public int getItemCount() {
    return groups.size();
  }

  /**
   * Notifies the previous and new positions with the payload; choosing the current tab rebinds it
   * twice. index must be within groups.
   */
  final void setSelectedTab(int index) {
    notifyItemChanged(selectedIndex, refreshPayload);
    selectedIndex = index;
    notifyItemChanged(selectedIndex, refreshPayload);

    if ("my".equals(groups.get(index).name)) {
      Analytics.logEvent("temp_my_tab_show");
    }
  }

  public interface TabClickListener {
    void onTabClick(int position);
  }
}
