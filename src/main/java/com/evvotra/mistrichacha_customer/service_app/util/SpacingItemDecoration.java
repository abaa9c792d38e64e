/*
 * Adds even gaps around items in a grid of spanCount columns by filling the offsets RecyclerView
 * requests for each item. The column comes from the adapter position, so items are assumed to fill
 * rows left to right, one span each. With includeEdge the outer edges also get the full gap;
 * without it only the space between items does.
 */
package com.evvotra.mistrichacha_customer.service_app.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacingPx;
    private boolean includeEdge;

    public SpacingItemDecoration(int spanCount, int spacingPx, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacingPx = spacingPx;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column
        if (includeEdge) {
            // With spanCount 3 and spacingPx 30, columns 0, 1 and 2 get left 30, 20, 10 and right
            // 10, 20, 30, so each inner gap is 10+20=30 and both outer edges are 30.
            outRect.left = spacingPx - column * spacingPx / spanCount; // spacingPx - column * ((1f / spanCount) * spacingPx)
            outRect.right = (column + 1) * spacingPx / spanCount; // (column + 1) * ((1f / spanCount) * spacingPx)
            if (position < spanCount) { // top edge
                outRect.top = spacingPx;
            }
            outRect.bottom = spacingPx; // item bottom
        } else {
            // In the same case without edges, left is 0, 10, 20 and right is 20, 10, 0, giving
            // outer edges of 0 and inner gaps of 30.
            outRect.left = column * spacingPx / spanCount; // column * ((1f / spanCount) * spacingPx)
            outRect.right = spacingPx - (column + 1) * spacingPx / spanCount; // spacingPx - (column + 1) * ((1f / spanCount) * spacingPx)
            if (position >= spanCount) {
                outRect.top = spacingPx; // item top
            }
        }
    }
}
