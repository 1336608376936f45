/*
 * Reports a view's on-screen position and size, and visits only the direct children of a
 * ViewGroup, passing itself as the traverser so the visitor can recurse. A view that is not a
 * ViewGroup has nothing visited. When orderByZ is set on API 21 or later, children are grouped by
 * getZ and visited in ascending Z, keeping index order within equal Z. Otherwise they are visited
 * in index order.
 */
package com.priledor.style.picscollage;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Visits the direct children of a ViewGroup.
 */
public final class ViewGroupTraverser implements ViewTraverser
{
    /**
     * One array is reused by every getViewInfo call instead of allocating a new one each time.
     */
    private final int[] location;
    
    public ViewGroupTraverser() {
        this.location = new int[2];
    }
    
    @Override
    public final JSONObject getViewInfo(final View view) {
        final int width = view.getWidth();
        final int height = view.getHeight();
        view.getLocationOnScreen(this.location);
        return JsonUtils.viewState(this.location[0], this.location[1], width, height);
    }
    
    @Override
    public final void traverse(final View view, final JSONObject json, final ViewVisitor visitor, final boolean orderByZ) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        final ViewGroup viewGroup = (ViewGroup)view;
        int i = 0;
        // View.getZ exists only from API 21, so older devices always use index order.
        if (!orderByZ || Build.VERSION.SDK_INT < 21) {
            while (i < viewGroup.getChildCount()) {
                visitor.visit(viewGroup.getChildAt(i), this, json);
                ++i;
            }
            return;
        }
        // group children by Z and visit them in ascending Z order
        final HashMap<Float, ArrayList<View>> hashMap = new HashMap<Float, ArrayList<View>>();
        while (i < viewGroup.getChildCount()) {
            final View child = viewGroup.getChildAt(i);
            ArrayList<View> value;
            // Float keys compare with Float.equals. Example: children with Z values [2, 0, 2, 1]
            // are visited by index in the order 1, 3, 0, 2.
            if ((value = hashMap.get(child.getZ())) == null) {
                value = new ArrayList<View>();
                hashMap.put(child.getZ(), value);
            }
            value.add(child);
            ++i;
        }
        final ArrayList<Float> list = new ArrayList<Float>(hashMap.keySet());
        Collections.sort(list);
        final Iterator<Float> iterator = list.iterator();
        while (iterator.hasNext()) {
            for (final View child : hashMap.get(iterator.next())) {
                visitor.visit(child, this, json);
            }
        }
    }
}
