/*
 * Adapter for the watermark picker. Each item is sized to the screen width divided by 3.5 and
 * fills the parent's height. The selected index starts at the first entry whose name matches the
 * given name, or 0 if none does. A tap notifies the listener and then redraws the old and new
 * selected positions. On attach, the list scrolls so that the selection and the two items after it
 * come into view.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public final class WaterMarkAdapter extends RecyclerView.Adapter<WaterMarkAdapter.ItemHolder> {
    private List<WaterMark> items;
    OnWaterMarkSelectListener listener;
    int selectedIndex;

    public WaterMarkAdapter(OnWaterMarkSelectListener listener, String selectWaterMarkName) {
        this.listener = listener;
        this.items = WaterMarkUtils.getWaterMarkList();
        selectedIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(selectWaterMarkName, items.get(i).name)) {
                selectedIndex = i;
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        int position = 0;
        // Example: with 10 items, selected index 3 scrolls to 5, while selected 8 scrolls to
        // getItemCount(), which is 10. The RecyclerView must already have a layout manager when
        // this runs.
        if (selectedIndex + 2 >= getItemCount()) {
            position = getItemCount();
        } else {
            position = selectedIndex + 2;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        layoutManager.smoothScrollToPosition(recyclerView, null, position);
    }

    @Override
    public void onBindViewHolder(WaterMarkAdapter.ItemHolder holder, int position) {
        final WaterMark item = items.get(position);
        holder.selectedFrame.setSelected(position == selectedIndex);
        holder.imageView.setImageResource(item.resId);
        // The position is read from the holder at click time rather than the bound position,
        // because holders are rebound as the list scrolls. Without a listener, a tap changes
        // nothing.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onWaterMarkSelect(item);
                    int adapterPosition = holder.getAdapterPosition();
                    // The old position is redrawn first so its frame clears. Then the new one is
                    // redrawn so it shows as selected.
                    notifyItemChanged(selectedIndex);
                    selectedIndex = adapterPosition;
                    notifyItemChanged(selectedIndex);
                }
            }
        });
    }

    @Override
    public WaterMarkAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View content = inflater.inflate(R.layout.oo, parent, false);
        WaterMarkAdapter.ItemHolder holder = new ItemHolder(content);
        // Dividing by 3.5 shows three and a half items per screen width, for example 1080 px gives
        // 308 px. A height of -1 is MATCH_PARENT.
        int width = (int) (ScreenUtils4.screenWidth / 3.5f);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, -1);
        holder.itemView.setLayoutParams(params);
        return holder;
    }

    final class ItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView selectedFrame;

        ItemHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.bdo);
            selectedFrame = (ImageView) itemView.findViewById(R.id.bdq);
        }
    }

    public interface OnWaterMarkSelectListener {
        void onWaterMarkSelect(WaterMark waterMark);
    }
}
