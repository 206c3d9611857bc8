/*
 * Horizontal RecyclerView that switches between a plain linear layout and a page-scaling
 * HLayoutManager, plus an adapter wrapper that makes a list of two or more items look endless.
 * setMode builds the layout manager and keeps it in the public layoutManager field, which
 * findViewHolderAt, fling and dispatchItemSelected read. setMode must run before an
 * HInfiniteAdapter is attached, because the adapter caches the HLayoutManager when it is attached.
 * In page mode the HLayoutManager reports scroll start, end and current-item changes through
 * scrollCallback, which posts dispatchItemSelected so the listener gets the centred layout
 * position and its holder. The adapter maps each virtual layout position back to a real one by
 * modulo around MIDDLE_POSITION.
 */
package com.elnoren.mobile.study.home.mainpage.view.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import transform.ScalePageTransformer;

public class HRecyclerView extends RecyclerView {

    /**
     * Presents the wrapped adapter as Integer.MAX_VALUE items once it has more than one item,
     * starting from the middle, so the user can scroll either way for a long time; with zero or
     * one item it passes the count through unchanged and starts at position 0.
     */
    public static class HInfiniteAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> implements HLayoutManager.ItemCountProvider {
        public static <T extends RecyclerView.ViewHolder> HInfiniteAdapter<T> wrap(@NonNull RecyclerView.Adapter<T> adapter) {
            return new HInfiniteAdapter<>(adapter);
        }

        /**
         * Virtual position whose real position is 0; Integer.MAX_VALUE / 2 is 1073741823, so about
         * a billion positions lie on each side.
         */
        public static final int MIDDLE_POSITION = Integer.MAX_VALUE / 2;
        /**
         * Number of virtual positions near either end at which binding is replaced by a jump back
         * towards the middle; see onBindViewHolder.
         */
        public static final int EDGE_RANGE = 100;

        @NonNull
        public RecyclerView.Adapter<T> wrapped;
        /**
         * Cached from the RecyclerView in onAttachedToRecyclerView and cleared on detach;
         * getCurrentPosition and scrollToPosition need it set, which only happens while attached
         * to an HRecyclerView.
         */
        public HLayoutManager layoutManager;

        public HInfiniteAdapter(@NonNull RecyclerView.Adapter<T> wrapped) {
            this.wrapped = wrapped;
            // Every change to the wrapped data goes through WrappedDataObserver and is
            // re-announced in virtual positions.
            this.wrapped.registerAdapterDataObserver(new WrappedDataObserver());
        }

        @Override
        public int getInitialPosition() {
            return isInfinite() ? MIDDLE_POSITION : 0;
        }

        @Override
        public int getItemCount() {
            return isInfinite() ? Integer.MAX_VALUE : wrapped.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return wrapped.getItemViewType(computeRealPosition(position));
        }

        public int getRealItemCount() {
            return wrapped.getItemCount();
        }

        /**
         * Converts the layout manager's current virtual layout position into the wrapped adapter's
         * position.
         */
        public int getCurrentPosition() {
            return getRealPosition(layoutManager.getCurrentPosition());
        }

        public int getRealPosition(int layoutPosition) {
            return computeRealPosition(layoutPosition);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            wrapped.onAttachedToRecyclerView(recyclerView);
            // The cast assumes the HRecyclerView already holds an HLayoutManager, so setMode has
            // to come before setAdapter.
            if (recyclerView instanceof HRecyclerView) {
                layoutManager = (HLayoutManager) recyclerView.getLayoutManager();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull T holder, int position) {
            // Near either end of the virtual range the holder is not bound; instead the view jumps
            // to the current real position plus MIDDLE_POSITION, which maps back to the same real
            // item, e.g. real item 2 of 3 becomes 1073741825.
            if (isEdgePosition(position)) {
                scrollToPosition(getCurrentPosition() + MIDDLE_POSITION);
            } else {
                wrapped.onBindViewHolder(holder, computeRealPosition(position));
            }
        }

        @NonNull
        @Override
        public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return wrapped.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            wrapped.onDetachedFromRecyclerView(recyclerView);
            layoutManager = null;
        }

        public final boolean isInfinite() {
            return wrapped.getItemCount() > 1;
        }

        public final boolean isEdgePosition(int requestedPosition) {
            return isInfinite() && (requestedPosition <= EDGE_RANGE || requestedPosition >= Integer.MAX_VALUE - EDGE_RANGE);
        }

        /**
         * Maps a virtual position to 0..count-1 so that MIDDLE_POSITION gives 0 and stepping left
         * wraps to the last item; with 3 items, MIDDLE_POSITION - 1 gives offset 1 and returns 2,
         * MIDDLE_POSITION - 3 gives offset 0 and returns 0, and MIDDLE_POSITION + 4 returns 1.
         */
        public final int computeRealPosition(int layoutPosition) {
            if (layoutPosition < MIDDLE_POSITION) {
                int offset = (MIDDLE_POSITION - layoutPosition) % wrapped.getItemCount();
                return offset == 0 ? 0 : wrapped.getItemCount() - offset;
            }
            return (layoutPosition - MIDDLE_POSITION) % wrapped.getItemCount();
        }

