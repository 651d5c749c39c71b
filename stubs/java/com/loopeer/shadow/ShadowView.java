/*
 * Stand-in for the ShadowView library view (not served by any registry): a FrameLayout that draws
 * a soft shadow of the given colour around its content.
 */
package com.loopeer.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws a white rounded card with a shadow whose radius, corner and padding are fixed at 6dp;
 * shadow attributes set in XML are ignored here, unlike the library's ShadowView, which reads
 * them.
 */
public class ShadowView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float radius;
    private int shadowColor = Color.GRAY;

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 6 * context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        int pad = (int) radius;
        setPadding(pad, pad, pad, pad);
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(radius, 0, radius / 3, shadowColor);
        rect.set(radius, radius, getWidth() - radius, getHeight() - radius);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
