/*
 * Builds the filter panel's content: it inflates the layout, sets up a RecyclerView with a
 * CenterLayoutManager and a SpacingDecoration, and attaches a FilterAdapter2 over the inherited
 * filterInfos. It then selects the filter named in the "filterInfo" argument and scrolls to it.
 * When showIn is 2, the panel also gets a background color, vertical padding, a fixed height and a
 * spacing value read from resources.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.filter.BaseFilterFragment;

public class FilterPanelFragment extends BaseFilterFragment {

    /**
     * Gives each item spacing on both sides and doubles the left spacing of the first item. Worked
     * example: with spacing 3 px, neighbours sit 6 px apart and the first item starts 6 px from
     * the left edge.
     */
    final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = this.spacing;

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = spacing * 2;
            }
        }
    }

    @Override
    public final View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.in, viewGroup, false);
        // Setting a listener, even a null one, marks the view clickable, so taps on empty parts of
        // the panel are consumed there.
        inflate.setOnClickListener(null);
        inflate.setPadding(inflate.getPaddingLeft(), inflate.getPaddingTop(), inflate.getPaddingRight(), this.contentPaddingBottom);
        // Requires arguments to have been set on the fragment.
        String string = getArguments().getString("filterInfo");
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.a1s);
        // 1dp is the default spacing; showIn 2 replaces it with a dimension resource.
        int paddingDecoration = DisplayUtils2.dpToPx(1.0f);
        if (this.showIn == 2) {
            inflate.setBackgroundColor(ContextCompat.getColor(AppContext.getAppContext(), R.color.fq));
            int dpToPx = DisplayUtils2.dpToPx(4.0f);
            this.recyclerView.setPadding(0, dpToPx, 0, dpToPx);
            this.recyclerView.getLayoutParams().height = this.getActivity().getResources().getDimensionPixelSize(R.dimen.lg);
            paddingDecoration = (int) this.getActivity().getResources().getDimension(R.dimen.lw);
        }
        recyclerView.setLayoutManager(new CenterLayoutManager(this.getContext()));
        recyclerView.addItemDecoration(new SpacingDecoration(paddingDecoration));
        adapter = new FilterAdapter2(this.getActivity(), this.filterInfos, this.showIn, this.from, this.listener);
        // The same index both marks the selection in the adapter and sets the scroll target, after
        // the adapter has been attached.
        int index = indexOfFilter(string);
        adapter.setSelectedPosition(index);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.smoothScrollToPosition(index);
        return inflate;
    }

}
