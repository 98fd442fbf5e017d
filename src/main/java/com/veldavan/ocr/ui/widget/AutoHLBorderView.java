/*
 * Overlay view that draws four rounded corner brackets around the frame rectangle of a linked
 * RectMaskView, plus straight highlight lines on whichever sides are flagged. configRectMaskView
 * must be called before drawing, to link the mask and copy its corner radius. Nothing is drawn
 * while the highlight colour is 0, and any exception thrown during drawing is swallowed. The
 * corner paint is stroked at twice the side-line width.
 */
package com.veldavan.ocr.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class AutoHLBorderView extends View {

    public RectMaskView rectMaskView;
    public Paint rectHighPaint, rectAngleHighPaint;
    /**
     * 0 means no colour has been set, and onDraw draws nothing.
     */
    public int rectHighLightColor = 0;
    // 高亮线宽
    public int rectHighLightWidth = 5;
    public boolean highLeft, highRight, highTop, highBottom;
    /**
     * Corner radius copied from the mask view; it also sets how far the side lines stop short of
     * each corner.
     */
    public int rectRoundCx = 0;

    public AutoHLBorderView(Context context) {
        super(context);
        sharedConstructor();
    }

    public AutoHLBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor();
    }

    public AutoHLBorderView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sharedConstructor();
    }

    /**
     * Adds one corner bracket to the path: angle 1 is top-left, 2 top-right, 3 bottom-left and 4
     * bottom-right, and any other value adds nothing. Each bracket is a straight arm of length R =
     * 2r, a quadratic curve with its control point at the corner, then the other arm. For example,
     * r = 10 at the top-left runs from y+20 to y+10, curves to x+10 and ends at x+20.
     */
    private void drawCornerRoundRect(Path path, float x, float y, int angle) {
        int r = rectRoundCx;
        int R = rectRoundCx + rectRoundCx;
        switch (angle) {
            case 1: {
                // The point is shifted inward by a quarter of the corner stroke, which is half the
                // side-line width. For example, width 5 gives a corner stroke of 10 and a shift of
                // 2.5.
                float px = x + rectAngleHighPaint.getStrokeWidth() / 4;
                float py = y + rectAngleHighPaint.getStrokeWidth() / 4;
                // 处理左上角,考虑线段宽度
                path.moveTo(px, py + R);
                path.lineTo(px, py + R / 2);
                // 绘制圆角
                path.quadTo(px, py, px + r, py);
                path.lineTo(px + R, py);
            }
            break;
            case 2: {
                float px = x - rectAngleHighPaint.getStrokeWidth() / 4;
                float py = y + rectAngleHighPaint.getStrokeWidth() / 4;
                // 处理右上角,考虑线段宽度
                path.moveTo(px - R, py);
                path.lineTo(px - R / 2, py);
                // 绘制圆角
                path.quadTo(px, py, px, py + r);
                path.lineTo(px, py + R);
            }
            break;
            case 3: {
                float px = x + rectAngleHighPaint.getStrokeWidth() / 4;
                float py = y - rectAngleHighPaint.getStrokeWidth() / 4;
                // 处理左下角,考虑线段宽度
                path.moveTo(px, py - R);
                path.lineTo(px, py - R / 2);
                // 绘制圆角
                path.quadTo(px, py, px + r, py);
                path.lineTo(px + R, py);
            }
            break;
            case 4: {
                float px = x - rectAngleHighPaint.getStrokeWidth() / 4;
                float py = y - rectAngleHighPaint.getStrokeWidth() / 4;
                // 处理右下角,考虑线段宽度
                path.moveTo(px - R, py);
                path.lineTo(px - R / 2, py);
                // 绘制圆角
                path.quadTo(px, py, px, py - r);
                path.lineTo(px, py - R);
            }
            break;
        }
    }

    /**
     * Links the mask view whose rectangle is traced; the radius is copied once here and is not
     * refreshed if the mask changes it later.
     */
    public void configRectMaskView(RectMaskView rectMaskView) {
        this.rectMaskView = rectMaskView;
        rectRoundCx = this.rectMaskView.getRectRoundCx();
    }

    /**
     * Stores which sides to highlight and redraws only if at least one flag changed, so repeated
     * identical calls cost nothing.
     */
    public void highLightBorder(boolean left, boolean top, boolean right, boolean bottom) {
        boolean needRedraw = false;
        if (highLeft != left) {
            highLeft = left;
            needRedraw = true;
        }

        if (highBottom != bottom) {
            highBottom = bottom;
            needRedraw = true;
        }

        if (highRight != right) {
            highRight = right;
            needRedraw = true;
        }

        if (highTop != top) {
            highTop = top;
            needRedraw = true;
        }

        if (needRedraw) {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        try {
            if (rectHighLightColor != 0) {
                float top = rectMaskView.getRectTop();
                float left = rectMaskView.getRectLeft();

                // Top and left are clamped to 0, and bottom and right are measured from the
                // clamped origin. A frame starting off-screen is therefore shifted rather than
                // cut.
                top = top < 0 ? 0 : top;
                left = left < 0 ? 0 : left;

                float bottom = top + rectMaskView.getRectHeigth();
                float right = left + rectMaskView.getRectWidth();

                // 绘制四角
                Path path = new Path();
                drawCornerRoundRect(path, left, top, 1);
                drawCornerRoundRect(path, right, top, 2);
                drawCornerRoundRect(path, left, bottom, 3);
                drawCornerRoundRect(path, right, bottom, 4);
                if (!path.isEmpty()) {
                    canvas.drawPath(path, rectAngleHighPaint);
                }

                // 绘制四边高亮直线
                if (highTop) {
                    // Each side line stops rectRoundCx short of both ends, so it meets the curved
                    // corners.
                    canvas.drawLine(left + rectRoundCx, top, right - rectRoundCx, top, rectHighPaint);
                }
                if (highLeft) {
                    canvas.drawLine(left, top + rectRoundCx, left, bottom - rectRoundCx, rectHighPaint);
                }
                if (highBottom) {
                    canvas.drawLine(left + rectRoundCx, bottom, right - rectRoundCx, bottom, rectHighPaint);
                }
                if (highRight) {
                    canvas.drawLine(right, top + rectRoundCx, right, bottom - rectRoundCx, rectHighPaint);
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Applies the colour to both paints so the corners and side lines always match.
     */
    public void setRectHighLightColor(int rectHighLightColor) {
        if (this.rectHighLightColor != rectHighLightColor) {
            this.rectHighLightColor = rectHighLightColor;
            this.rectHighPaint.setColor(rectHighLightColor);
            this.rectAngleHighPaint.setColor(this.rectHighLightColor);
        }
    }

    /**
     * Returns this for chaining. The corner paint gets double the width so the brackets look
     * heavier than the side lines.
     */
    public AutoHLBorderView setRectHighLightWidth(int rectHighLightWidth) {
        if (this.rectHighLightWidth != rectHighLightWidth) {
            this.rectHighLightWidth = rectHighLightWidth;
            this.rectHighPaint.setStrokeWidth(rectHighLightWidth);
            this.rectAngleHighPaint.setStrokeWidth(this.rectHighLightWidth * 2);
        }
        return this;
    }

    public void sharedConstructor() {
        rectHighPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectAngleHighPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The corner paint needs STROKE style or the closed curves of the path would be filled;
        // the side-line paint only draws lines, so its default style is enough.
        rectAngleHighPaint.setStyle(Paint.Style.STROKE);
    }
}
