/*
 * Renders a home-screen row as a three-column grid of six feature tiles, each with a title, an
 * icon and an optional badge. createViewHolder inflates the row and gives it a FuncAdapter, which
 * builds its tile lists once in its constructor. The outer bindViewHolder only refreshes the inner
 * grid when the new-animation payload arrives. A tap waits 200 ms, then passes the tile's action
 * id to the PositionListener and, for the new tile, clears its badge through NewMarkManager. Badge
 * state is read from NewMarkManager, FeatureMenuManager and CleanPhotoManager on each full bind,
 * so a full rebind is what makes a changed mark show or vanish.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class HomeFuncGridDelegate extends ItemDelegate {
    FuncAdapter adapter;
    /**
     * Receives the action id of a tapped tile; handleClick checks it for null before each call.
     */
    HomeAdapter.PositionListener listener;

    @Override
    public final boolean isForViewType(Object item) {
        // Any item that is not a HomeItem throws ClassCastException here. Type 3 is also the
        // type ToolGridDelegate claims.
        return ((HomeItem) item).type == 3;
    }

    public HomeFuncGridDelegate(HomeAdapter.PositionListener callback) {
        this.listener = callback;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // The row is inflated with attachToRoot false because the RecyclerView attaches the holder
        // view itself.
        GridViewHolder holder = new GridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.jb, parent, false));
        // Three columns, so the six tiles FuncAdapter builds fill two rows of three.
        holder.recyclerView.setLayoutManager(new GridLayoutManager(AppContext.context, 3));
        // Each new holder gets a fresh adapter and this field is overwritten. The refresh in
        // bindViewHolder uses the adapter of the holder being bound.
        this.adapter = new HomeFuncGridDelegate.FuncAdapter();
        holder.recyclerView.setAdapter(this.adapter);
        return holder;
    }

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder viewHolder, List payloads, boolean isScrolling, boolean isThumbOnly) {
        // Only a first payload equal to PAYLOAD_NEW_ANIMATION triggers work. Other binds leave the
        // grid as it is, because its tiles come from FuncAdapter's constructor and not from item.
        // notifyDataSetChanged rebinds every tile without a payload, so badges are re-read and
        // their scale-in replays.
        if (!payloads.isEmpty() && (payloads.get(0) instanceof String) && payloads.get(0).equals(HomeAdapter.PAYLOAD_NEW_ANIMATION)) {
            ((GridViewHolder) viewHolder).recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public final int getSpanCount() {
        // Value reported through the ItemDelegate contract; the nested grid's three columns are
        // set separately in createViewHolder.
        return 2;
    }

    /**
     * Supplies the nested grid's tiles from three index-aligned lists: entry i of titles,
     * iconResIds and actionIds belongs to tile i. getItemCount uses the size of titles, so all
     * three lists must grow together.
     */
    final class FuncAdapter extends RecyclerView.Adapter<FuncAdapter.FuncViewHolder> {

        /**
         * Each label is resolved once per adapter. Bind and click logic pick a tile's branch by
         * comparing its title against these strings, so two labels with equal text would select
         * the same branch.
         */
        private final String labelNew = AppContext.getAppContext().getResources()
                .getString(
                        R.string.a4g);
        private final String labelMenu = AppContext.getAppContext().getResources()
                .getString(
                        R.string.a4i);
        private final String labelEdit = AppContext.getAppContext().getResources()
                .getString(
                        R.string.a4f);
        private final String labelFilter = AppContext.getAppContext().getResources()
                .getString(
                        R.string.a4e);
        private final String labelBeauty = AppContext.getAppContext().getResources()
                .getString(
                        R.string.a4a);
        private final String labelOther = com.priledor.style.picscollage.AppContext.getAppContext().getResources().getString(R.string.a4c);
        private final List<String> titles;
        private final List<Integer> iconResIds;
        final List<Integer> actionIds;
        private Set<String> seenKeys;


        public final HomeFuncGridDelegate.FuncAdapter.FuncViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HomeFuncGridDelegate.FuncAdapter.FuncViewHolder(LayoutInflater.from(AppContext.getAppContext()).inflate(R.layout.j9, parent, false));
        }

        public final int getItemViewType(int position) {
            // All tiles share one view type, so holders inflated from layout j9 are reused across
            // every position.
            return 0;
        }

        @Override
        public final void onBindViewHolder(HomeFuncGridDelegate.FuncAdapter.FuncViewHolder funcViewHolder, final int position) {
            // Title and icon are set on every bind because a recycled holder still carries the
            // previous tile's values.
            funcViewHolder.titleView.setText(titles.get(position));
            funcViewHolder.iconView.setBackgroundResource(iconResIds.get(position));
            // Badge branches are tried in order: new, edit, beauty, menu, then hidden. The first
            // three show the badge and play a 500 ms scale from 0 to 1 around the tile's centre,
            // held at full size by fill-after.
            if (TextUtils.equals(labelNew, titles.get(position))
                    && NewMarkManager.getInstance().hasNewMarkFor(NewMarkManager.homeEffects)) {
                funcViewHolder.badgeView.setImageResource(R.drawable.a3a);
                funcViewHolder.badgeView.setVisibility(View.VISIBLE);
                if (funcViewHolder.itemView != null) {
                    ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(500);
                    anim.setRepeatCount(0);
                    anim.setFillAfter(true);
                    funcViewHolder.itemView.startAnimation(anim);
                }
            } else if (TextUtils.equals(labelEdit, titles.get(position))
                    && com.priledor.style.picscollage.FeatureMenuManager.getInstance().hasNewMark("MENU_HOME_EDIT")) {
                funcViewHolder.badgeView.setVisibility(View.VISIBLE);
                if (funcViewHolder.itemView != null) {
                    ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(500);
                    anim.setRepeatCount(0);
                    anim.setFillAfter(true);
                    funcViewHolder.itemView.startAnimation(anim);
                }
            } else if (TextUtils.equals(labelBeauty, titles.get(position))
                    && com.priledor.style.picscollage.FeatureMenuManager.getInstance().hasNewMark("MENU_HOME_BEAUTY")) {
                funcViewHolder.badgeView.setImageResource(R.drawable.a3a);
                funcViewHolder.badgeView.setVisibility(View.VISIBLE);
                if (funcViewHolder.itemView != null) {
                    ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(500);
                    anim.setRepeatCount(0);
                    anim.setFillAfter(true);
                    funcViewHolder.itemView.startAnimation(anim);
                }
            } else if (TextUtils.equals(titles.get(position), labelMenu)) {
                com.priledor.style.picscollage.AlbumSettings.isAlbumPinningDisabled();
                // For the menu tile the badge follows CleanPhotoManager's guide flag and is shown
                // without any animation.
                if (com.priledor.style.picscollage.CleanPhotoManager.getInstance().shouldShowGuide()) {
                    funcViewHolder.badgeView.setVisibility(View.VISIBLE);
                    funcViewHolder.badgeView.setImageResource(R.drawable.a3a);
                } else {
                    funcViewHolder.badgeView.setImageResource(R.drawable.a3a);
                    funcViewHolder.badgeView.setVisibility(View.GONE);
                }
            } else {
                // Hiding the badge here clears a badge left visible by the tile this recycled
                // holder showed before.
                funcViewHolder.badgeView.setVisibility(View.GONE);
            }
            // position is captured at bind time, so a tap uses the index the tile had when it was
            // last bound.
            funcViewHolder.itemView.setOnClickListener(view -> {
                handleClickDelayed(position, funcViewHolder, view);
            });
            // Pressing shrinks the icon; releasing or cancelling bounces it back to full size.
            funcViewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    boolean handled;
                    switch (event.getAction()) {
                        // A zero-length animation with fill-after snaps the icon to 90% and holds
                        // it there until release.
                        case MotionEvent.ACTION_DOWN:
                            if (funcViewHolder.iconView != null) {
                                ScaleAnimation anim = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                anim.setFillAfter(true);
                                anim.setDuration(0);
                                funcViewHolder.iconView.startAnimation(anim);
                            }

                            handled = false;
                            break;
                        // ACTION_CANCEL is handled like ACTION_UP, so a drag off the tile also
                        // restores the icon. The case then falls into default, which still reports
                        // the touch as unhandled.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            View icon = funcViewHolder.iconView;
                            if (icon != null) {
                                ScaleAnimation growAnim = new ScaleAnimation(0.9f, 1.05f, 0.9f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                growAnim.setDuration(120);
                                ScaleAnimation shrinkAnim = new ScaleAnimation(1.05f, 1f, 1.05f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                shrinkAnim.setDuration(80);
                                growAnim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public final void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public final void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public final void onAnimationEnd(Animation animation) {
                                        icon.startAnimation(shrinkAnim);
                                    }
                                });
                                icon.startAnimation(growAnim);
                            }
                        default:
                            handled = false;
                            break;
                    }

                    // Returning false lets the view's own touch handling run, so the click
                    // listener set above still fires on release.
                    return handled;
                }
            });
        }


        /**
         * An empty payload list falls back to the full bind through super. Any payload only
         * replays the 500 ms scale-in on the tile and leaves its title, icon, badge and listeners
         * as they were last bound.
         */
        @Override
        public final void onBindViewHolder(FuncViewHolder funcViewHolder, int position, List payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(funcViewHolder, position, payloads);
            } else {
                if (funcViewHolder.itemView != null) {
                    ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(500);
                    anim.setRepeatCount(0);
                    anim.setFillAfter(true);
                    funcViewHolder.itemView.startAnimation(anim);
                }

            }

        }

        @Override
        public final void onViewRecycled(FuncViewHolder funcViewHolder) {
            // Only item views that are AdContainerView get released; plain tile views go straight
            // to super.
            if (funcViewHolder.itemView instanceof AdContainerView) {
                ((AdContainerView) funcViewHolder.itemView).release();
                com.priledor.style.picscollage.Logger.debug("Home func ad released");
            }

            super.onViewRecycled(funcViewHolder);
        }

        FuncAdapter() {
            this.titles = new ArrayList();
            this.iconResIds = new ArrayList();
            this.actionIds = new ArrayList();
            this.seenKeys = new HashSet();

            // The order of these adds fixes tile order: positions 0 to 5 are new, beauty, edit,
            // filter, menu and other, with action ids 0, 9, 5, 7, 4 and 8.
            this.titles.add(this.labelNew);
            this.iconResIds.add(R.drawable.a38);
            this.actionIds.add(0);
            this.titles.add(this.labelBeauty);
            this.iconResIds.add(R.drawable.a31);
            this.actionIds.add(9);
            this.titles.add(this.labelEdit);
            this.iconResIds.add(R.drawable.a36);
            this.actionIds.add(5);
            this.titles.add(this.labelFilter);
            this.iconResIds.add(R.drawable.a34);
            this.actionIds.add(7);
            this.titles.add(this.labelMenu);
            this.iconResIds.add(R.drawable.a37);
            this.actionIds.add(4);
            this.titles.add(this.labelOther);
            this.iconResIds.add(R.drawable.a33);
            this.actionIds.add(8);
        }

        private void handleClickDelayed(int position, final FuncViewHolder holder, final View
                view) {
            // The tap is acted on 200 ms later, which equals the 120 ms grow plus the 80 ms settle
            // started on release, so the bounce can finish first.
            view.postDelayed(() -> {
                handleClick(position, holder);
            }, 200);
        }

        /**
         * Example: a tap on position 4 sends actionIds.get(4), which is 4, to the listener and
         * then logs, since that tile is not the new one. Only the new tile with its badge visible
         * hides the badge and records the visit; if the badge is already gone, no visit is
         * recorded.
         */
        private void handleClick(int position, FuncViewHolder holder) {
            if (HomeFuncGridDelegate.this.listener != null) {
                HomeFuncGridDelegate.this.listener.onPosition(this.actionIds.get(position));
            }

            if (TextUtils.equals(labelNew, titles.get(position)) && holder.badgeView.getVisibility() == View.VISIBLE) {
                holder.badgeView.setVisibility(View.GONE);
                NewMarkManager.getInstance().markVisited(NewMarkManager.homeEffects);
            }else{
                Logger.debug("new mark not appear");
            }

        }

        public final int getItemCount() {
            return this.titles.size();
        }

        /**
         * Holds the four views of the tile layout; bind and touch code read titleView, iconView
         * and badgeView.
         */
        final class FuncViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            TextView subtitleView;
            ImageView iconView;
            ImageView badgeView;

            public FuncViewHolder(View view) {
                super(view);
                this.titleView = (TextView) view.findViewById(R.id.b_x);
                this.iconView = (ImageView) view.findViewById(R.id.r4);
                this.badgeView = (ImageView) view.findViewById(R.id.r6);
                subtitleView = (TextView) view.findViewById(R.id.ha);
            }
        }


    }
}
