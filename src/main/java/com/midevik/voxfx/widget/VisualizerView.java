package com.midevik.voxfx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last amplitude frame handed to updateVisualizer with the chosen renderer; a null frame
 * clears the view.
 */
public class VisualizerView extends View {
    private byte[] mBytes;
    private LineRenderer mRenderer;
    private final Rect mRect = new Rect();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(LineRenderer renderer) {
        mRenderer = renderer;
        invalidate();
    }

    /**
     * @param bytes amplitude points, each a signed byte; null clears the view
     */
    public void updateVisualizer(byte[] bytes) {
        // Copied so that later writes to the caller's buffer cannot change the frame being drawn.
        mBytes = bytes == null ? null : bytes.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a frame and a renderer are both set; setting either one asks for
        // a redraw.
        if (mBytes != null && mRenderer != null) {
            // One rectangle is reused and reset to the view's size on every draw.
            mRect.set(0, 0, getWidth(), getHeight());
            mRenderer.render(canvas, mBytes, mRect);
        }
    }
}
