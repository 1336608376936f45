/*
 * Shows one audio, voice or document file as a row with a type icon, its name, its size and a
 * three-state check box. setChecked keeps the activity's selected-file set, the row's own
 * checkState and checked flag, and the aggregate state of parentHeader in agreement. Clicks on the
 * box go through setChecked and then rebind the whole adapter, while taps on the row go to
 * listener.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridazo.test.view.ThreeStatesCheckBox;

import java.io.File;
import java.util.List;

public final class WhatsAppOtherJunkItem extends BaseItem implements Item {
    public interface OtherJunkClickListener {
        void onFileClick(File file);
    }
    public OtherJunkClickListener listener;
    /**
     * The header that setChecked refreshes; it is separate from the tree parent returned by
     * getParent.
     */
    public WhatsAppDateHeaderSection parentHeader;
    File file;
    private WhatsAppJunkDetailActivity fileListener;
    private TreeNode parent;
    /**
     * Only 0 or 2 is ever stored here, matching checked.
     */
    private int checkState = 0;
    private String junkType;
    /**
     * The header's refreshCheckState reads this flag directly to count checked children.
     */
    boolean checked;
    public WhatsAppOtherJunkItem(WhatsAppJunkDetailActivity fileListener, File file, String junkType) {
        this.fileListener = fileListener;
        this.file = file;
        this.junkType = junkType;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    @Override
    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public void setChecked(boolean checked) {
        if (checked) {
            // The add is skipped when the row is already fully checked, so checking it twice does
            // not add the file again; unchecking always removes it.
            if (checkState != 2) {
                fileListener.addSelectedFile(file);
            }
        } else {
            fileListener.removeSelectedFile(file);
        }

        checkState = (checked ? 2 : 0);
        this.checked = checked;
        // A row with no header link skips the aggregate refresh.
        if (parentHeader == null) {
            return;
        }
        parentHeader.refreshCheckState();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_whats_app_other_junk_detail;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(final CommonAdapter adapter,
                                LayoutInflater inflater, ViewGroup parent) {
        final OtherJunkViewHolder holder = new OtherJunkViewHolder(
                inflater.inflate(R.layout.item_whats_app_other_junk_detail, parent, false), adapter);
        return holder;
    }

    @Override
    public void bindViewHolder(final CommonAdapter adapter, RecyclerView.ViewHolder h,
                               final int position) {
        final OtherJunkViewHolder holder = (OtherJunkViewHolder) h;

        // A switch on a String throws if junkType is null, and type strings outside these three
        // set no icon.
        switch (junkType) {
            case "WHATS_APP_JUNK_AUDIO":
                holder.typeIcon.setImageResource(R.drawable.ic_whats_app_default_audio);
                break;
            case "WHATS_APP_JUNK_VOICE":
                holder.typeIcon.setImageResource(R.drawable.ic_whats_app_default_voice);
                break;
            case "WHATS_APP_JUNK_DOCUMENT":
                holder.typeIcon.setImageResource(R.drawable.ic_whats_app_default_document);
                break;
        }
        holder.nameText.setText(file.getName());
        // The size is read again on every bind and formatted through FileSize.display.
        long size = JunkFileUtils.getFileSize(file);
        FileSize byteSize = new FileSize(size);
        holder.sizeText.setText(byteSize.display);
        holder.checkBox.setCheckedState(checkState);
        holder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onClick(ThreeStatesCheckBox checkBox, int newState) {
                // Only a new state of 2 counts as checked; 0 or 1 from the widget unchecks the
                // file.
                setChecked(newState == 2);
                // Rebinding everything draws the header state that setChecked just refreshed.
                adapter.notifyDataSetChanged();
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While listener is null, row taps do nothing.
                if (listener != null){
                    listener.onFileClick(file);
                }
            }
        });
    }

    final class OtherJunkViewHolder extends BaseViewHolder {
        RelativeLayout itemLayout;
        AppCompatImageView typeIcon;
        TextView nameText;
        TextView sizeText;
        ThreeStatesCheckBox checkBox;
        public OtherJunkViewHolder(View itemView, CommonAdapter adapter) {
            super(itemView, adapter);

            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_other_junk_layout);
            typeIcon = (AppCompatImageView) itemView.findViewById(R.id.item_other_junk_type_icon);
            nameText = (TextView) itemView.findViewById(R.id.item_other_junk_name);
            sizeText = (TextView) itemView.findViewById(R.id.item_other_junk_size);
            checkBox = itemView.findViewById(R.id.item_other_junk_check);
        }

        @Override
        public void addAnimators(List<Animator> animators, int position,
                                     boolean includeBound) {
            AnimatorUtils.addItemAnimator(animators, itemView, adapter.getRecyclerView());
        }

        @Override
        public void expand(int position) {
            // Rebinds this row with a payload only when the adapter now reports the position
            // expanded.
            super.expand(position);
            if (adapter.isExpanded(position)) {
                adapter.notifyItemChanged(position, true);
            }
        }
    }
}
