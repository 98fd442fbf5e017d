/*
 * Dims the whole view except a rounded rectangle and draws a border around that rectangle. Its
 * position, size, corner radius, stroke and colour come from setters. The setters do not request a
 * redraw, so a new value shows on the next draw.
 */
package com.veldavan.ocr.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Dims everything but the document frame, a rounded rectangle drawn with its border.
 */
public class RectMaskView extends ImageView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rectTop;
    private int rectLeft;
    private int rectWidth;
    private int rectHeight;
    private int rectRoundCx;

    public RectMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black at 160 of 255 alpha, which darkens the image underneath without hiding it.
        maskPaint.setColor(Color.argb(160, 0, 0, 0));
        rectPaint.setStyle(Paint.Style.STROKE);
        // The border is invisible until setRectColor gives it a colour.
        rectPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Edges come from left/top plus width/height. With left 100, top 500, width 800 and height
        // 500, the rectangle spans x 100..900 and y 500..1000.
        RectF rect = new RectF(rectLeft, rectTop, rectLeft + rectWidth, rectTop + rectHeight);
        Path mask = new Path();
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // The rounded rectangle is added inside the full-view rectangle, and the even-odd fill
        // leaves it as an undimmed hole.
        mask.addRoundRect(rect, rectRoundCx, rectRoundCx, Path.Direction.CCW);
        mask.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(mask, maskPaint);
        // Drawn after the mask so the border itself is not dimmed.
        canvas.drawRoundRect(rect, rectRoundCx, rectRoundCx, rectPaint);
    }

    public int getRectTop() {
        return rectTop;
    }

    public void setRectTop(int rectTop) {
        this.rectTop = rectTop;
    }

    public int getRectLeft() {
        return rectLeft;
    }

    public void setRectLeft(int rectLeft) {
        this.rectLeft = rectLeft;
    }

    public int getRectWidth() {
        return rectWidth;
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
    }

    public int getRectHeigth() {
        return rectHeight;
    }

    public void setRectHeight(int rectHeight) {
        this.rectHeight = rectHeight;
    }

    public int getRectRoundCx() {
        return rectRoundCx;
    }

    public void setRectRoundCx(int rectRoundCx) {
        this.rectRoundCx = rectRoundCx;
    }

    public int getStrokeWidth() {
        return (int) rectPaint.getStrokeWidth();
    }

    public void setStrokeWidth(int strokeWidth) {
        rectPaint.setStrokeWidth(strokeWidth);
    }

    public void setRectColor(int color) {
        rectPaint.setColor(color);
    }
}
