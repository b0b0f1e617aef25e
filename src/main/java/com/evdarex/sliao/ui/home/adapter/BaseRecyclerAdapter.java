/*
 * Keeps its own list of items: refresh copies the given items into it and redraws every row, and
 * binding hands each row's item and its position to the subclass.
 */
package com.evdarex.sliao.ui.home.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list adapter: subclasses give the row layout and bind each item; refresh replaces the
 * whole list.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    private final List<T> mData = new ArrayList<>();

    /**
     * The items are copied, so later changes to the caller's list reach the adapter only on the
     * next refresh; data must not be null.
     */
    public void refresh(List<T> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is 0 for every row unless a subclass overrides getItemViewType.
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        bindData(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    protected abstract void bindData(RecyclerViewHolder holder, int position, T entity);

    protected abstract int getItemLayoutId(int viewType);
}
