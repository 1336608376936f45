/*
 * Supplies the home-list row for items of type 12: a nested horizontal list of template banners
 * that snaps items to the center. createViewHolder builds the inner RecyclerView with a
 * BannerAdapter over the shared items and listener, plus a spacing decoration. bindViewHolder then
 * scrolls that list to a start position taken from initialPosition or picked at random.
 */
package com.priledor.style.picscollage;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Random;

public final class BannerDelegate extends ItemDelegate {
    private TemplateSelectionListener listener;
    private List<TemplateItem> items;
    private int initialPosition;


    public final boolean isForViewType(Object item) {
        HomeItem homeItem = (HomeItem) item;
        return homeItem.type == 12;
    }

    public BannerDelegate(List<TemplateItem> items, TemplateSelectionListener listener, int initialPosition) {
        super();
        this.listener = listener;
        this.items = items;
        this.initialPosition = initialPosition;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // The inflated root is cast to RecyclerView, so R.layout.jg must have a RecyclerView as
        // its root.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.jg, parent, false);

        RecyclerView recyclerView = (RecyclerView) root;
        LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        CenterSnapHelper snapHelper = new CenterSnapHelper(recyclerView.getContext());
        snapHelper.attachToRecyclerView(recyclerView);

        // parent.getWidth() is read once here, when the adapter is made, and fixes the image size
        // for every banner holder it creates.
        recyclerView.setAdapter(new BannerAdapter(items, listener, parent.getWidth()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(2)));

        return new BannerDelegate.DelegateViewHolder(recyclerView);
    }

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder, List s, boolean flag, boolean ignore) {
        DelegateViewHolder delegateViewHolder = (DelegateViewHolder) holder;

        // A positive initialPosition is moved forward by items.size() * 10000, a whole number of
        // list lengths, so BannerAdapter's modulo still lands on it: 4 items and initialPosition 2
        // give 40002, index 2. Otherwise the start is random in 0 to 9999.
        int initialIndex = initialPosition > 0 ?
                initialPosition + items.size() * 10000 : new Random().nextInt(10000);
        // 3.75% of the real screen width, which is half of what remains beside a 92.5% wide banner
        // image; a 1080 px width gives 40, and 4dp is then subtracted from that.
        int offset = (int) (DisplayUtils.getRealWidth() * 0.037499994F);
        ((LinearLayoutManager) delegateViewHolder.recyclerView.getLayoutManager()).scrollToPositionWithOffset(initialIndex, offset - DisplayUtils.dpToPx(4));
    }

    @Override
    public final int getSpanCount() {
        // Matches the two spans of the home grid built in HomeFragment.
        return 2;
    }

    static final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = this.spacing;
            outRect.right = this.spacing;
            // 2dp on every side puts 4dp between neighbouring banners.
            outRect.bottom = this.spacing;
            outRect.top = this.spacing;
        }
    }

    public final class DelegateViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        DelegateViewHolder(RecyclerView itemView) {
            super(itemView);
            this.recyclerView = itemView;
        }


    }
}
