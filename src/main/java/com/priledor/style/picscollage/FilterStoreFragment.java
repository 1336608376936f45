/*
 * Shows the filter groups from FilterRepository as a vertical list in the store and opens
 * FilterStoreActivity for the group the user picks. onCreate copies the groups into a list owned
 * by this fragment, and onCreateView then builds the RecyclerView and FilterGroupAdapter around
 * that list, so onCreate must run first. A pick sends the group and this fragment's entry_from
 * argument to the activity under requestCode. An OK result with that same code is passed on to the
 * host through updateVisibility.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.engine.filter.FilterGroup;

import java.util.ArrayList;

public final class FilterStoreFragment
    extends StoreFragment
    implements FilterGroupAdapter.OnFilterGroupSelectedListener {

  /**
   * Always 0; onActivityResult compares a returned code with this to recognise results of the
   * activity started in onFilterGroupSelected.
   */
  private int requestCode = 0;

  private ArrayList<FilterGroup> filterGroups;
  private FilterGroupAdapter filterAdapter;

  private RecyclerView filterList;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A new ArrayList is built here, so the adapter gets a list owned by this fragment.
    filterGroups = new ArrayList<>(FilterRepository.getFilterGroups());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    filterList = (RecyclerView) inflater.inflate(R.layout.io,
                                                 container, false);

    filterAdapter = new FilterGroupAdapter(this, filterGroups);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                                                                LinearLayoutManager.VERTICAL, false);

    filterList.setLayoutManager(layoutManager);
    // Adds a bottom gap of the dimension's pixel size between rows; see ItemSpacingDecoration.
    filterList.addItemDecoration(new ItemSpacingDecoration(
        getContext().getResources().getDimensionPixelSize(R.dimen.m3)));
    filterList.setAdapter(filterAdapter);

    return filterList;
  }

  @Override
  public void markVisible() {
    super.markVisible();
    // Logged after the base class handles the page becoming visible.
    Analytics.logEvent("filterStorePageShowed");
  }

  @Override
  public void onFilterGroupSelected(FilterGroup group) {
    // The entry_from value from getArguments() is forwarded unchanged to FilterStoreActivity.
    int entryFrom = getArguments().getInt("entry_from");
    Intent intent = new Intent(getActivity(), FilterStoreActivity.class);

    intent.putExtra("from", "store");
    intent.putExtra("filter_info_bundle", group);
    intent.putExtra("entry_from", entryFrom);

    // The outcome returns through onActivityResult below.
    startActivityForResult(intent, requestCode);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Both checks are needed: a cancelled activity, or a result for another request code, leaves
    // the host unnotified.
    if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
      updateVisibility();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  static final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    ItemSpacingDecoration(int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      // Uses the layout position, which follows where the view currently sits in the list.
      int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

      int count = parent.getAdapter().getItemCount();

      // Every row except the last gets spacing below it. For example, with 3 items, positions 0
      // and 1 get the gap and position 2 gets 0, so no gap trails the list.
      outRect.bottom = position != count - 1 ? spacing : 0;
    }
  }
}
