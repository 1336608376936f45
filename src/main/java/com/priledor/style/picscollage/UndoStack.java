/*
 * Keeps two stacks of UndoableAction. addAction pushes onto undoStack, whose list head is the top,
 * and clears redoStack. redo() moves the top of undoStack onto redoStack and either executes it or
 * undoes every remaining undoStack entry. undo() moves the top of redoStack back and calls its
 * undo(). Each mutating method snapshots canUndo/canRedo first and notifies historyListener only
 * when one of them changed.
 */
package com.priledor.style.picscollage;

import java.util.LinkedList;
import java.util.Stack;

public final class UndoStack {

    public interface StepListener {
        void onBeforeChange();

        void onAfterChange();
    }

    public interface HistoryListener {
        void onStateChanged();
    }

    /**
     * push, pop and get(0) work on the head, so the head is the newest entry and removeLast drops
     * the oldest.
     */
    public LinkedList<UndoableAction> undoStack = new LinkedList<>();
    private Stack<UndoableAction> redoStack = new Stack<>();
    public StepListener stepListener;
    public HistoryListener historyListener;
    /**
     * The default -1 means no cap, since a size never equals -1. The == test drops one entry per
     * add.
     */
    public int maxSize = -1;

    public final void redo() {
        if (undoStack.isEmpty()) return;

        boolean oldCanUndo = canUndo();
        boolean oldCanRedo = canRedo();

        UndoableAction action = undoStack.pop();
        redoStack.push(action);

        // stepListener brackets only this method's state change. undo() and addAction never call
        // it.
        if (stepListener != null) {
            stepListener.onBeforeChange();
        }

        if (action.isImmediate()) {
            action.execute();
        } else {
            // Runs from the tail (oldest) to the head (newest). The popped action itself is not
            // touched in this branch.
            for (int i = undoStack.size() - 1; i >= 0; --i) {
                undoStack.get(i).undo();
            }
        }

        if (stepListener != null) {
            stepListener.onAfterChange();
        }

        if (historyListener != null && (oldCanUndo != canUndo() || oldCanRedo != canRedo())) {
            historyListener.onStateChanged();
        }
    }

    public final void undo() {
        if (redoStack.isEmpty()) return;

        boolean oldCanUndo = canUndo();
        boolean oldCanRedo = canRedo();

        UndoableAction action = redoStack.pop();
        undoStack.push(action);
        action.undo();

        if (historyListener != null && (oldCanUndo != canUndo() || oldCanRedo != canRedo())) {
            historyListener.onStateChanged();
        }
    }

    public final void addAction(UndoableAction action) {
        boolean oldCanUndo = canUndo();
        boolean oldCanRedo = canRedo();

        // For example, with maxSize 3 and three entries, the oldest is removed before the new one
        // is pushed, so the size stays at 3.
        if (maxSize == undoStack.size()) {
            undoStack.removeLast();
        }

        undoStack.push(action);
        redoStack.clear();
        if (historyListener != null && (oldCanUndo != canUndo() || oldCanRedo != canRedo())) {
            historyListener.onStateChanged();
        }
    }

    public final boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public final boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public final void clear() {
        boolean oldCanUndo = canUndo();
        boolean oldCanRedo = canRedo();

        undoStack.clear();
        redoStack.clear();
        if (historyListener != null && (oldCanUndo != canUndo() || oldCanRedo != canRedo())) {
            historyListener.onStateChanged();
        }
    }
}
