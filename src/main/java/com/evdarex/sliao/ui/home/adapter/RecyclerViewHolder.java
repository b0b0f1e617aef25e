package com.evdarex.sliao.ui.home.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of BaseRecyclerAdapter's rows; the rows look their views up from itemView.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    public RecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
