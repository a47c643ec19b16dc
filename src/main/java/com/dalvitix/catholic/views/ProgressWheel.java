/*
 * Draws a 270-degree stroked arc inside the padded bounds and animates it from onDraw. Each draw
 * advances the start angle and schedules the next redraw. The loop stops once a draw finds the
 * view not shown.
 */
package com.dalvitix.catholic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning wheel shown while something loads: a turning arc, redrawn while the view is shown.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0x8B, 0x1A, 0x1A));
        // 4 dp in pixels; at density 2.0 the stroke is 8 px wide.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the arc's path, so insetting by half its width keeps it inside
        // the padding; an 8 px stroke insets 4 px.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        if (isShown()) {
            // 10 degrees per roughly 16 ms is about 625 degrees a second, and the modulo keeps
            // angle in [0, 360).
            angle = (angle + 10) % 360;
            postInvalidateDelayed(16);
        }
    }
}
