/*
 * Clips every draw to a rounded rectangle the size of the view, then lets the base class paint the
 * image inside that clip.
 */
package com.dalrivel.ordering.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose corners are rounded.
 */
public class RoundedImageView extends AppCompatImageView {
    /**
     * Passed straight to addRoundRect, so it is in canvas pixels with no density scaling.
     */
    private static float RADIUS = 24;
    private final Path m_path = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // addRoundRect appends to the path, so without the reset each draw would add another
        // rectangle to the clip.
        m_path.reset();
        m_path.addRoundRect(0, 0, getWidth(), getHeight(), RADIUS, RADIUS, Path.Direction.CW);
        canvas.clipPath(m_path);
        super.onDraw(canvas);
    }
}
