/*
 * Gives each grid cell left, right and bottom offsets so that the gaps between columns come out
 * equal. getItemOffsets reads the cell's span index and span size from the grid's layout params,
 * or uses column 0 and size 1 without them. It then splits the spacing between neighbours, and
 * includeEdge decides whether the outer sides get a full gap as well.
 */
package com.melribex.viscoop.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid. The column comes from the item's span index, so items
 * that span the whole row do not shift the columns after them.
 */
public class GridSpacingItemDecorationSeconde extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecorationSeconde(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = 0;
        int spanSize = 1;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            column = Math.max(params.getSpanIndex(), 0);
            spanSize = Math.max(params.getSpanSize(), 1);
        }
        int end = column + spanSize;
        if (includeEdge) {
            // Example with spanCount 3 and spacing 30: columns 0, 1 and 2 get left/right 30/10,
            // 20/20 and 10/30, so each inner gap is 10 + 20 = 30. A full-row item (column 0, size
            // 3) gets 30/30. Integer division truncates.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = end * spacing / spanCount;
            outRect.bottom = spacing;
        } else {
            // Without edges the same grid gives 0/20, 10/10 and 20/0, which keeps the inner gaps
            // at 30 and leaves none at the sides.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - end * spacing / spanCount;
            outRect.bottom = spacing;
        }
    }
}
