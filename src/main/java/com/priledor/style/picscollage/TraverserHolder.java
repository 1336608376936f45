package com.priledor.style.picscollage;

/**
 * Holds the view traversers; the activity root traverser delegates to the view group traverser.
 */
public final class TraverserHolder
{
    /**
     * The root traverser wraps the view group traverser, so decor view children are walked by it.
     */
    public ActivityRootTraverser rootTracker;
    private ViewGroupTraverser viewTraverser;
    
    {
        this.viewTraverser = new ViewGroupTraverser();
        this.rootTracker = new ActivityRootTraverser(this.viewTraverser);
    }
}
