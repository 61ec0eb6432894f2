/*
 * Watches the current adapter through one data observer and recomputes visibility whenever rows
 * are reset, inserted or removed. It also recomputes when the adapter, the empty view or the
 * listener is set. Nothing is toggled until all three exist, so the setters can be called in any
 * order.
 */
package com.pd.td.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that, once an EmptyListener is set, shows its empty view in its place while the
 * adapter holds no rows. The list goes INVISIBLE, not GONE, so it is still laid out.
 */
public class RecyclerViewEmptySupport extends RecyclerView {
    /**
     * Has no methods; a non-null instance only switches the empty-view handling on.
     */
    public interface EmptyListener {
    }

    private View emptyView;
    private EmptyListener emptyListener;

    /**
     * Only callbacks that can change the row count are handled; changed and moved ranges keep the
     * count, so they need no check.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    public void setOnEmptyListener(EmptyListener listener) {
        this.emptyListener = listener;
        checkIfEmpty();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        // The old adapter is detached first so that its later changes stop toggling this list.
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        // If any of the three is missing, visibilities are left as they are.
        if (emptyView == null || emptyListener == null || getAdapter() == null) {
            return;
        }
        boolean empty = getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? INVISIBLE : VISIBLE);
    }
}
