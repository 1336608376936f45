/*
 * Finds the root view to measure by walking the activity references in ActivityRegistry, dropping
 * those whose activity is gone, and keeping the decor view of the last one that has window focus
 * and is shown. It hands that single view, if any, to the visitor together with the delegate
 * traverser, so any further descent into its children goes through the delegate.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Resolves the decor view of a focused, shown activity from ActivityRegistry
 * and passes it on to the delegate as root view.
 */
public final class ActivityRootTraverser implements ViewTraverser
{
    private final ViewTraverser delegate;
    
    public ActivityRootTraverser(ViewTraverser viewTraverser) {
        this.delegate = viewTraverser;
    }
    
    @Override
    public final JSONObject getViewInfo(final View view) {
        // Returns zeros in the same four-argument form that ViewGroupTraverser fills with screen
        // x, y, width and height.
        return JsonUtils.viewState(0, 0, 0, 0);
    }
    
    @Override
    public final void traverse(final View view, final JSONObject obj, final ViewVisitor viewVisitor, final boolean orderByZ) {
        final ActivityRegistry instance = ActivityRegistry.getInstance();
        final ArrayList<View> list = new ArrayList<View>();
        final Iterator<ActivityReference> iterator = instance.activityRefs.iterator();
        View rootView = null;
        while (iterator.hasNext()) {
            final ActivityReference activityReference = iterator.next();
            final Activity activity = (Activity) activityReference.reference.get();
            // isDestroyed exists only from API 17, so older devices fall back to isFinishing; a
            // collected reference also counts as gone.
            final boolean gone = activity == null || ((Build.VERSION.SDK_INT >= 17) ? activity.isDestroyed() : activity.isFinishing());
            if (gone) {
                // Removing through the iterator avoids a ConcurrentModificationException, and it
                // prunes the shared registry list itself, not a copy.
                iterator.remove();
            }
            else {
                final Activity currentActivity = (Activity) activityReference.reference.get();
                Window window;
                View decorView;
                if (currentActivity == null || (window = currentActivity.getWindow()) == null || !currentActivity.hasWindowFocus()
                        || (decorView = window.getDecorView()) == null || !decorView.isShown()) {
                    decorView = null;
                }
                if (decorView != null) {
                    // Later matches overwrite earlier ones. For example, with two focused, shown
                    // activities A then B, B's decor view wins.
                    rootView = decorView;
                }
            }
        }
        if (rootView != null) {
            list.add(rootView);
        }
        final Iterator<View> viewIterator = list.iterator();
        while (viewIterator.hasNext()) {
            // The delegate, not this traverser, is passed on, so this class only handles the top
            // level.
            viewVisitor.visit(viewIterator.next(), this.delegate, obj);
        }
    }
}
