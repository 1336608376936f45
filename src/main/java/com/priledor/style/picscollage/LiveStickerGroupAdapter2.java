/*
 * Shows the live sticker group tabs, tracking one selected position and whether each tab shows a
 * new mark. Clicking a tab moves the selection and passes the position to the
 * OnGroupSelectListener. Groups picked during the adapter's lifetime are remembered by name in
 * selectedNames, so their mark stays hidden after another tab is chosen. NewMarkManager is told a
 * group was visited whenever its mark is not shown.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.livesticker.LiveStickerGroup;
import com.lantavel.colorcam.widget.NewMarkTextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LiveStickerGroupAdapter2 extends RecyclerView.Adapter {
    private List<LiveStickerGroup> groups;
    private OnGroupSelectListener listener;
    /**
     * Starts at 0, so the first tab is selected before any click.
     */
    private int selectedPosition = 0;
    private Set<String> selectedNames;
    public LiveStickerGroupAdapter2(List<LiveStickerGroup> groups, OnGroupSelectListener listener) {
        this.groups = groups;
        this.listener = listener;
        this.selectedNames = new HashSet<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.l8, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        GroupViewHolder groupViewHolder = ((GroupViewHolder)holder);
        LiveStickerGroup data = groups.get(position);
        // Falls back to name when showName is empty.
        groupViewHolder.nameView.setText(TextUtils.isEmpty(data.showName) ? data.name : data.showName);
        boolean selected = selectedPosition == position;
        groupViewHolder.nameView.setSelected(selected);
        // The mark shows only for an unselected group that NewMarkManager still flags as new and
        // that has not been selected during this adapter's lifetime. In every other case the group
        // is marked visited.
        if (!selected // 非选中状态
                && NewMarkManager.getInstance().hasNewMarkFor(data) // 是新的
                && !selectedNames.contains(data.name)) // 本次运行没有选中过
        {
            groupViewHolder.nameView.setShowNewMark(true);
        }
        else {
            groupViewHolder.nameView.setShowNewMark(false);
            NewMarkManager.getInstance().markVisited(data);
        }
        // Recording the name keeps the mark off after the selection moves elsewhere.
        if (selected) { // 选中之后，本次运行不需要小红点
            selectedNames.add(data.name);
            groupViewHolder.nameView.setShowNewMark(false);
        }
        groupViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this holder was bound.
                onItemClick(position, v);
            }
        });
    }

    private void onItemClick(int position, View view) {
        setSelectedPosition(position);
        listener.onGroupSelected(position);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Notifies both the old and the new row so both rebind. Moving from 0 to 2 refreshes row 0 to
     * clear its selected state and row 2 to set it.
     */
    public void setSelectedPosition(int position) {
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    final class GroupViewHolder extends RecyclerView.ViewHolder {
        NewMarkTextView nameView;

        GroupViewHolder(View view) {
            super(view);
            nameView = (NewMarkTextView) view.findViewById(R.id.b50);
        }
    }

    public interface OnGroupSelectListener {
        void onGroupSelected(int position);
    }
}
