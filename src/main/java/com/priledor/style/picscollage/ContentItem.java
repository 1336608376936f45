/*
 * Describes one notification row for a RecyclerView driven by CommonAdapter. getLayoutId and
 * createViewHolder inflate the row layout. bindViewHolder copies the NotificationInfo's icon,
 * title and text, plus this item's checked flag, into a ContentViewHolder. The item's checked
 * field, not the recycled holder, holds the selection. Each toggle writes that field first and
 * then forwards the event to checkedChangeListener, so owners see the new value when notified.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One list row per NotificationInfo, with a checkbox. Row identity is item.rowId alone, so the
 * adapter matches rows by notification and not by their current title or checked state.
 */
public final class ContentItem extends BaseItem {
    public NotificationInfo item;
    public boolean checked;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * Set to true on the first bind and never cleared; nothing in this file reads it.
     */
    private boolean bound;

    public ContentItem(NotificationInfo item, boolean checked) {
        this.item = item;
        this.checked = checked;
        initFlags();
        setSwipeable(false);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!(o instanceof ContentItem)) {
            return false;
        }
        final ContentItem that = (ContentItem) o;
        // Two items that share a rowId are equal even if their checked flags or titles differ.
        return this.item.rowId == that.item.rowId;
    }

    @Override
    public int hashCode() {
        // This matches equals, which also reads only item.rowId, so equal rows always hash alike.
        return (int) (item.rowId);
    }

    @Override
    public int getLayoutId() {
        return AppResources3.LayoutRes.layout_organizer_list_content_item;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(final CommonAdapter commonAdapter, final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
        Logger.debug("NESTED_SCROLL_VIEW","createViewHolder()");
        // The row is inflated against the parent so it gets the parent's layout params, but
        // attachToRoot is false because RecyclerView attaches the view itself.
        return new ContentViewHolder(layoutInflater.inflate(AppResources3.LayoutRes.layout_organizer_list_content_item, viewGroup, false), commonAdapter);
    }

    @Override
    public void bindViewHolder(final CommonAdapter commonAdapter, final RecyclerView.ViewHolder viewHolder, final int position) {
        final ContentViewHolder holder = (ContentViewHolder) viewHolder;
        // The icon is looked up by item.packageName through IconLoader and placed into this
        // holder's image view.
        IconLoader.getIconRequest(AppContext.getInstance()).load(item.packageName).into(holder.iconImageView);
        holder.titleTextView.setText(item.title);
        // TextUtils.isEmpty treats both null and "" as empty, so either hides the second line.
        // VISIBLE must be set again in the else branch because holders are recycled, and a row
        // that hid the line would otherwise pass it on hidden.
        if (TextUtils.isEmpty(item.text)) {
            holder.contentTextView.setVisibility(View.GONE);
        } else {
            holder.contentTextView.setVisibility(View.VISIBLE);
            holder.contentTextView.setText(item.text);
        }
        // The old listener is removed before setChecked. Otherwise, on a recycled holder,
        // setChecked would fire the listener of the row bound before, and write this row's value
        // into that other item's checked field.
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

        if (!bound) {
            bound = true;
        }
    }

    final class ContentViewHolder extends BaseViewHolder {

        private CheckBox checkBox;
        private ImageView iconImageView;
        private TextView titleTextView;
        private TextView contentTextView;
        private ViewGroup frontView;

        private ContentViewHolder(final View itemView, final CommonAdapter commonAdapter) {
            super(itemView, commonAdapter);
            checkBox = (CheckBox) itemView.findViewById(AppResources3.ViewIds.check_box);
            iconImageView = (ImageView) itemView.findViewById(AppResources3.ViewIds.icon_image_view);
            titleTextView = (TextView) itemView.findViewById(AppResources3.ViewIds.title_text_view);
            contentTextView = (TextView) itemView.findViewById(AppResources3.ViewIds.content_text_view);
            frontView = (ViewGroup) itemView.findViewById(AppResources3.ViewIds.front_view);
        }

        @Override
        public final View getFrontView() {
            return frontView;
        }
    }
}
