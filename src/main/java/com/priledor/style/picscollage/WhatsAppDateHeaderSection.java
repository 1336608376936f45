/*
 * Renders a collapsible header row that groups file rows under one of four time buckets. The row
 * shows a title, a size label, an expand arrow and a three-state check box. The child rows live in
 * items. When a child's parentHeader points here, each of its setChecked calls runs
 * refreshCheckState, so the header's checkState follows its children. Clicking the header's box
 * pushes one checked value down to every child, then asks the adapter to rebind so the header and
 * the children redraw together.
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
import java.util.List;

import com.bridazo.test.view.RobotoMediumTextView;

public final class WhatsAppDateHeaderSection extends BaseItem implements ExpandableItem<WhatsAppOtherJunkItem>, TreeNode {
    /**
     * Picks the title in bindViewHolder: 4, 3, 2 and 1 each select one of the four category
     * strings, and any other value sets no title text.
     */
    private int timeCategory;
    public List<WhatsAppOtherJunkItem> items = new ArrayList<>();
    /**
     * Three-state value passed to the check box: 0 means no children checked, 1 some, 2 all. Both
     * the click handler and refreshCheckState write it directly.
     */
    int checkState = 0;
    private String sizeText;
    /**
     * Starts expanded, and bindViewHolder picks the arrow icon from it.
     */
    private boolean expanded = true;

    public WhatsAppDateHeaderSection(int timeCategory, String sizeText) {
        this.timeCategory = timeCategory;
        this.sizeText = sizeText;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is identity, so two headers with the same category and size text stay distinct
        // entries.
        return this == obj;
    }

    @Override
    public List<WhatsAppOtherJunkItem> getSubItems() {
        return items;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getExpansionLevel() {
        // Headers sit at the top level of the tree.
        return 0;
    }
    @Override
    public int getLayoutId() {
        return R.layout.item_whats_app_all_junk_head_layout;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(final CommonAdapter adapter, LayoutInflater inflater,
                                ViewGroup parent) {
        final DateHeaderViewHolder holder = new DateHeaderViewHolder(
                inflater.inflate(R.layout.item_whats_app_all_junk_head_layout, parent, false), adapter);
        return holder;
    }

    @Override
    public void bindViewHolder(final CommonAdapter adapter, RecyclerView.ViewHolder h,
                               int position) {
        final DateHeaderViewHolder holder = (DateHeaderViewHolder) h;
        if(timeCategory == 4){
            holder.titleText.setText(R.string.whats_app_category_today);
        }else if(timeCategory == 3){
            holder.titleText.setText(R.string.whats_app_category_yesterday);
        }else if(timeCategory == 2){
            holder.titleText.setText(R.string.whats_app_category_week);
        }else if(timeCategory == 1){
            holder.titleText.setText(R.string.whats_app_category_week_ago);
        }
        holder.expandArrow.setImageResource(expanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
        holder.totalText.setText(sizeText);

        holder.checkBox.setCheckedState(checkState);
        // The tag carries this header, so the click listener can recover it from the view it
        // receives.
        holder.checkBox.setTag(this);
        holder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onClick(ThreeStatesCheckBox checkBox, int newState) {
                WhatsAppDateHeaderSection header = (WhatsAppDateHeaderSection) checkBox.getTag();
                // An empty or partly checked box becomes fully checked, and a full box becomes
                // empty; the widget's newState is not used. Example: with 1 of 3 children checked,
                // checkState is 1, so all three children are checked and the header ends at 2.
                boolean checked = checkState == 0 || checkState == 1;
                // This is set before the loop, and each child's setChecked then calls
                // refreshCheckState when its parentHeader is this header, which recomputes the
                // same value.
                header.checkState = checked ?  2 : 0;
                for(WhatsAppOtherJunkItem item : header.items) {
                    item.setChecked(checked);
                }
                // A full rebind makes the child rows redraw their boxes along with the header.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Counts the checked children: none gives 0, all gives 2, and anything between gives 1. An
     * empty items list hits the zero test first and yields 0, not 2. Example: 2 of 5 checked gives
     * 1.
     */
    public void refreshCheckState() {
        int state = 0;
        for (WhatsAppOtherJunkItem child : items) {
            if (child.checked) {
                ++state;
            }
        }
        if (state == 0) {
            checkState = 0;
        } else if (state == items.size()) {
            checkState = 2;
        } else {
            checkState = 1;
        }
    }

    final class DateHeaderViewHolder extends BaseViewHolder {
        RobotoMediumTextView titleText;
        AppCompatImageView expandArrow;
        TextView totalText;
        ThreeStatesCheckBox checkBox;
        public DateHeaderViewHolder(View itemView, CommonAdapter adapter) {
            super(itemView, adapter);
            titleText = (RobotoMediumTextView) itemView.findViewById(R.id.item_head_time_text);
            expandArrow = (AppCompatImageView) itemView.findViewById(R.id.item_head_down_view);
            checkBox = itemView.findViewById(R.id.item_head_check_box);
            totalText = itemView.findViewById(R.id.item_head_total);
        }

        @Override
        public void addAnimators(List<Animator> animators, int position,
                                     boolean includeBound) {
            AnimatorUtils.addItemAnimator(animators, itemView, adapter.getRecyclerView());
        }

        @Override
        public void expand(int position) {
            super.expand(position);
            // Rebinds this row with a payload only when the adapter now reports the position
            // expanded.
            if (adapter.isExpanded(position)) {
                adapter.notifyItemChanged(position, true);
            }
        }

        @Override
        public void collapse(int position) {
            super.collapse(position);
            // Mirrors expand: the row is rebound only when the adapter now reports the position
            // collapsed.
            if (!adapter.isExpanded(position)) {
                adapter.notifyItemChanged(position, true);
            }
        }
    }
}
