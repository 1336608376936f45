/*
 * One entry of a list adapter that binds itself to a ViewHolder, given the update payloads.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public interface AdapterItem {
    void bind(final RecyclerView.ViewHolder holder, List<Object> payloads);
}
