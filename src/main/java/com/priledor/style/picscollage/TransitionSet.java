/*
 * Composite transition that runs its child transitions either all together or one after another,
 * depending on playTogether. Settings applied to the set are pushed to existing children and,
 * through changeFlags, replayed onto children added later. Capture calls go to each child that
 * accepts the view, and createAnimators shifts children by the set's start delay. runAnimators
 * uses one shared completion listener that counts finished children, so the set's own start and
 * end fire once each.
 */
package com.priledor.style.picscollage;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class TransitionSet extends SceneTransition {
    /**
     * Number of children still running; runAnimators sets it to the child count and the completion
     * listener decrements it.
     */
    int pendingCount;
    ArrayList<SceneTransition> childTransitions = new ArrayList();
    boolean playTogether = true;
    boolean started = false;
    /**
     * Bit mask of settings made on the set: 1 interpolator, 2 epicenter callback, 4 propagation, 8
     * callback. addTransition replays each set bit onto a new child.
     */
    private int changeFlags = 0;

    @Override
    public Object clone() {
        return this.copyTransition();
    }

    /**
     * The child's parent is set to this set. The child inherits the set's duration when it is
     * non-negative, plus each flagged setting, so adding a child after configuring the set gives
     * the same result as configuring after adding.
     */
    public final TransitionSet addTransition(SceneTransition transition) {
        this.childTransitions.add(transition);
        transition.parent = this;
        if (this.duration >= 0)
            transition.setDuration(this.duration);

        if ((this.changeFlags & 1) != 0) {
            transition.setInterpolator(this.interpolator);
        }
        if ((this.changeFlags & 2) != 0) {
            transition.setEpicenterCallback(this.epicenterCallback);
        }
        if ((this.changeFlags & 4) != 0) {
             transition.setPropagation(this.propagation);
        }

        if ((this.changeFlags & 8) != 0) {
            transition.setCallback(this.callback);
        }
        return this;
    }

    /**
     * Indexes out of range, including negative ones, return null instead of throwing.
     */
    public final SceneTransition getTransitionAt(int index) {
        return index >= 0 && index < this.childTransitions.size() ? (SceneTransition)this.childTransitions.get(index) : null;
    }

    @Override
    public final void setPropagation(Propagation propagation) {
        super.setPropagation(propagation);
        this.changeFlags |= 4;

        for(int i = 0; i < this.childTransitions.size(); ++i) {
            ((SceneTransition)this.childTransitions.get(i)).setPropagation(propagation);
        }

    }

    @Override
    protected final void createAnimators(ViewGroup sceneRoot, TransitionValuesStore startValues, TransitionValuesStore endValues, ArrayList<TransitionValues> startValuesList, ArrayList<TransitionValues> endValuesList) {
        // The set's start delay is added to each child's own delay. With a set delay of 100 and a
        // child delay of 50 the child's delay becomes 150; with a child delay of 0 it becomes 100.
        // In sequential mode only the first child is shifted, because later children start from
        // the previous child's end.
        long duration = this.startDelay;

        for (int i = 0, childSize = this.childTransitions.size(); i < childSize; ++i) {
            SceneTransition childTransition = this.childTransitions.get(i);
            if (duration > 0 && (this.playTogether || i == 0)) {
                long childDuration = childTransition.startDelay;
                if (childDuration > 0)
                    childTransition.setStartDelay(childDuration + duration);
                else
                    childTransition.setStartDelay(duration);
            }

            childTransition.createAnimators(sceneRoot, startValues, endValues, startValuesList, endValuesList);
        }

    }

    @Override
    protected final void runAnimators() {
        // With no children, start and end fire back to back, so listeners of the set still see a
        // full run.
        if (childTransitions.isEmpty()) {
            start();
            end();
            return;
        }
        // All children share one listener instance. pendingCount must be set before any child
        // runs, so the end callbacks count down from the full size.
        TransitionCompletionListener listener = new TransitionCompletionListener(this);
        for (SceneTransition child : childTransitions) {
            child.addListener(listener);
        }
        this.pendingCount = this.childTransitions.size();
        if (this.playTogether) {
            for (SceneTransition child : this.childTransitions) {
                child.runAnimators();
            }
        } else {
            // Each child's end starts the next one. For children A, B and C, A's end runs B and
            // B's end runs C, and each chaining listener removes itself after firing.
            for (int i = 1; i < this.childTransitions.size(); i++) {
                SceneTransition previous = this.childTransitions.get(i - 1);
                final SceneTransition next = this.childTransitions.get(i);
                previous.addListener(new TransitionEndCallback() {
                    @Override
                    public void onTransitionEnd(SceneTransition transition) {
                        next.runAnimators();
                        transition.removeListener(this);
                    }
                });
            }
            SceneTransition first = this.childTransitions.get(0);
            if (first != null) {
                first.runAnimators();
            }
        }
    }

    @Override
    public final void captureStartValues(TransitionValues transitionValues) {
        // A view the set does not target is skipped entirely. Otherwise each child that targets it
        // captures values and is recorded in transitionValues.transitions.
        if (this.isValidTarget(transitionValues.view)) {
            Iterator iterator = this.childTransitions.iterator();
            while (iterator.hasNext()) {
                SceneTransition childTransition = (SceneTransition) iterator.next();
                if (childTransition.isValidTarget(transitionValues.view)) {
                    childTransition.captureStartValues(transitionValues);
                    transitionValues.transitions.add(childTransition);
                }
            }
        }
    }

    @Override
    public final void captureEndValues(TransitionValues transitionValues) {
        // Works like captureStartValues but for end values, with the same target filtering and
        // recording.
        if (this.isValidTarget(transitionValues.view)) {
            Iterator iterator = this.childTransitions.iterator();
            while (iterator.hasNext()) {
                SceneTransition childTransition = (SceneTransition) iterator.next();
                if (childTransition.isValidTarget(transitionValues.view)) {
                    childTransition.captureEndValues(transitionValues);
                    transitionValues.transitions.add(childTransition);
                }
            }
        }
    }

    @Override
    final void capturePropagationValues(TransitionValues transitionValues) {
        // The set's own propagation values are captured first, then each child's.
        super.capturePropagationValues(transitionValues);
        for (int i = 0, size = this.childTransitions.size(); i < size; ++i) {
            this.childTransitions.get(i).capturePropagationValues(transitionValues);
        }
    }

    @Override
    public final void pause(View sceneRoot) {
        // Pausing and resuming are applied to the set first and then to every child.
        super.pause(sceneRoot);

        for(int i = 0, size = this.childTransitions.size(); i < size; ++i) {
            ((SceneTransition)this.childTransitions.get(i)).pause(sceneRoot);
        }

    }

    @Override
    public final void resume(View sceneRoot) {
        super.resume(sceneRoot);

        for(int i = 0, size = this.childTransitions.size(); i < size; ++i) {
            ((SceneTransition)this.childTransitions.get(i)).resume(sceneRoot);
        }

    }

    @Override
    public final void setEpicenterCallback(ItemDescriptor epicenterCallback) {
        // The callback is stored on the set, flagged with 2 for children added later, and pushed
        // to existing children. setCallback and setPropagation follow the same pattern with flags
        // 8 and 4.
        super.setEpicenterCallback(epicenterCallback);
        this.changeFlags |= 2;

        for(int i = 0, size = this.childTransitions.size(); i < size; ++i) {
            ((SceneTransition)this.childTransitions.get(i)).setEpicenterCallback(epicenterCallback);
        }

    }

    @Override
    public final void setCallback(Callback listener) {
        super.setCallback(listener);
        this.changeFlags |= 8;

        for(int i = 0, size = this.childTransitions.size(); i < size; ++i) {
            ((SceneTransition)this.childTransitions.get(i)).setCallback(listener);
        }

    }

    @Override
    final String toStringWithIndent(String indent) {
        // Each child is appended on its own line with two more spaces of indent, so the children
        // of a nested set appear four spaces in.
        String result = super.toStringWithIndent(indent);

        for(int i = 0; i < this.childTransitions.size(); ++i) {
            result = result + "\n" + ((SceneTransition)this.childTransitions.get(i)).toStringWithIndent(indent + "  ");
        }

        return result;
    }

    @Override
    public final SceneTransition copyTransition() {
        // The superclass copy gets a fresh child list, so it never shares children with this set.
        // Each child is deep-copied and added through addTransition, so its parent points at the
        // copy.
        TransitionSet newTransition =(TransitionSet) super.copyTransition();
        newTransition.childTransitions = new ArrayList();
        for (int i = 0, childCount = this.childTransitions.size(); i < childCount; ++i) {
            newTransition.addTransition(this.childTransitions.get(i).copyTransition());
        }
        return newTransition;
    }

    @Override
    public final SceneTransition removeTarget(View target) {
        // Targets are changed on every child before they are changed on the set itself.
        for (int i = 0; i < this.childTransitions.size(); ++i) {
            this.childTransitions.get(i).removeTarget(target);
        }
        return (TransitionSet) super.removeTarget(target);
    }

    @Override
    public final SceneTransition addTarget(View target) {
        for (int i = 0; i < this.childTransitions.size(); ++i) {
            this.childTransitions.get(i).addTarget(target);
        }
        return (TransitionSet) super.addTarget(target);
    }

    @Override
    public final SceneTransition setInterpolator(TimeInterpolator interpolator) {
        // The flag is set before the null-checked loop, so children added later still pick up the
        // interpolator.
        this.changeFlags |= 1;
        if (this.childTransitions != null) {
            for (int i = 0, childSize = this.childTransitions.size(); i < childSize; ++i) {
                this.childTransitions.get(i).setInterpolator(interpolator);
            }
        }
        return (TransitionSet) super.setInterpolator(interpolator);
    }

    @Override
    public final SceneTransition setDuration(long duration) {
        super.setDuration(duration);
        // Children are updated only when the set's resulting duration is non-negative; otherwise
        // they keep their current durations.
        if (this.duration >= 0) {
            for (int i = 0, childCount = this.childTransitions.size(); i < childCount; ++i) {
                this.childTransitions.get(i).setDuration(duration);
            }
        }
        return this;
    }

    /**
     * Shared completion listener: the first child to start fires the set's start once, and the
     * last child to end fires the set's end.
     */
    static final class TransitionCompletionListener extends TransitionEndCallback {
        TransitionSet owner;

        TransitionCompletionListener(TransitionSet owner) {
            this.owner = owner;
        }

        @Override
        public final void onTransitionStart() {
            // started keeps the set's start from firing once per child when several children
            // start.
            if (!owner.started) {
                owner.start();
                owner.started = true;
            }
        }

        @Override
        public final void onTransitionEnd(SceneTransition transition) {
            // Example with three children: pendingCount goes 3, 2, 1, 0, and only at 0 is started
            // reset and end called. The listener detaches from each child as that child finishes.
            owner.pendingCount--;
            if (owner.pendingCount == 0) {
                owner.started = false;
                owner.end();
            }
            transition.removeListener(this);
        }
    }

}
