/*
 * Marquee text view. init records the current text, its pixel width and the screen width, and
 * startScroll sets a flag. Each onDraw draws the text at width minus offset, advances the offset
 * by STEP and invalidates, so frames chain until the text has left the left edge and then restarts
 * from the right. Before init it draws like a plain TextView.
 */
package com.android.packagelib.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 滚动公告：setText 之后 init，再 startScroll，文字从右向左循环滚动.
 */
public class MyText extends TextView {

    private static final float STEP = 2f;

    private String text = "";
    private float textLength;
    private float screenWidth;
    private float offset;
    private boolean scrolling;
    private boolean inited;

    public MyText(Context context) {
        super(context);
    }

    public MyText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 记下当前文字、文字宽度和屏幕宽度（控件尚未测量时用）.
     */
    public void init(WindowManager windowManager) {
        // Text set after init is not shown until init is called again.
        text = getText().toString();
        textLength = getPaint().measureText(text);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Fallback width that onDraw uses while getWidth is still 0.
        screenWidth = dm.widthPixels;
        offset = 0;
        inited = true;
    }

    public void startScroll() {
        scrolling = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!inited) {
            super.onDraw(canvas);
            return;
        }
        float width = getWidth() > 0 ? getWidth() : screenWidth;
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centers the baseline vertically: ascent is negative, so subtracting half of ascent plus
        // descent puts the middle of the text at the middle of the view.
        float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, width - offset, y, paint);
        if (scrolling) {
            offset += STEP;
            // The text is fully off screen once offset exceeds width plus text width; for a width
            // of 300 and a text width of 200 that takes about 250 frames at 2 px each.
            if (offset > width + textLength) {
                offset = 0;
            }
            // Requests the next frame, so scrolling continues for as long as the view keeps
            // drawing.
            invalidate();
        }
    }
}
