/*
 * Draws one row of up to three media thumbnails of a given type, each with its own check toggle
 * and an optional play badge. Per-slot check flags are kept in checkedStates, keyed by file index.
 * Every toggle also adds the file to, or removes it from, the activity's selected-file set,
 * keeping the two in step. After a toggle, the row recomputes the check state of its selection
 * header from every sibling section in selection.children, then rebinds the whole adapter.
 * Thumbnail taps go to listener along with the file and the type.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.res.ResourcesCompat;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WhatsAppMediaJunkSection extends BaseItem implements Item {
    public interface MediaJunkClickListener {
        void onItemClick(File file, String type);
    }
    /**
     * Optional; while it is null, thumbnail taps do nothing.
     */
    public MediaJunkClickListener listener;
    @SuppressLint("UseSparseArrays")
    Map<Integer, Boolean> checkedStates = new HashMap<>();
    /**
     * Must be assigned before the first check click, because the click handler reads and writes
     * its checkState and walks its children.
     */
    public WhatsAppJunkHeaderItem selection;
    /**
     * May hold at most three files, because binding indexes the three-slot holder arrays by file
     * position.
     */
    List<File> files;
    WhatsAppJunkDetailActivity fileListener;
    String type;
    private TreeNode parent;
    public WhatsAppMediaJunkSection(WhatsAppJunkDetailActivity fileListener, List<File> files, String type) {
        this.fileListener = fileListener;
        this.files = files;
        this.type = type;
        checkedStates.put(0, false);
        checkedStates.put(1, false);
        checkedStates.put(2, false);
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
    /**
     * Syncs the activity's selection with a new flag map, then adopts that map by reference. A
     * file that is newly checked (new flag true, old flag false) is added. Any file with a false
     * flag is removed, whether or not it was checked before. The map needs an entry for every
     * index below files.size(), or unboxing the missing value throws.
     */
    public void updateCheckedStates(Map<Integer, Boolean> checkedStates) {
        for (int i = 0; i < files.size(); i++) {
            if (checkedStates.get(i).booleanValue()) {
                if (!this.checkedStates.get(i).booleanValue()) {
                    fileListener.addSelectedFile(files.get(i));
                }
            } else {
                fileListener.removeSelectedFile(files.get(i));
            }
        }
        this.checkedStates = checkedStates;
    }
    @Override
    public int getLayoutId() {
        return R.layout.item_whats_app_media_junk_detail;
    }



    @Override
    public RecyclerView.ViewHolder createViewHolder(final CommonAdapter adapter,
                                LayoutInflater inflater, ViewGroup parent) {
        return new MediaItemViewHolder(
                inflater.inflate(R.layout.item_whats_app_media_junk_detail, parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final CommonAdapter adapter, RecyclerView.ViewHolder viewHolder,
                               final int position) {
        final MediaItemViewHolder holder = (MediaItemViewHolder) viewHolder;

        // Visits all three slots even when there are fewer files, so slots still showing content
        // from a recycled holder are hidden.
        for (int i=0;i<3;i++){
            if(i<files.size()){
                ImageLoader3.with(fileListener).load(files.get(i).getPath()).apply(new ImageOptions().centerCrop()).into(holder.thumbnails[i]);
                holder.thumbnails[i].setVisibility(View.VISIBLE);
                holder.checkLayouts[i].setVisibility(View.VISIBLE);
                // Only video and GIF sections show the play badge.
                if(TextUtils.equals(type, "WHATS_APP_JUNK_VIDEO")
                        || TextUtils.equals(type, "WHATS_APP_JUNK_GIF")){
                    holder.playIcons[i].setVisibility(View.VISIBLE);
                }
                // A checked slot takes the theme's check-box drawable; an unchecked slot takes the
                // white not-selected drawable.
                if(checkedStates.get(i).booleanValue()){
                    holder.checkBoxes[i].setImageResource(ThemeUtils.getThemeResourceId(fileListener, R.attr.checkBoxBackground));
                }else{
                    holder.checkBoxes[i].setImageDrawable(ResourcesCompat.getDrawable(fileListener.getResources(),
                            R.drawable.ic_whats_app_recycle_white_not_select, null));
                }
            }else{
                // INVISIBLE rather than GONE keeps the empty slot's space in the layout.
                holder.checkLayouts[i].setVisibility(View.INVISIBLE);
                holder.thumbnails[i].setVisibility(View.INVISIBLE);
                holder.playIcons[i].setVisibility(View.INVISIBLE);
                holder.checkBoxes[i].setImageDrawable(ResourcesCompat.getDrawable(fileListener.getResources(),
                        R.drawable.ic_whats_app_recycle_white_not_select, null));
            }
        }

        for (int i=0;i<files.size();i++){
            // A final copy lets each anonymous listener capture its own slot index.
            final int index = i;
            holder.checkLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkedStates.get(index).booleanValue()){
                        checkedStates.put(index, false);
                        fileListener.removeSelectedFile(files.get(index));
                    }else{
                        checkedStates.put(index, true);
                        fileListener.addSelectedFile(files.get(index));
                    }
                    // Header state: 0 = nothing checked, 1 = partly checked, 2 = all checked
                    selection.checkState = 2;
                    int allChecked = 0;
                    boolean partlyChecked = false;
                    // The existing value 2 is lowered as sections are scanned. Example: sections
                    // with 3/3, 0/2 and 2/2 files checked have no partial section, so allChecked
                    // is 2 of 3 and the header becomes 1.
                    for (WhatsAppMediaJunkSection section : selection.children) {
                        int sectionTotal = section.files.size();
                        int sectionCheckedCount = 0;
                        for (int i = 0; i < sectionTotal; i++) {
                            if (section.checkedStates.get(i).booleanValue()) {
                                sectionCheckedCount++;
                            }
                        }
                        // A section with no files counts as 0 here, so it keeps the header from
                        // reaching 2.
                        int sectionState = sectionCheckedCount == 0 ? 0
                                : sectionTotal == sectionCheckedCount ? 2 : 1;
                        if (sectionState == 1){
                            selection.checkState = 1;
                            partlyChecked = true;
                            // One partly checked section already settles the header at 1, so the
                            // remaining sections are skipped.
                            break;
                        }
                        if (sectionState == 2){
                            allChecked++;
                        }
                    }
                    // Without a partial section, the header stays at 2 only when every section was
                    // fully checked.
                    if (!partlyChecked) {
                        if(allChecked == 0){
                            selection.checkState = 0;
                        }else if(allChecked < selection.children.size()){
                            selection.checkState = 1;
                        }
                    }
                    // A full rebind redraws the header row as well as this one.
                    adapter.notifyDataSetChanged();
                }
            });
            holder.thumbnails[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onItemClick(files.get(index), type);
                    }
                }
            });
        }

    }

    final class MediaItemViewHolder extends BaseViewHolder {
        ImageView[] thumbnails = new ImageView[3];
        AppCompatImageView[] checkBoxes = new AppCompatImageView[3];
        AppCompatImageView[] playIcons = new AppCompatImageView[3];
        FrameLayout[] checkLayouts = new FrameLayout[3];

        public MediaItemViewHolder(View itemView, CommonAdapter adapter) {
            super(itemView, adapter);
            thumbnails[0] = itemView.findViewById(R.id.item_view_one);
            thumbnails[1] = itemView.findViewById(R.id.item_view_two);
            thumbnails[2] = itemView.findViewById(R.id.item_view_three);

            checkBoxes[0] = itemView.findViewById(R.id.item_choose_one);
            checkBoxes[1] = itemView.findViewById(R.id.item_choose_two);
            checkBoxes[2] = itemView.findViewById(R.id.item_choose_three);

            playIcons[0] = itemView.findViewById(R.id.item_view_play_one);
            playIcons[1] = itemView.findViewById(R.id.item_view_play_two);
            playIcons[2] = itemView.findViewById(R.id.item_view_play_three);

            checkLayouts[0] = itemView.findViewById(R.id.item_choose_one_layout);
            checkLayouts[1] = itemView.findViewById(R.id.item_choose_two_layout);
            checkLayouts[2] = itemView.findViewById(R.id.item_choose_three_layout);
        }

        /**
         * Returns 4 dp converted to pixels.
         */
        public float getSwipeThreshold() {
            return DisplayUtils.dpToPx(4);
        }

        @Override
        public void addAnimators(List<Animator> animators, int position,
                                     boolean includeBound) {
            // Unlike the holders of the other rows, this one keeps the base animators and then
            // appends the item animator.
            super.addAnimators(animators, position, includeBound);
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
            // Rebinds only when the adapter now reports the position collapsed.
            if (!adapter.isExpanded(position)) {
                adapter.notifyItemChanged(position, true);
            }
        }
    }

}
