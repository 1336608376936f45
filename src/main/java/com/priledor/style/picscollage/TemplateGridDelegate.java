/*
 * Renders a home row of five template cards in a six-span grid: the first two cards take half a
 * row each and the other three a third each. TemplateAdapter holds four index-aligned arrays for
 * labels, thumbnails, icons and action ids. Binding fills a card from these arrays and shows a
 * badge on the new or beauty card while its mark is pending. A tap posts a call 200 ms later that
 * reports the card's action id to the PositionListener and hides the card's badge. The outer
 * bindViewHolder only forces a full rebind of the cards when the new-animation payload arrives.
 */
package com.priledor.style.picscollage;

import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.keyboardutils.view.HSGifImageView;

import java.util.List;

final class TemplateGridDelegate extends ItemDelegate {
    TemplateAdapter adapter;
    HomeAdapter.PositionListener listener;

    @Override
    public final boolean isForViewType(Object o) {
        return ((HomeItem) o).type == 6;
    }

    TemplateGridDelegate(HomeAdapter.PositionListener callback) {
        this.listener = callback;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.jc, parent, false);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.ay2);
        // Side padding is screenWidth times 0.041666668 and top padding is screenWidth times
        // 0.055555556. On a 1080-pixel-wide screen that gives 45 px on each side and 60 px on top,
        // truncated by the int cast.
        int horizontalSpacing = (int) (DisplayUtils2.screenWidth * 0.041666668F);
        recyclerView.setPadding(horizontalSpacing,
                (int) (DisplayUtils2.screenWidth * 0.055555556F), horizontalSpacing, 0);
        // Six spans allow rows of two or of three cards: cards 0 and 1 use 3 spans each and fill
        // the first row, while cards 2, 3 and 4 use 2 spans each and fill the second.
        GridLayoutManager layoutManager = new GridLayoutManager(AppContext.context, 6);
        // The first two items take half a row, the rest a third.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                return position != 0 && position != 1 ? 2 : 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Each holder gets its own TemplateAdapter; the field keeps only the latest one.
        adapter = new TemplateAdapter();
        recyclerView.setAdapter(adapter);
        // GridViewHolder finds this same recycler id again, so the payload refresh in
        // bindViewHolder reaches this adapter.
        return new GridViewHolder(root);
    }

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder viewHolder, List payloads, boolean isScrolling, boolean isThumbOnly) {
        // Only a PAYLOAD_NEW_ANIMATION first payload does anything, and it makes every card rebind
        // and re-read its badge state. Other binds change nothing, because the cards come from
        // fixed arrays rather than from item.
        if (!payloads.isEmpty() && (payloads.get(0) instanceof String) && payloads.get(0).equals(HomeAdapter.PAYLOAD_NEW_ANIMATION)) {
            ((GridViewHolder) viewHolder).recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public final int getSpanCount() {
        return 2;
    }


    final class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {

        private final String labelBeauty = AppContext.getAppContext().getResources()
                .getString(R.string.we);
        private final String labelOther = AppContext.getAppContext().getResources()
                .getString(R.string.bf);
        private final String labelNew = AppContext.getAppContext().getResources()
                .getString(
                        R.string.a4g);
        private final String labelFilter = AppContext.getAppContext().getResources()
                .getString(
                        R.string.a4m);
        private final String labelMore = AppContext.getAppContext().getResources()
                .getString(R.string.a4k);

        /**
         * labels, thumbResIds, iconResIds and actionIds are index-aligned with five entries each.
         * getItemCount uses labels, so every array must keep the same length. Example: card 3
         * shows labelFilter and reports action 3.
         */
        private final String[] labels = {labelBeauty, labelOther, labelNew, labelFilter, labelMore};
        private final int[] thumbResIds = {R.drawable.a2v, R.drawable.a2t,
                R.drawable.a3d, R.drawable.a3f, R.drawable.a2z};
        private final int[] iconResIds = {R.drawable.a2w, R.drawable.a2u, R.drawable.a3e,
                R.drawable.a3g, R.raw.a5};
        final int[] actionIds = {9, 8, 0, 3, 11};


        final class TemplateViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            HSGifImageView gifView;
            View overlayView;
            View frameView;
            ImageView badgeView;

            /**
             * itemViewType 0, used for cards 0 and 1, moves the gif to a 13% left margin and
             * narrows it to 22% of the parent's width. Type 1 keeps the layout's own values.
             */
            TemplateViewHolder(View view, int itemViewType) {
                super(view);
                this.titleView = (TextView) view.findViewById(R.id.b_x);
                this.gifView = (HSGifImageView) view.findViewById(R.id.r4);
                this.overlayView = view.findViewById(R.id.ah9);
                this.frameView = view.findViewById(R.id.nc);
                this.badgeView = (ImageView) view.findViewById(R.id.r6);
                if (itemViewType == 0) {
                    ((PercentRelativeLayout.LayoutParams) this.gifView.getLayoutParams()).getPercentLayoutInfo().leftMarginPercent =
                            0.13F;
                    ((PercentRelativeLayout.LayoutParams) this.gifView.getLayoutParams()).getPercentLayoutInfo().widthPercent =
                            0.22F;
                }

            }
        }


        TemplateAdapter() {
        }

        public final TemplateAdapter.TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.j_, parent, false);
            return new TemplateViewHolder(view, viewType);
        }

        public final void onBindViewHolder(TemplateAdapter.TemplateViewHolder holder, final int position) {
            int adapterPosition = holder.getAdapterPosition();
            holder.titleView.setText(labels[adapterPosition]);
            // Only the more card gets two lines. Every other card is set back to one, because a
            // recycled holder may have shown the more card before.
            if (labels[adapterPosition].equals(labelMore)) {
                holder.titleView.setLines(2);
            } else {
                holder.titleView.setLines(1);
            }

            holder.gifView.setImageResource(iconResIds[adapterPosition]);
            holder.overlayView.setBackgroundResource(thumbResIds[adapterPosition]);
            // isNew is captured by the click lambda, so whether a tap records the visit depends on
            // the card's label at bind time.
            boolean isBeauty = TextUtils.equals(labelBeauty, labels[position]);
            boolean isNew = TextUtils.equals(labelNew, labels[position]);
            if (isNew && NewMarkManager.getInstance().hasNewMarkFor(NewMarkManager.homeEffects)) {
                holder.badgeView.setVisibility(View.VISIBLE);
                playScaleIn(holder.badgeView);
            } else if (isBeauty && com.priledor.style.picscollage.FeatureMenuManager.getInstance().hasNewMark("MENU_HOME_BEAUTY")) {
                holder.badgeView.setVisibility(View.VISIBLE);
                playScaleIn(holder.badgeView);
            } else {
                // Hiding here clears a badge a recycled holder may still show from its previous
                // card.
                holder.badgeView.setVisibility(View.GONE);
            }


            holder.frameView.setOnClickListener(view -> {
                handleClickDelayed(adapterPosition, holder, isNew, view);
            });
        }


        private void handleClickDelayed(int position, final TemplateViewHolder holder, boolean isNew, final View
                view) {
            // Defers the click handling by 200 ms after the tap.
            view.postDelayed(() -> {
                handleClick(position, holder, isNew);
            }, 200);
        }

        /**
         * Nothing happens without a listener. With one, the card's action id is sent and its badge
         * is hidden whatever the label. Only the new card records the visit, so a beauty badge
         * comes back on the next bind while FeatureMenuManager still reports its mark.
         */
        private void handleClick(int position, TemplateViewHolder holder, boolean isNew) {
            if (TemplateGridDelegate.this.listener != null) {
                TemplateGridDelegate.this.listener.onPosition(actionIds[position]);
                holder.badgeView.setVisibility(View.GONE);
                if (isNew) {
                    NewMarkManager.getInstance().markVisited(NewMarkManager.homeEffects);
                }
            }
        }

        public final int getItemCount() {
            return this.labels.length;
        }


        /**
         * Scales the badge from nothing to full size around its centre over 500 ms and holds the
         * end state; a null view is skipped.
         */
        private void playScaleIn(View badgeView) {
            if (badgeView == null) {
                return;
            }
            ScaleAnimation anim = new ScaleAnimation
                    (0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(500);
            anim.setRepeatCount(0);
            anim.setFillAfter(true);

            badgeView.startAnimation(anim);
        }

        public final int getItemViewType(int position) {
            // Positions 0 and 1 get type 0 and the rest type 1, so wide and narrow cards never
            // share holders and the percent change made in TemplateViewHolder stays on the wide
            // ones.
            return position > 1 ? 1 : 0;
        }
    }
}
