/*
 * RecyclerView with the bottom fading edge turned off, while any top fade is left as configured.
 */
package com.melribex.viscoop.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {
    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A strength of 0 means no bottom fade is drawn, even when fading edges are enabled for the
     * view.
     */
    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0.0f;
    }
}
