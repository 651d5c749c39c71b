/*
 * Clips the drawing to a rounded rectangle before the image draws, using a path rebuilt from the
 * current size on every draw. Non-square views get pill-shaped ends.
 */
package com.melribex.viscoop.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view with round corners: square pictures (profile thumbnails) show as circles.
 */
public class RoundedThumb extends AppCompatImageView {

    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundedThumb(Context context) {
        super(context);
    }

    public RoundedThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedThumb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side: a 100×60 view gets radius 30, so its short ends
        // become semicircles.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving and restoring stops the clip from applying to anything drawn after the image.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
