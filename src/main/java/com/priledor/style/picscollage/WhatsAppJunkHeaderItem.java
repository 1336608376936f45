/*
 * Represents one age-bucket header above rows of media files. It holds the
 * WhatsAppMediaJunkSection rows, starts expanded, and shows the bucket label, an expand arrow, the
 * bucket's size text and a three-state checkbox. Clicking the checkbox sets checkState to 2 or 0
 * and pushes the matching value to every file slot of every row through updateCheckedStates. It
 * then calls notifyDataSetChanged so the whole list rebinds. After an expand or collapse, the view
 * holder rebinds the header so the arrow follows the expanded flag.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridazo.test.view.ThreeStatesCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WhatsAppJunkHeaderItem extends BaseItem implements ExpandableItem,
            TreeNode {
        /**
         * Identity equality: two headers with the same category and title are still different
         * items.
         */
        @Override
        public final boolean equals(Object o) {
            return this == o;
        }

        private String title;
        public List<WhatsAppMediaJunkSection> children = new ArrayList();
        private int category;
        /**
         * Checkbox state shown by the header; this class only ever writes 0 or 2 into it.
         */
        int checkState = 0;
        private boolean expanded = true;


        public WhatsAppJunkHeaderItem(int category, String title) {
            this.category = category;
            this.title = title;
        }

        @Override
        public final boolean isExpanded() {
            return this.expanded;
        }

        @Override
        public final void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        @Override
        public final List<WhatsAppMediaJunkSection> getSubItems() {
            return this.children;
        }

        @Override
        public final int getLayoutId() {
            return AppResources3.LayoutRes.item_whats_app_all_junk_head_layout;
        }

        @Override
        public final RecyclerView.ViewHolder createViewHolder(CommonAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
            return new HeaderViewHolder(inflater.inflate(AppResources3.LayoutRes.item_whats_app_all_junk_head_layout, parent, false), adapter);
        }

        @Override
        public final void bindViewHolder(CommonAdapter adapter, RecyclerView.ViewHolder holder, int position) {
            HeaderViewHolder headerViewHolder = ((HeaderViewHolder) holder);
            // Category numbers match the buckets built from JunkFileUtils.getTimeCategory. Any
            // other value leaves whatever label the recycled view already showed.
            switch (category) {
                case 1:
                    headerViewHolder.timeText.setText(AppResources3.StringRes.whats_app_category_week_ago);
                    break;
                case 2:
                    headerViewHolder.timeText.setText(AppResources3.StringRes.whats_app_category_week);
                    break;
                case 3:
                    headerViewHolder.timeText.setText(AppResources3.StringRes.whats_app_category_yesterday);
                    break;
                case 4:
                    headerViewHolder.timeText.setText(AppResources3.StringRes.whats_app_category_today);
                    break;
            }
            headerViewHolder.arrowView.setImageResource(this.expanded ? AppResources3.DrawableRes.ic_expand_less : AppResources3.DrawableRes.ic_expand_more);
            headerViewHolder.totalText.setText(title);
            headerViewHolder.checkBox.setCheckedState(checkState);
            headerViewHolder.checkBox.setTag(this);
            headerViewHolder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
                @Override
                public void onClick(ThreeStatesCheckBox checkBox, int prevState) {

                    // The header is read from the checkbox tag set just above, which is this item.
                    List<WhatsAppMediaJunkSection> items = ((WhatsAppJunkHeaderItem) checkBox.getTag()).children;
                    WhatsAppJunkHeaderItem headerItem = (WhatsAppJunkHeaderItem) checkBox.getTag();
                    // States 0 and 1 switch to fully checked (2), a fully checked header clears to 0
                    boolean check = checkState == 0 || checkState == 1 ? true : false;
                    headerItem.checkState = check == true ? 2 : 0;
                    for (WhatsAppMediaJunkSection item : items) {
                        Map<Integer, Boolean> subChecks = new HashMap<>();
                        // Always fills slots 0 to 2, and slots past the row's file count are
                        // false. For example, a row of two files with check true gives {0: true,
                        // 1: true, 2: false}.
                        for (int i = 0; i < 3; i++) {
                            if (i < item.files.size()) {
                                subChecks.put(i, check);
                            } else {
                                subChecks.put(i, false);
                            }
                        }
                        item.updateCheckedStates(subChecks);
                    }
                    // A whole-set notification rebinds every row. In the detail activity it also
                    // reaches the observer that refreshes the total and the clean button.
                    adapter.notifyDataSetChanged();
                }
            });
        }
        public final int getSpanSize() {
            return 0;
        }

        final class HeaderViewHolder extends BaseViewHolder {
            TextView timeText;
            AppCompatImageView arrowView;
            TextView totalText;
            ThreeStatesCheckBox checkBox;

            public HeaderViewHolder(View view, CommonAdapter adapter1) {
                super(view, adapter1);
                timeText = view.findViewById(AppResources3.ViewIds.item_head_time_text);
                arrowView = (AppCompatImageView) view.findViewById(AppResources3.ViewIds.item_head_down_view);
                checkBox = (ThreeStatesCheckBox) view.findViewById(AppResources3.ViewIds.item_head_check_box);
                totalText = (TextView) view.findViewById(AppResources3.ViewIds.item_head_total);
            }

            @Override
            public void expand(int position) {
                super.expand(position);
                // Rebinds this header with payload true only if the adapter now reports it
                // expanded, which redraws the arrow icon; collapse mirrors this.
                if (adapter.isExpanded(position)) {
                    adapter.notifyItemChanged(position, true);
                }
            }

            @Override
            public void collapse(int position) {
                super.collapse(position);
                if (!adapter.isExpanded(position)) {
                    adapter.notifyItemChanged(position, true);
                }
            }

            @Override
            public void addAnimators(List<Animator> animators, int position, boolean isGrid) {
                AnimatorUtils.addItemAnimator(animators, itemView, adapter.getRecyclerView());
            }
        }
    }
