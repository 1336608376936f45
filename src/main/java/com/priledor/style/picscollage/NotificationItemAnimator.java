package com.priledor.style.picscollage;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator for lists whose rows slide in and out (the notification organizer's and the done
 * page's). Subclasses animate a removal in animateRemoveImpl and may animate an addition in
 * animateAddImpl, ending with a RemoveAnimatorListener or AddAnimatorListener on the row's
 * property animation. Moves and changes are animated here: a move slides the row from its old
 * place, a change cross-fades the old and new rows. Pending work runs on runPendingAnimations:
 * removals first, then moves and changes, then additions.
 */
public abstract class NotificationItemAnimator extends SimpleItemAnimator {

    /** The easing subclasses give their row slides: the default of Android's animations. */
    protected final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<MoveInfo> pendingMoves = new ArrayList<>();
    private final List<ChangeInfo> pendingChanges = new ArrayList<>();

    protected final List<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
    protected final List<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> changeAnimations = new ArrayList<>();

    private static final class MoveInfo {
        final RecyclerView.ViewHolder holder;
        final int fromX, fromY, toX, toY;

        MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

    private static final class ChangeInfo {
        RecyclerView.ViewHolder oldHolder, newHolder;

        ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder) {
            this.oldHolder = oldHolder;
            this.newHolder = newHolder;
        }
    }

    /** Animates the row out; the animation must end with a RemoveAnimatorListener. */
    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    /** Animates the row in from where animateAdd left it; by default it fades in. */
    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).alpha(1f).setDuration(getAddDuration())
                .setListener(new AddAnimatorListener(holder)).start();
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        endAnimation(oldHolder);
        if (newHolder != null) {
            endAnimation(newHolder);
            newHolder.itemView.setAlpha(0f);
        }
        pendingChanges.add(new ChangeInfo(oldHolder, newHolder));
        return true;
    }

    @Override
    public void runPendingAnimations() {
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            removeAnimations.add(holder);
            animateRemoveImpl(holder);
        }
        pendingRemovals.clear();
        for (MoveInfo move : pendingMoves) {
            runMove(move);
        }
        pendingMoves.clear();
        for (ChangeInfo change : pendingChanges) {
            runChange(change);
        }
        pendingChanges.clear();
        for (RecyclerView.ViewHolder holder : pendingAdditions) {
            addAnimations.add(holder);
            animateAddImpl(holder);
        }
        pendingAdditions.clear();
    }

    private void runMove(MoveInfo move) {
        final RecyclerView.ViewHolder holder = move.holder;
        moveAnimations.add(holder);
        ViewCompat.animate(holder.itemView).translationX(0f).translationY(0f).setDuration(getMoveDuration())
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        dispatchMoveStarting(holder);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        ViewCompat.animate(view).setListener(null);
                        view.setTranslationX(0f);
                        view.setTranslationY(0f);
                        moveAnimations.remove(holder);
                        dispatchMoveFinished(holder);
                        dispatchFinishedWhenDone();
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        view.setTranslationX(0f);
                        view.setTranslationY(0f);
                    }
                }).start();
    }

    private void runChange(final ChangeInfo change) {
        if (change.oldHolder != null) {
            final RecyclerView.ViewHolder oldHolder = change.oldHolder;
            changeAnimations.add(oldHolder);
            ViewCompat.animate(oldHolder.itemView).alpha(0f).setDuration(getChangeDuration())
                    .setListener(new ChangeListener(oldHolder, true)).start();
        }
        if (change.newHolder != null) {
            final RecyclerView.ViewHolder newHolder = change.newHolder;
            changeAnimations.add(newHolder);
            ViewCompat.animate(newHolder.itemView).alpha(1f).setDuration(getChangeDuration())
                    .setListener(new ChangeListener(newHolder, false)).start();
        }
    }

    private final class ChangeListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;
        private final boolean oldItem;

        ChangeListener(RecyclerView.ViewHolder holder, boolean oldItem) {
            this.holder = holder;
            this.oldItem = oldItem;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchChangeStarting(holder, oldItem);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            view.setAlpha(1f);
            changeAnimations.remove(holder);
            dispatchChangeFinished(holder, oldItem);
            dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(View view) {
            view.setAlpha(1f);
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        ViewCompat.animate(view).cancel();
        if (pendingRemovals.remove(holder)) {
            clear(view);
            dispatchRemoveFinished(holder);
        }
        if (pendingAdditions.remove(holder)) {
            clear(view);
            dispatchAddFinished(holder);
        }
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            if (pendingMoves.get(i).holder == holder) {
                view.setTranslationX(0f);
                view.setTranslationY(0f);
                dispatchMoveFinished(holder);
                pendingMoves.remove(i);
            }
        }
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            ChangeInfo change = pendingChanges.get(i);
            if (change.oldHolder == holder || change.newHolder == holder) {
                view.setAlpha(1f);
                dispatchChangeFinished(holder, change.oldHolder == holder);
                if (change.oldHolder == holder) {
                    change.oldHolder = null;
                } else {
                    change.newHolder = null;
                }
                if (change.oldHolder == null && change.newHolder == null) {
                    pendingChanges.remove(i);
                }
            }
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
        for (MoveInfo move : new ArrayList<>(pendingMoves)) {
            endAnimation(move.holder);
        }
        for (ChangeInfo change : new ArrayList<>(pendingChanges)) {
            if (change.oldHolder != null) {
                endAnimation(change.oldHolder);
            }
            if (change.newHolder != null) {
                endAnimation(change.newHolder);
            }
        }
        List<RecyclerView.ViewHolder> running = new ArrayList<>();
        running.addAll(removeAnimations);
        running.addAll(addAnimations);
        running.addAll(moveAnimations);
        running.addAll(changeAnimations);
        for (RecyclerView.ViewHolder holder : running) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty() || !pendingMoves.isEmpty()
                || !pendingChanges.isEmpty() || !removeAnimations.isEmpty() || !addAnimations.isEmpty()
                || !moveAnimations.isEmpty() || !changeAnimations.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    // Puts a row back as it stands at rest, so a recycled view starts clean.
    private static void clear(View view) {
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setRotation(0f);
    }

    /** Ends an addition: reports it to the RecyclerView when the row's animation is over. */
    protected class AddAnimatorListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public AddAnimatorListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            clear(view);
            ViewCompat.animate(view).setListener(null);
            dispatchAddFinished(holder);
            addAnimations.remove(holder);
            dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(View view) {
            clear(view);
        }
    }

    /** Ends a removal: puts the row back at rest and reports it to the RecyclerView. */
    protected class RemoveAnimatorListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public RemoveAnimatorListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            clear(view);
            ViewCompat.animate(view).setListener(null);
            dispatchRemoveFinished(holder);
            removeAnimations.remove(holder);
            dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(View view) {
            clear(view);
        }
    }
}
