package com.priledor.style.picscollage;

import android.view.View;

import org.json.JSONObject;

/**
 * Basic interface covering traversal of a tree of views.
 */
public interface ViewTraverser
{
    /**
     * Returns traverser specific information about the view as a JSONObject.
     * @param view The view to collect data for
     * @return A json object that contains the view information
     */
    JSONObject getViewInfo(View view);

    /**
     * Traverses views starting at "view", calling back to the given
     * visitor for each view visited. Which views are visited depends on the
     * implementation.
     * @param view the view to traverse.
     * @param jsonObject Reference to a traverser specific JSON object. Passed
     * to the visitor.
     * @param visitor The visitor that will be visited for each view.
     * @param orderByZ Whether children should be visited in ascending Z order
     * where supported.
     */
    void traverse(View view, JSONObject jsonObject, ViewVisitor visitor, boolean orderByZ);

    /**
     * Called back with each view in a traversal operation.
     */
    public interface ViewVisitor
    {
        /**
         * Receives the view, the traverser to use for that view's children, and the shared JSON
         * object.
         */
        void visit(View view, ViewTraverser viewTraverser, JSONObject jsonObject);
    }
}
