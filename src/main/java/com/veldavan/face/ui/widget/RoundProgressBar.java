/*
 * Draws a circular progress indicator. The constructor reads stroke width, colours and maximum
 * from XML attributes and gives both paints the same stroke. setProgress clamps its value and asks
 * for a redraw from any thread. onDraw then paints the full circle and a clockwise arc that starts
 * at the top and sweeps in proportion to progress over max.
 */
package com.veldavan.face.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.veldavan.face.baseverify.R;

/**
 * The face screen's ring: a background circle and, over it, an arc for the progress.
 */
public class RoundProgressBar extends View {
    private final Paint roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.dtf_face_round_progressBar);
        // 6 pixels when the layout sets no width.
        float width = a.getDimension(R.styleable.dtf_face_round_progressBar_dtf_face_round_width, 6);
        roundPaint.setColor(a.getColor(R.styleable.dtf_face_round_progressBar_dtf_face_round_color, 0xFFDDDDDD));
        progressPaint.setColor(a.getColor(R.styleable.dtf_face_round_progressBar_dtf_face_round_progress_color, 0xFF1677FF));
        // Defaults to 100 when the attribute is absent.
        max = a.getInteger(R.styleable.dtf_face_round_progressBar_dtf_face_max, 100);
        a.recycle();
        for (Paint paint : new Paint[]{roundPaint, progressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
        }
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Clamps to 0..max; with max 100, an input of 150 becomes 100 and -5 becomes 0.
        // postInvalidate makes the call usable off the main thread.
        this.progress = Math.max(0, Math.min(max, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by half the stroke so the line is not clipped at the view's edges.
        float inset = roundPaint.getStrokeWidth() / 2;
        RectF ring = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(ring, roundPaint);
        // A start of -90 degrees is twelve o'clock. With progress 25 of 100, the sweep is 90
        // degrees, up to three o'clock.
        canvas.drawArc(ring, -90, 360f * getProgress() / max, false, progressPaint);
    }
}
