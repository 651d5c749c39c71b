/*
 * Draws a gray line along the bottom edge of each visible row, on top of the rows. No offsets are
 * added, so the line covers the row edge rather than sitting in a gap.
 */
package com.melribex.viscoop.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;

/**
 * A thin line under each row.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public SimpleDividerItemDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.quiz_gray));
        // The stroke is one dp wide, but never less than 1 px: 2 px at density 2.
        paint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding the translation keeps the line under its row while the row is animated.
            float y = child.getBottom() + child.getTranslationY();
            canvas.drawLine(child.getLeft(), y, child.getRight(), y, paint);
        }
    }
}
