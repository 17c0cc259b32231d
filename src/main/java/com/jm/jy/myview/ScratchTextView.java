/*
 * Paints an opaque layer bitmap over the TextView's own text and erases it along touch strokes.
 * initScratchCard sets the colour, stroke width and tolerance, and must run before any scratching.
 * If the view already has a size the layer is created then; otherwise onSizeChanged creates it,
 * and it also rebuilds the layer, fully covered again, on every later resize. Until a layer
 * exists, touches fall through to TextView. Each touch event extends one Path and redraws it with
 * a CLEAR-mode paint onto the layer, which onDraw lays over the text.
 */
package com.jm.jy.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * The text lies under a coloured layer; touch
 * strokes clear the layer along the finger so the text shows through.
 */
public class ScratchTextView extends TextView {
    /**
     * Keeps onSizeChanged from building a layer before a colour and paint have been set.
     */
    private boolean isInit = false;
    private int layerColor;
    private float touchTolerance;
    private Paint clearPaint;
    private Path path = new Path();
    private float lastX, lastY;
    private Bitmap layerBitmap;
    private Canvas layerCanvas;

    public ScratchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param bgColor          colour of the layer over the text
     * @param paintStrokeWidth width of the scratching stroke, in pixels
     * @param touchTolerance   smallest finger move, in pixels, that extends the stroke
     */
    public void initScratchCard(int bgColor, int paintStrokeWidth, float touchTolerance) {
        this.layerColor = bgColor;
        this.touchTolerance = touchTolerance;
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setStrokeWidth(paintStrokeWidth);
        // CLEAR mode makes every pixel the stroke covers fully transparent on the layer, so the
        // text beneath shows.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        isInit = true;
        // Before the first layout the width and height are 0, and a bitmap cannot be made at that
        // size; onSizeChanged builds the layer later instead.
        if (getWidth() > 0 && getHeight() > 0) {
            createLayer(getWidth(), getHeight());
        }
    }

    private void createLayer(int w, int h) {
        layerBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layerBitmap);
        layerCanvas.drawColor(layerColor);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isInit && w > 0 && h > 0) {
            createLayer(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first and the layer on top, so the covered parts stay hidden.
        super.onDraw(canvas);
        if (layerBitmap != null) {
            canvas.drawBitmap(layerBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layerCanvas == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with tolerance 4: a move from x 10 to 12 is ignored; a move to 15 adds a
                // curve ending at the midpoint 12.5, with the last point as control.
                if (Math.abs(x - lastX) >= touchTolerance || Math.abs(y - lastY) >= touchTolerance) {
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
        }
        // The whole path is redrawn on each event; clearing pixels that are already cleared
        // changes nothing.
        layerCanvas.drawPath(path, clearPaint);
        invalidate();
        // Returning true claims the gesture, so the MOVE and UP events keep arriving.
        return true;
    }
}
