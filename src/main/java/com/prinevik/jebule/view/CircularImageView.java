/*
 * Draws its image clipped to the largest circle that fits the view and is centred in it.
 */
package com.prinevik.jebule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image inside a circle.
 */
public class CircularImageView extends ImageView {
    private final Path mPath = new Path();

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so it follows size changes.
        mPath.reset();
        // For a 200 by 100 view, the circle sits at (100, 50) with radius 50.
        mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The clip must be set before super.onDraw, so that the image is drawn only inside the
        // circle.
        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }
}
