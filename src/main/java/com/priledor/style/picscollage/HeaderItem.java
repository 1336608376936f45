/*
 * Describes the list's header row. It shows totalCount through a format string and has a checkbox
 * whose state is stored in checked and forwarded to checkedChangeListener. It follows the same
 * bind and recycle rules as ContentItem. Every HeaderItem counts as the same row, so the adapter
 * sees one header identity no matter what count it shows.
 */
package com.priledor.style.picscollage;

import android.support.v4.view.ViewCompat;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public final class HeaderItem extends BaseItem {
    public int totalCount;
    public boolean checked;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public HeaderItem(int totalCount, boolean checked) {
        this.totalCount = totalCount;
        this.checked = checked;
        initFlags();
        setSwipeable(false);
    }

    /**
     * Any two HeaderItems are equal. For example, HeaderItem(3, false) equals HeaderItem(5, true),
     * so a count change still matches the existing header row.
     */
    @Override
    public boolean equals(final Object o) {
        return o == this || !(o == null || getClass() != o.getClass());
    }

    @Override
    public int getLayoutId() {
        return AppResources3.LayoutRes.layout_organizer_list_header_item;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(final CommonAdapter commonAdapter, final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
        return new ViewHolder(layoutInflater.inflate(AppResources3.LayoutRes.layout_organizer_list_header_item, viewGroup, false), commonAdapter);
    }

    @Override
    public void bindViewHolder(final CommonAdapter commonAdapter, final RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        // totalCount is filled into the string resource's format argument; for example, 5 is
        // rendered in the header text.
        holder.contentTextView.setText(AppContext.getInstance().getString(AppResources3.StringRes.notification_block_header_view_total, totalCount));
        // The listener is cleared first so that restoring the state on a recycled holder does not
        // call the listener bound before or overwrite checked.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    final class ViewHolder extends BaseViewHolder {

        private TextView contentTextView;
        private CheckBox checkBox;

        private ViewHolder(View itemView, CommonAdapter commonAdapter) {
            super(itemView, commonAdapter, false);
            contentTextView = (TextView) itemView.findViewById(AppResources3.ViewIds.organizer_list_content_text_view);
            checkBox = (CheckBox) itemView.findViewById(AppResources3.ViewIds.organizer_list_check_box);
        }
    }
}