        public final void scrollToPosition(int realPosition) {
            layoutManager.scrollToPosition(realPosition);
        }

        /**
         * Insertions, removals and moves are all treated as a full change: the view resets to the
         * initial position and everything is refreshed, since the count, the infinite state and
         * the modulo mapping may all have changed.
         */
        public class WrappedDataObserver extends RecyclerView.AdapterDataObserver {
            @Override
            public void onChanged() {
                scrollToPosition(getInitialPosition());
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                // One real item appears at many virtual positions, so the whole virtual range is
                // reported as changed.
                notifyItemRangeChanged(0, getItemCount(), payload);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(0, getItemCount());
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        }
    }

    public HRecyclerView(Context context) {
        this(context, null);
    }

    public HRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Returns null when no child is currently laid out at that layout position; it relies on the
     * layoutManager field that setMode sets.
     */
    public RecyclerView.ViewHolder findViewHolderAt(int layoutPosition) {
        View v = layoutManager.findViewByPosition(layoutPosition);
        if (v != null) {
            return getChildViewHolder(v);
        }
        return null;
    }


    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Lets RecyclerView decide whether the fling starts, then tells an HLayoutManager the
        // outcome: onFling when it started, onNoFling when it did not.
        boolean scroll = super.fling(velocityX, velocityY);

        RecyclerView.LayoutManager lm = layoutManager;

        if (lm instanceof HLayoutManager) {
            if (scroll) {
                ((HLayoutManager) lm).onFling(velocityX, velocityY);
            } else {
                ((HLayoutManager) lm).onNoFling();
            }
        }
        return scroll;
    }


    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Only HLayoutManager and LinearLayoutManager, including their subclasses, are accepted;
        // any other manager, or null, is ignored and the current manager stays.
        if (layout instanceof HLayoutManager) {
            super.setLayoutManager(layout);
        } else if (layout instanceof LinearLayoutManager) {
            super.setLayoutManager(layout);
        }
    }

    /**
     * Set only by setMode; findViewHolderAt, fling and dispatchItemSelected read this field rather
     * than the RecyclerView's own manager.
     */
    public RecyclerView.LayoutManager layoutManager;

    public enum Mode {
        LINEAR,
        PAGE_SCALE
    }

    public void setMode(Mode mode) {
        if (mode == Mode.PAGE_SCALE) {
            // Page mode uses the default page-scale strategy and a transformer configured with a
            // scale range of 0.8 to 1.0; flinging is enabled and scroll events are routed to
            // scrollCallback.
            HLayoutManager manager = new HLayoutManager(getContext(), PageScales.createDefault());
            ScalePageTransformer transformer = new ScalePageTransformer.Builder()
                    .setMinScale(0.8f)
                    .setMaxScale(1.0f)
                    .build();
            manager.setItemTransformer(transformer);
            manager.setFlingEnabled(true);
            manager.setScrollCallback(scrollCallback);
            layoutManager = manager;
        } else {
            // Linear mode is plain horizontal, not reversed, and has no scroll callback, so no
            // selection is ever dispatched.
            layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        }
        setLayoutManager(layoutManager);
    }


    public OnItemChangeListener itemChangeListener;

    public interface OnItemChangeListener {
        void onItemSelected(RecyclerView.ViewHolder selectedHolder, int position);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.itemChangeListener = listener;
    }

    /**
     * Reports the layout manager's current position as a virtual layout position, not mapped to
     * the real adapter position, together with its holder, which is null if that view is not laid
     * out; it does nothing outside page mode or without a listener.
     */
    public final void dispatchItemSelected() {
        if (this.itemChangeListener != null) {
            if (layoutManager instanceof HLayoutManager) {
                int position = ((HLayoutManager) layoutManager).getCurrentPosition();
                RecyclerView.ViewHolder holder = findViewHolderAt(position);
                itemChangeListener.onItemSelected(holder, position);
            }
        }
    }

    /**
     * Start, end and current-item changes each post dispatchItemSelected to run later on the UI
     * thread, after the event that triggered it returns, so the holder at the new position can be
     * looked up; the other three callbacks do nothing.
     */
    public HLayoutManager.ScrollCallback scrollCallback = new HLayoutManager.ScrollCallback() {

        @Override
        public void onScrollStart() {
            if (itemChangeListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchItemSelected();
                    }
                });
            }
        }

        @Override
        public void onScrollEnd() {
            if (itemChangeListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchItemSelected();
                    }
                });
            }
        }

        @Override
        public void onCurrentItemChanged() {
            if (itemChangeListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchItemSelected();
                    }
                });
            }
        }

        @Override
        public void onBoundReached(boolean isBoundReached) {

        }

        @Override
        public void onScroll(float position) {

        }

        @Override
        public void onIdle() {

        }
    };

}
