/*
 * Turns signed amplitude bytes into segments that join each point to the next, spread evenly
 * across the rectangle, and draws them in one drawLines call. render uses the constructor's paint;
 * drawLine takes any paint, so a subclass can draw the same shape with another one.
 */
package com.midevik.voxfx.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the amplitude points as one line across the rectangle, 0 on its horizontal middle and
 * ±128 on its edges.
 */
public class LineRenderer {
    protected Paint mPaint;

    public LineRenderer(Paint paint) {
        mPaint = paint;
    }

    public void render(Canvas canvas, byte[] data, Rect rect) {
        drawLine(canvas, data, rect, mPaint);
    }

    protected void drawLine(Canvas canvas, byte[] data, Rect rect, Paint paint) {
        if (data.length < 2) {
            return;
        }
        // Each segment takes four floats, the x and y of both ends: five points give four segments
        // and 16 floats.
        float[] points = new float[(data.length - 1) * 4];
        float middle = rect.top + rect.height() / 2f;
        // A height of 200 gives 100/128 pixels per step, so -128 reaches the bottom edge and 127
        // stops just short of the top.
        float scale = rect.height() / 2f / 128f;
        for (int i = 0; i < data.length - 1; i++) {
            points[i * 4] = rect.left + rect.width() * i / (float) (data.length - 1);
            points[i * 4 + 1] = middle - data[i] * scale;
            points[i * 4 + 2] = rect.left + rect.width() * (i + 1) / (float) (data.length - 1);
            points[i * 4 + 3] = middle - data[i + 1] * scale;
        }
        canvas.drawLines(points, paint);
    }
}
