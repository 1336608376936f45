package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over BaseItem rows. Rows that are ExpandableItems show their sub items
 * right below themselves while expanded: the list the adapter shows is the top rows with the sub
 * items of the expanded ones put in between. With an ItemSwipeListener, swipeable rows can be
 * swiped out; the listener decides what happens to them.
 */
public class CommonAdapter<T extends BaseItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told the position of a row the user swiped out. */
    public interface ItemSwipeListener {
        void onItemSwiped(int position);
    }

    /** How rows are animated the first time they scroll into view. Off unless enabled. */
    public static final class AnimationConfig {
        boolean enabled;
        long duration = 300L;
        TimeInterpolator interpolator = new LinearInterpolator();

        public AnimationConfig setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public AnimationConfig setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationConfig setInterpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }
    }

    private final List<T> items = new ArrayList<>();
    private final SparseArray<T> itemsByViewType = new SparseArray<>();
    private final ItemSwipeListener swipeListener;
    private final AnimationConfig animationConfig = new AnimationConfig();
    private RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;
    private int lastAnimatedPosition = -1;

    public CommonAdapter(List<T> items) {
        this(items, null);
    }

    public CommonAdapter(List<T> items, ItemSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
        setItemList(items);
    }

    private void setItemList(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            for (T item : newItems) {
                items.add(item);
                addExpandedSubItems(item, items);
            }
        }
    }

    /** Adds the sub items of item, when it is expanded, and theirs, in the order shown. */
    @SuppressWarnings("unchecked")
    private void addExpandedSubItems(BaseItem item, List<T> out) {
        if (!(item instanceof ExpandableItem) || !((ExpandableItem) item).isExpanded()) {
            return;
        }
        List<? extends BaseItem> subItems = ((ExpandableItem) item).getSubItems();
        if (subItems == null) {
            return;
        }
        for (BaseItem subItem : subItems) {
            out.add((T) subItem);
            addExpandedSubItems(subItem, out);
        }
    }

    /** Shows a new list; rows that are expanded show their sub items. */
    public void updateDataSet(List<T> newItems) {
        setItemList(newItems);
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int getGlobalPosition(BaseItem item) {
        return items.indexOf(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public AnimationConfig getAnimationConfig() {
        return animationConfig;
    }

    @Override
    public int getItemViewType(int position) {
        T item = items.get(position);
        int viewType = item.getLayoutId();
        itemsByViewType.put(viewType, item);
        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        T item = itemsByViewType.get(viewType);
        return item.createViewHolder(this, LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        items.get(position).bindViewHolder(this, holder, position);
        animateView(holder, position);
    }

    private void animateView(RecyclerView.ViewHolder holder, int position) {
        if (!animationConfig.enabled || position <= lastAnimatedPosition || !(holder instanceof BaseViewHolder)) {
            return;
        }
        lastAnimatedPosition = position;
        List<Animator> animators = new ArrayList<>();
        ((BaseViewHolder) holder).addAnimators(animators, position, true);
        if (animators.isEmpty()) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(animationConfig.duration);
        set.setInterpolator(animationConfig.interpolator);
        set.start();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        if (swipeListener != null) {
            touchHelper = new ItemTouchHelper(new SwipeCallback());
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
            touchHelper = null;
        }
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public boolean isExpanded(int position) {
        T item = getItem(position);
        return item instanceof ExpandableItem && ((ExpandableItem) item).isExpanded();
    }

    /** Expands the row at position; answers how many rows were put in below it. */
    public int expand(int position) {
        T item = getItem(position);
        if (!(item instanceof ExpandableItem) || ((ExpandableItem) item).isExpanded()) {
            return 0;
        }
        ((ExpandableItem) item).setExpanded(true);
        List<T> shown = new ArrayList<>();
        addExpandedSubItems(item, shown);
        items.addAll(position + 1, shown);
        notifyItemRangeInserted(position + 1, shown.size());
        return shown.size();
    }

    /** Collapses the row at position; answers how many rows below it were taken out. */
    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof ExpandableItem) || !((ExpandableItem) item).isExpanded()) {
            return 0;
        }
        int count = countShownSubItems(item);
        ((ExpandableItem) item).setExpanded(false);
        items.subList(position + 1, position + 1 + count).clear();
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }

    private int countShownSubItems(T item) {
        List<T> shown = new ArrayList<>();
        addExpandedSubItems(item, shown);
        return shown.size();
    }

    /** Collapses every expanded row, the deepest first. */
    public void collapseAll() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (isExpanded(i)) {
                collapse(i);
            }
        }
    }

    /**
     * Takes out the row at position, with its shown sub items, and takes it out of its parent's
     * sub items too.
     */
    public void removeItem(int position) {
        T item = getItem(position);
        if (item == null) {
            return;
        }
        int count = 1 + countShownSubItems(item);
        for (int i = position - 1; i >= 0; i--) {
            T candidate = items.get(i);
            if (candidate instanceof ExpandableItem) {
                List<?> subItems = ((ExpandableItem) candidate).getSubItems();
                if (subItems != null && subItems.remove(item)) {
                    break;
                }
            }
        }
        items.subList(position, position + count).clear();
        if (lastAnimatedPosition >= position) {
            lastAnimatedPosition -= count;
        }
        notifyItemRangeRemoved(position, count);
    }

    /** Takes out the given row, as removeItem(int) does, when it is shown. */
    public void removeItem(BaseItem item) {
        int position = getGlobalPosition(item);
        if (position >= 0) {
            removeItem(position);
        }
    }

    /** Lets swipeable rows be swiped out either way and tells the listener. */
    private final class SwipeCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
            T item = getItem(holder.getAdapterPosition());
            int swipeFlags = item != null && item.isSwipeable() && item.isEnabled() ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
            return makeMovementFlags(0, swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                swipeListener.onItemSwiped(position);
            }
        }
    }
}
