package com.priledor.style.picscollage;

/**
 * A CommonAdapter row that sits under a heading row (its parent), such as a sub item of an
 * expandable row. A row with no heading answers null.
 */
public interface Item {
    TreeNode getParent();

    void setParent(TreeNode parent);
}
