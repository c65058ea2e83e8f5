// Stand-in for AdapterDelegates 3 (com.hannesdorfmann.adapterdelegates3): the served 3.1.0 is built
// on the old support RecyclerView and cannot link with androidx. Written from this project's
// adapters: the view type of a delegate is its position in the order it was added.
package com.hannesdorfmann.adapterdelegates3;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdapterDelegatesManager<T> {
    private final List<AdapterDelegate<? super T>> delegates = new ArrayList<>();

    /** Accepts a delegate for T or any supertype of it (a List delegate for a MutableList adapter). */
    public AdapterDelegatesManager<T> addDelegate(@NonNull AdapterDelegate<? super T> delegate) {
        delegates.add(delegate);
        return this;
    }

    public int getViewType(@NonNull AdapterDelegate<? super T> delegate) {
        return delegates.indexOf(delegate);
    }

    public int getItemViewType(@NonNull T items, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(items, position)) return i;
        }
        throw new IllegalStateException("No AdapterDelegate added for item at position " + position);
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegate(viewType).onCreateViewHolder(parent);
    }

    public void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder,
            List<Object> payloads) {
        delegate(holder.getItemViewType()).onBindViewHolder(items, position, holder,
                payloads != null ? payloads : Collections.emptyList());
    }

    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        delegate(holder.getItemViewType()).onViewRecycled(holder);
    }

    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        return delegate(holder.getItemViewType()).onFailedToRecycleView(holder);
    }

    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        delegate(holder.getItemViewType()).onViewAttachedToWindow(holder);
    }

    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        delegate(holder.getItemViewType()).onViewDetachedFromWindow(holder);
    }

    private AdapterDelegate<? super T> delegate(int viewType) {
        if (viewType < 0 || viewType >= delegates.size()) {
            throw new IllegalStateException("No AdapterDelegate added for view type " + viewType);
        }
        return delegates.get(viewType);
    }
}
