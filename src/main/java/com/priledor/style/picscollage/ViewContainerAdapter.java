/*
 * Adapts BaseAdView to the ViewCallback interface by passing each bound or unbound view to the
 * inherited container's bindView or unbindView.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

final class ViewContainerAdapter extends BaseAdView implements ViewCallback
{

    ViewContainerAdapter(Context context, ViewGroup viewGroup, View plugin) {
        super(context, viewGroup, plugin);
    }

    @Override
    public void onViewBound(View content) {
        container.bindView(content);
    }

    @Override
    public void onViewUnbound(View content) {
        container.unbindView(content);
    }

}
