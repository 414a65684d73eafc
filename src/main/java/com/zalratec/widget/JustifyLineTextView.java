/*
 * Draws one line of text either as a plain TextView or, when justify is on, one character at a
 * time with the free width split evenly between neighbouring characters. Text shorter than two
 * characters has no gap to widen and takes the plain path.
 */
package com.zalratec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行文字控件，两端对齐时把多余的宽度平均分到字与字之间。
 */
public class JustifyLineTextView extends TextView {

    private boolean justify = false;

    public JustifyLineTextView(Context context) {
        super(context);
    }

    public JustifyLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setJustify(boolean justify) {
        if (this.justify != justify) {
            this.justify = justify;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        if (!justify || text == null || text.length() < 2) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // The paint's colour and state are set by hand, because TextView's own drawing is skipped
        // on this path.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float textWidth = paint.measureText(text, 0, text.length());
        // For example, a width of 200 px, text 170 px wide and 4 characters give a gap of (200 −
        // 170) / 3 = 10 px after each of the first three characters.
        float gap = (width - textWidth) / (text.length() - 1);
        // Text wider than the room is drawn at its natural spacing and runs past the edge rather
        // than overlapping.
        if (gap < 0) {
            gap = 0;
        }
        float x = getPaddingLeft();
        // ascent is negative, so subtracting it places the baseline one ascent below the top
        // padding.
        float y = getPaddingTop() - paint.ascent();
        for (int i = 0; i < text.length(); i++) {
            canvas.drawText(text, i, i + 1, x, y, paint);
            x += paint.measureText(text, i, i + 1) + gap;
        }
    }
}
