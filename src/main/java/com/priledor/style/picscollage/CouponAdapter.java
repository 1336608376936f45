package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lists coupons, a row each with the shop, the offer and its terms. A row tap goes to
 * clickListener, when one is set. The adapter shows the list it was given, as that list changes.
 */
public final class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {
    public interface OnCouponClickListener {
        void onCouponClick(Coupon coupon);
    }

    private final Context context;
    private final List<Coupon> coupons;
    public OnCouponClickListener clickListener;

    public CouponAdapter(Context context, List<Coupon> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(LayoutInflater.from(context).inflate(R.layout.lucky_coupon_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        final Coupon coupon = coupons.get(position);
        holder.title.setText(coupon.title);
        holder.content.setText(coupon.content);
        holder.description.setText(coupon.description);
        try {
            holder.content.setTextColor(Color.parseColor(coupon.contentColor));
            holder.description.setTextColor(Color.parseColor(coupon.descriptionColor));
        } catch (IllegalArgumentException e) {
            // a colour the config got wrong keeps the default text colour
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCouponClick(coupon);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    static final class CouponViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;
        final TextView description;

        CouponViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.coupon_item_title);
            content = itemView.findViewById(R.id.coupon_item_content);
            description = itemView.findViewById(R.id.coupon_item_desc);
        }
    }
}
