/*
 * Renders a home row as a four-column grid of four tool tiles plus a separate thumbnail that
 * reports action 8. ToolAdapter builds parallel lists of titles, icons and action ids in its
 * constructor. Each bind sets a tile's text and icon, shows the new badge while NewMarkManager
 * holds a home-effects mark, and wires the tap and touch handlers. A tap runs 200 ms later: it
 * sends the tile's action id to the PositionListener and, for the new tile with a visible badge,
 * hides the badge and marks it visited. The outer bindViewHolder reacts only to the new-animation
 * payload, by rebinding every tile.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ToolGridDelegate extends ItemDelegate {
    HomeAdapter.PositionListener listener;
    RecyclerView.Adapter<ToolAdapter.ToolViewHolder> adapter;

    @Override
    public final boolean isForViewType(Object item) {
        // Same check as HomeFuncGridDelegate, so both delegates claim type 3 items. Objects that
        // are not HomeItem throw ClassCastException.
        return ((HomeItem) item).type == 3;
    }

    ToolGridDelegate(HomeAdapter.PositionListener listener) {
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        NestedViewHolder holder = new NestedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.jd, parent, false));

        RecyclerView recyclerView = holder.recyclerView;
        // Four columns, so the four tiles ToolAdapter builds fill one row.
        recyclerView.setLayoutManager(new GridLayoutManager(AppContext.context, 4));
        // Overwritten by every new holder; the payload refresh below uses the bound holder's own
        // grid adapter.
        adapter = new ToolAdapter();
        recyclerView.setAdapter(adapter);
        // The thumbnail is wired once per holder at creation, not on each bind.
        holder.thumbView.setOnClickListener(this::onMoreClicked);
        return holder;
    }

    /**
     * Reports action 8, the same id the other home grids give their other tile.
     */
    private void onMoreClicked(View view) {
        listener.onPosition(8);
    }

    @Override
    public final void bindViewHolder(Object object, RecyclerView.ViewHolder viewHolder, List payloads, boolean isScrolling, boolean isThumbOnly) {
        // Only a PAYLOAD_NEW_ANIMATION first payload has an effect: the inner grid rebinds every
        // tile, re-reading the new mark and replaying its scale-in. Tile content comes from
        // ToolAdapter, not from object.
        if (!payloads.isEmpty() && (payloads.get(0) instanceof String) && payloads.get(0).equals(HomeAdapter.PAYLOAD_NEW_ANIMATION)) {
            ((NestedViewHolder) viewHolder).recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public final int getSpanCount() {
        return 2;
    }

    /**
     * Serves the tool tiles from three index-aligned lists filled in the constructor. getItemCount
     * uses titles, so an added tile needs an entry in all three lists.
     */
    final class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolViewHolder> {
        /**
         * Tiles are told apart by comparing their titles against these strings; only labelNew
         * drives the badge and visit logic here.
         */
        private final String labelNew = AppContext.getAppContext().getResources()
                .getString(
                        R.string.a4g);
        private final String labelCut = AppContext.getAppContext().getResources()
                .getString(
                        R.string.a4f);
        private final String labelFilter = AppContext.getAppContext().getResources()
                .getString(
                        R.string.a4e);
        private final String labelDefault = com.priledor.style.picscollage.AppContext.getAppContext()
                .getResources()
                .getString(
                        R.string.a4b);
        private final List<String> titles;
        private final List<Integer> iconResIds;
        private final List<Integer> actionIds;

        public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AppContext.getAppContext()).inflate(R.layout.j9, parent, false);
            return new ToolViewHolder(view);
        }

        public void onBindViewHolder(ToolViewHolder holder, final int position) {
            String title = titles.get(position);
            if (TextUtils.equals(labelNew, title)) {
                title = com.priledor.style.picscollage.AppContext.getAppContext().getResources().getString(R.string.a4g);
            }
            holder.titleView.setText(title);
            // Text and icon are set on every bind so a recycled holder shows its current tile.
            holder.iconView.setBackgroundResource(iconResIds.get(position));
            // Only the new tile can show a badge. While NewMarkManager holds a home-effects mark,
            // the badge is shown and the whole tile scales in from 0 to 1 over 500 ms. In every
            // other case the badge is hidden, which clears what a recycled holder left behind.
            if (TextUtils.equals(labelNew, titles.get(position))
                    && NewMarkManager.getInstance().hasNewMarkFor(NewMarkManager.homeEffects)) {
                holder.badgeView.setVisibility(View.VISIBLE);
                if (holder.itemView != null) {
                    ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(500);
                    anim.setRepeatCount(0);
                    anim.setFillAfter(true);
                    holder.itemView.startAnimation(anim);
                }
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }


            holder.itemView.setOnClickListener(view -> {
                handleClickDelayed(position, holder, view);
            });
            // The touch handler only animates and returns false, so the click listener above still
            // fires.
            holder.itemView.setOnTouchListener((view, event) -> {
                return handleTouch(holder, view, event);
            });
        }


        @Override
        public void onBindViewHolder(final ToolViewHolder holder, final int position, final List
                payloads) {
            // Without payloads the full bind runs through super. With any payload only the tile's
            // 500 ms scale-in replays and nothing else is rebound.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if (holder.itemView != null) {
                    ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(500);
                    anim.setRepeatCount(0);
                    anim.setFillAfter(true);
                    holder.itemView.startAnimation(anim);
                }

            }
        }

        @Override
        public void onViewRecycled(ToolViewHolder holder) {
            // Release applies only when the item view is an AdContainerView; ordinary tiles go
            // straight to super.
            if (holder.itemView instanceof AdContainerView) {
                ((AdContainerView) holder.itemView).release();
                com.priledor.style.picscollage.Logger.debug("Home func ad released");
            }
            super.onViewRecycled(holder);
        }

        ToolAdapter() {
            this.titles = new ArrayList<>();
            this.iconResIds = new ArrayList<>();
            this.actionIds = new ArrayList<>();

            // Tile order is cut, default, filter, new, with action ids 5, 12, 7 and 0, so position
            // 3 is the tile whose badge is tracked.
            this.titles.add(labelCut);
            this.iconResIds.add(R.drawable.a36);
            this.actionIds.add(5);
            this.titles.add(labelDefault);
            this.iconResIds.add(R.drawable.a32);
            this.actionIds.add(12);
            this.titles.add(labelFilter);
            this.iconResIds.add(R.drawable.a34);
            this.actionIds.add(7);
            this.titles.add(labelNew);
            this.iconResIds.add(R.drawable.a38);
            this.actionIds.add(0);
        }


        /**
         * The action runs 200 ms after the tap, matching the 120 ms grow plus 80 ms settle that
         * handleTouch starts on release.
         */
        private void handleClickDelayed(int position, final ToolViewHolder holder, final View
                view) {
            view.postDelayed(() -> {
                handleClick(position, holder);
            }, 200);
        }

        /**
         * Example: a tap on position 1 sends actionIds.get(1), which is 12, to the listener and
         * then logs. Only the new tile with a visible badge hides the badge and marks home effects
         * visited.
         */
        private void handleClick(int position, ToolViewHolder holder) {
            if (ToolGridDelegate.this.listener != null) {
                ToolGridDelegate.this.listener.onPosition(this.actionIds.get(position));
            }

            if (TextUtils.equals(labelNew, titles.get(position)) && holder.badgeView.getVisibility() == View.VISIBLE) {
                holder.badgeView.setVisibility(View.GONE);
                NewMarkManager.getInstance().markVisited(NewMarkManager.homeEffects);
            }else{
                Logger.debug("new mark not appear");
            }
        }

        // Pressing shrinks the icon; releasing or cancelling bounces it back to full size.
        private boolean handleTouch(ToolViewHolder holder, final View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Down applies the 0.9 scale at once (duration 0), and fill-after holds it
                    // until up or cancel.
                    if (holder.iconView != null) {
                        ScaleAnimation anim = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setFillAfter(true);
                        anim.setDuration(0);
                        holder.iconView.startAnimation(anim);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Up and cancel both grow the icon from 0.9 to 1.05 in 120 ms; the end
                    // listener then starts an 80 ms settle back to 1, a 200 ms bounce in all.
                    // Other actions, such as move, leave the icon unchanged.
                    if (holder.iconView != null) {
                        ScaleAnimation anim = new ScaleAnimation(0.9f, 1.05f, 0.9f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setDuration(120);

                        ScaleAnimation anim2 = new ScaleAnimation(1.05f, 1f, 1.05f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim2.setDuration(80);

                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                holder.iconView.startAnimation(anim2);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        holder.iconView.startAnimation(anim);
                    }
                    break;
            }
            // Returns false for every action, so the view's own touch handling still turns the
            // release into a click.
            return false;
        }


        public final int getItemCount() {
            return this.titles.size();
        }

        public final int getItemViewType(int position) {
            return 0;
        }

        /**
         * Only the title, icon and badge are looked up from layout j9, the same tile layout
         * FuncAdapter inflates.
         */
        final class ToolViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView iconView;
            ImageView badgeView;

            ToolViewHolder(View view) {
                super(view);
                this.titleView = (TextView) view.findViewById(R.id.b_x);
                this.iconView = (ImageView) view.findViewById(R.id.r4);
                this.badgeView = (ImageView) view.findViewById(R.id.r6);
            }
        }
    }

    /**
     * Holds the nested tool grid and the thumbnail whose tap reports action 8.
     */
    final class NestedViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        ImageView thumbView;

        NestedViewHolder(View view) {
            super(view);
            this.recyclerView = (RecyclerView) view.findViewById(R.id.ay2);
            this.thumbView = (ImageView) view.findViewById(R.id.mt);
        }
    }
}
