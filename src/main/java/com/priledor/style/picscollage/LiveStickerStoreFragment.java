/*
 * Shows the live sticker groups as a horizontal tab list above a ViewPager with one page per
 * group, and keeps the two in step. onCreate takes LiveStickerManager's groups minus the one named
 * my, and both adapters share that list, so tab and page indexes match. Swiping to a page scrolls
 * the tab list to it and marks it selected. Tapping a tab moves the pager through onGroupSelected.
 */
package com.priledor.style.picscollage;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.livesticker.LiveStickerGroup;
import android.support.v4.view.ViewPager;

import java.util.List;

public final class LiveStickerStoreFragment
    extends StoreFragment
    implements LiveStickerGroupAdapter2.OnGroupSelectListener {
  private List<LiveStickerGroup> groups;

  private RecyclerView groupList;
  private ViewPager viewPager;

  private LiveStickerGroupAdapter2 groupAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The removal below works on this returned list itself; no copy is made here.
    List<LiveStickerGroup> liveStickerGroups = LiveStickerManager.getInstance().getGroups();

    LiveStickerGroup myGroup = null;
    // Only the first group named my is found; the loop stops there.
    for (LiveStickerGroup group : liveStickerGroups) {
      if ("my".equals(group.name)) {
        myGroup = group;
        break;
      }
    }

    // With no my group, the list is kept as returned.
    if (myGroup != null) {
      liveStickerGroups.remove(myGroup);
    }

    groups = liveStickerGroups;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.ir, container, false);

    groupList = (RecyclerView) view.findViewById(R.id.b51);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                                                                      LinearLayoutManager.HORIZONTAL, false);
    groupList.setLayoutManager(linearLayoutManager);

    groupAdapter = new LiveStickerGroupAdapter2(groups, this);
    groupList.setAdapter(groupAdapter);
    // Insets only the first tab from the left edge; see EdgeSpacingDecoration.
    groupList.addItemDecoration(new EdgeSpacingDecoration());

    // Uses the child fragment manager because the pages are nested inside this fragment.
    LiveStickerGroupPagerAdapter pagerAdapter = new LiveStickerGroupPagerAdapter(getChildFragmentManager(), groups);

    viewPager = (ViewPager) view.findViewById(R.id.b52);
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Scrolls the tab list so the page's tab is on screen, then highlights it. Index equality
        // holds because both adapters use groups.
        groupList.getLayoutManager().scrollToPosition(position);
        groupAdapter.setSelectedPosition(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });

    return view;
  }

  @Override
  public void markVisible() {
    super.markVisible();
    Analytics.logEvent("liveStickerStorePageShowed");
  }

  @Override
  public void onGroupSelected(int index) {
    // Only moves the pager; the page listener then updates the tab list's scroll and selection.
    viewPager.setCurrentItem(index);
  }

  /**
   * Inner class because it reads resources through the fragment's getContext(). Only the first item gets
   * the left inset. All others are set to 0 explicitly.
   */
  final class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    private int edgeOffset;

    EdgeSpacingDecoration() {
      // Read once at construction; the int cast drops any fractional pixel.
      this.edgeOffset = (int) getContext().getResources().getDimension(R.dimen.on);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
      if (parent.getChildLayoutPosition(view) == 0) {
        outRect.left = edgeOffset;
      } else {
        outRect.left = 0;
      }
    }
  }
}
