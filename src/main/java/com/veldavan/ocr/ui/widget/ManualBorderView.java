/*
 * Draws four L-shaped corner marks inset from the view's edges, in the theme colour. The stroke is
 * 2 dp, the inset 7 dp and each arm 20 dp, all converted to pixels once at construction. Positions
 * are taken from the view's current size on every draw.
 */
package com.veldavan.ocr.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.veldavan.face.baseverify.R;
import com.veldavan.face.camera.utils.DisplayUtil;

/**
 * <p>描述： ocr 手动框位View 封装。
 *
 */
public class ManualBorderView extends View {

    public Paint borderPaint = new Paint();
    public int strokeWidth = 0;
    public int margin = 0;
    public int length = 0;

    public ManualBorderView(Context context) {
        this(context, null);
    }

    public ManualBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ManualBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both shorter constructors chain here, so the paint and sizes are set up exactly once.
        initBorder();
    }

    public void initBorder() {

        borderPaint.setColor(getResources().getColor(R.color.dtf_aug_ocr_theme_color));
        borderPaint.setStyle(Paint.Style.STROKE);
        strokeWidth = DisplayUtil.dip2px(getContext(), 2);
        borderPaint.setStrokeWidth(strokeWidth);

        margin = DisplayUtil.dip2px(getContext(), 7);
        length = DisplayUtil.dip2px(getContext(), 20);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        Path path = new Path();
        // 左上角
        path.moveTo(margin + length + strokeWidth, margin);
        path.lineTo(margin, margin);
        path.lineTo(margin, margin + length);

        // 右上角
        path.moveTo(width - margin - length, margin);
        path.lineTo(width - margin, margin);
        path.lineTo(width - margin, margin + length);

        // 右下角
        path.moveTo(width - margin, height - margin - length);
        path.lineTo(width - margin, height - margin);
        path.lineTo(width - margin - length, height - margin);

        // 左下角
        path.moveTo(margin + length, height - margin);
        path.lineTo(margin, height - margin);
        path.lineTo(margin, height - margin - length);
        canvas.drawPath(path, borderPaint);
    }
}
