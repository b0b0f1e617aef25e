/*
 * Gives each list item a gap before it and adds a gap after the last one. The gaps go on the left
 * and right when the layout manager is a horizontal LinearLayoutManager, and on the top and bottom
 * in every other case, other layout managers included.
 */
package com.evdarex.uikit.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a linear list, along its orientation: space between two items, headSpace before the
 * first and tailSpace after the last (all in px).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;
    private final int mHeadSpace;
    private final int mTailSpace;

    public SpaceItemDecoration(int space, int headSpace, int tailSpace) {
        mSpace = space;
        mHeadSpace = headSpace;
        mTailSpace = tailSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position gets no offsets from this decoration.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Only position 0 uses headSpace, so the gap between two items is exactly space. For
        // example, with space 8, head 16, tail 24 and three items, the before/after pairs are
        // 16/0, 8/0 and 8/24. A single item gets 16/24.
        int before = position == 0 ? mHeadSpace : mSpace;
        int after = position == state.getItemCount() - 1 ? mTailSpace : 0;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof LinearLayoutManager && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }
}
