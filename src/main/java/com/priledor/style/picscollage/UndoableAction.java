/*
 * Step stored by UndoStack; isImmediate defaults to true.
 */
package com.priledor.style.picscollage;

public interface UndoableAction {

    default boolean isImmediate() {
        return true;
    }

    void execute();

    void undo();
}
