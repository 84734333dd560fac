/*
 * Sets click handling on each child as it attaches and reports the adapter position to the stored
 * listeners. A data observer, moved to each new adapter in setAdapter, keeps the optional empty
 * view in step with the row count. The empty view and the adapter can be set in either order,
 * because each of those setters re-checks emptiness.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with item click and long click listeners and an empty view shown while the
 * adapter has no rows.
 */
public class RecyclerListView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private View emptyView;

    /**
     * Only onChanged is overridden, so notifyDataSetChanged updates the empty view but the finer
     * item insert and remove notifications do not.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }
    };

    public RecyclerListView(Context context) {
        super(context);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The lambda reads the field at click time, so a listener set after rows attach
                // still fires. A row being removed reports NO_POSITION, and that click is dropped.
                view.setOnClickListener(v -> {
                    int position = getChildAdapterPosition(v);
                    if (onItemClickListener != null && position != NO_POSITION) {
                        onItemClickListener.onItemClick(v, position);
                    }
                });
                // Unlike the click handler, the long-click handler is installed only if a listener
                // already exists when the row attaches.
                if (onItemLongClickListener != null) {
                    view.setOnLongClickListener(v -> {
                        int position = getChildAdapterPosition(v);
                        return position != NO_POSITION && onItemLongClickListener.onItemClick(v, position);
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        checkIfEmpty();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistering from the old adapter stops it from changing this view's empty state
            // after it is replaced.
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView == null) {
            return;
        }
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // The list becomes INVISIBLE rather than GONE, so it keeps its layout size while the empty
        // view shows.
        setVisibility(empty ? INVISIBLE : VISIBLE);
    }
}
