/*
 * Supplies the cell for items whose isLocalFile() is true. The inflated layout carries a tappable
 * area that opens PreviewToolbarActivity, and binding leaves the view untouched, so everything
 * shown comes from the layout itself.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public final class ActionDelegate extends ItemDelegate {

    private int spanCount = 4;

    @Override
    public final boolean isForViewType(Object item) {
        // Casts without checking, so any item that is not a MediaItem throws ClassCastException.
        return ((MediaItem) item).isLocalFile();
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.ee, parent, false);
        LinearLayout addfile=(LinearLayout) itemView.findViewById(R.id.art);
        // Attached once per created holder rather than on every bind, since the action never
        // depends on the item.
        addfile.setOnClickListener(v->openActivity(v));
        return new ActionHolder(itemView);
    }
    private static void openActivity(View view) {
        Intent intent = new Intent();
        intent.setClass(AppContext.getContext(), PreviewToolbarActivity.class);
        // The activity is started from the AppContext context instead of the tapped view's; should
        // that context not be an Activity, Android refuses the start unless this flag is set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }
    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder, List payloads,
                                     boolean selectMode, boolean showSelection) {

    }

    @Override
    public final int getSpanCount() {
        return spanCount;
    }

    final class ActionHolder extends RecyclerView.ViewHolder {
        ActionHolder(View itemView) {
            super(itemView);
        }
    }
}
