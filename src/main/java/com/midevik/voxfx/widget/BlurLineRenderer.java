package com.midevik.voxfx.widget;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the line of LineRenderer over a wider, blurred copy of it drawn with the blur paint.
 */
public class BlurLineRenderer extends LineRenderer {
    private Paint mBlurPaint;

    public BlurLineRenderer(Paint paint, Paint blurPaint) {
        super(paint);
        mBlurPaint = blurPaint;
        // The blur paint is changed in place: four times the line's width, with an 8-pixel blur.
        mBlurPaint.setStrokeWidth(paint.getStrokeWidth() * 4);
        mBlurPaint.setMaskFilter(new BlurMaskFilter(8f, BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    public void render(Canvas canvas, byte[] data, Rect rect) {
        // The blurred copy goes first, so the sharp line is drawn on top of it.
        drawLine(canvas, data, rect, mBlurPaint);
        super.render(canvas, data, rect);
    }
}
