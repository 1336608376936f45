package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantavel.colorcam.widget.CustomSelectStatusImageView;

/**
 * One row per zodiac sign. A row's position is the sign index passed to fromIndex and the value
 * reported to the listener.
 */
public final class ZodiacAdapter extends RecyclerView.Adapter {
    private OnZodiacSelectedListener listener;

    /**
     * Index of the highlighted row, where -1 means none. The constructor replaces it with the
     * saved index, which is ARIES when nothing has been saved.
     */
    private int selectedIndex = -1;

    final class ZodiacViewHolder extends RecyclerView.ViewHolder {
        CustomSelectStatusImageView iconView;
        TextView nameView;
        TextView dateView;

        ZodiacViewHolder(View itemView) {
            super(itemView);
            iconView = (CustomSelectStatusImageView) itemView.findViewById(R.id.bf6);
            nameView = (TextView) itemView.findViewById(R.id.bfq);
            dateView = (TextView) itemView.findViewById(R.id.bfp);
        }
    }

    public interface OnZodiacSelectedListener {
        void onSelected(int zodiac);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ZodiacViewHolder vh = (ZodiacViewHolder) holder;
        vh.iconView.setImageResource(ZodiacResources.getIconRes(Zodiac.ZodiacSign.fromIndex(position)));
        vh.nameView.setText(ZodiacResources.getZodiacName(Zodiac.ZodiacSign.fromIndex(position)));
        vh.dateView.setText(ZodiacResources.getZodiacTitle(Zodiac.ZodiacSign.fromIndex(position)));
        float shadowRadius = AppContext.getContext().getResources().getDimension(R.dimen.yx);
        int shadowColor = AppContext.getContext().getResources().getColor(R.color.sn);
        // Every bound property is set in both branches because a recycled holder keeps the
        // previous row's state. Unselected rows fade to 0.65, and shadow colour 0 is fully
        // transparent, so only the selected row shows a shadow.
        if (selectedIndex == position) {
            vh.iconView.setSelected(true);
            vh.iconView.setAlpha(1.0f);
            vh.nameView.setAlpha(1.0f);
            vh.dateView.setAlpha(1.0f);
            vh.nameView.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            vh.dateView.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        } else {
            vh.iconView.setSelected(false);
            vh.iconView.setAlpha(0.65f);
            vh.nameView.setAlpha(0.65f);
            vh.dateView.setAlpha(0.65f);
            vh.nameView.setShadowLayer(shadowRadius, 0, 0, 0);
            vh.dateView.setShadowLayer(shadowRadius, 0, 0, 0);
        }

        // The listener is rebuilt on every bind so its captured position matches the row being
        // shown.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position, v);
            }
        });
    }

    ZodiacAdapter(OnZodiacSelectedListener listener) {
        this.listener = listener;
        this.selectedIndex = ZodiacResources.loadSelectedZodiac();
    }

    /**
     * The old row is refreshed first so it loses its highlight, then the new one gains it.
     */
    private void onItemClick(int position, View v) {
        notifyItemChanged(selectedIndex);
        selectedIndex = position;
        notifyItemChanged(selectedIndex);
        if (listener != null) {
            listener.onSelected(position);
        }
    }

    @Override
    public final int getItemCount() {
        // The count equals the number of signs, so fromIndex only receives 0 to count-1.
        return Zodiac.ZodiacSign.values().length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.t5, parent, false);
        RecyclerView.ViewHolder holder = new ZodiacViewHolder(view);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, giving full parent width and content height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(layoutParams);
        return holder;
    }
}
