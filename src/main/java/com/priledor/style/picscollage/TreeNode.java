package com.priledor.style.picscollage;

/**
 * Marks a CommonAdapter row that heads other rows: the sub items keep it as their parent, to
 * update its check state when one of theirs changes.
 */
public interface TreeNode {
}
