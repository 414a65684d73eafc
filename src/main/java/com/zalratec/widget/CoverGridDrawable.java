/*
 * Draws a two-by-two grid of book covers on a filled, outlined background. layoutCells must run
 * first: it places the cells and creates the cover array, and until then draw paints nothing.
 * setCover fills slots and raises loadedCount. For each cell, draw uses that count to choose
 * between the scaled cover, a scaled no-cover placeholder, or a dashed outline numbered 1 to 4.
 */
package com.zalratec.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;

import com.zalratec.ReaderApplication;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;

public class CoverGridDrawable extends Drawable {
    private final int cellCount = 4;
    private Cell[] cells;
    private int coverHeight;
    private int coverWidth;

    {
        cells = null;
        coverHeight = 0;
        coverWidth = 0;
        covers = null;
        loadedCount = 0;
        placeholder = null;
    }

    private Rect bounds = null;
    private Paint fillPaint = null;
    private Paint strokePaint = null;
    private Paint dashPaint = null;
    private Path path = null;
    private TextPaint textPaint = null;
    /**
     * Extra downward offset in pixels, added to a cell's centre so the 16 dp number, which is
     * drawn from its baseline, sits near the middle of the cell.
     */
    private float textBaseline = 0;
    private Bitmap[] covers = null;
    private int loadedCount = 0;
    private Bitmap placeholder = null;

    /**
     * Builds every paint once from application colours; the stroke width of strokePaint is not set
     * here but in layoutCells, from the drawable's width.
     */
    public CoverGridDrawable() {
        int fillColor = ContextCompat.getColor(ReaderApplication.getInstance(), R.color.bg_gray_white);
        int strokeColor = ContextCompat.getColor(ReaderApplication.getInstance(),R.color.img_bg_color);
        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);

        dashPaint = new Paint();
        dashPaint.setColor(strokeColor);
        dashPaint.setStyle(Paint.Style.STROKE);
        // 设置虚线
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(1.0f);

        path = new Path();

        textPaint = new TextPaint();
        textPaint.setColor(strokeColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtils.dpToPx(16));
        textBaseline = DensityUtils.dpToPx(6);
    }

    /**
     * Each axis has three equal gaps around two covers. For example, width 200, height 300 and 60
     * by 90 covers give delH 26.67 and delV 40, so the cells start at (26.67, 40), (113.33, 40),
     * (26.67, 170) and (113.33, 170). Calling it again drops every cover set so far.
     */
    public void layoutCells(int width, int height, int coverWidth, int coverHeight) {
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
        covers = new Bitmap[cellCount];
        cells = new Cell[cellCount];

        float delH = (width - coverWidth*2)/3.0f;
        float delV = (height - coverHeight*2)/3.0f;
        cells[0] = new Cell(delH, delV);
        cells[1] = new Cell(delH*2 + coverWidth, delV);
        cells[2] = new Cell(delH, delV*2 + coverHeight);
        cells[3] = new Cell(delH*2 + coverWidth, delV*2 + coverHeight);

        loadedCount = 0;

        bounds = new Rect(0, 0, width, height);

        // The border is 3 dp when the drawable is at least 80 dp wide and 2 dp otherwise; at
        // density 3, a 240 px width is 80 dp and gives a 9 px stroke.
        float density = ReaderApplication.getInstance().getResources().getDisplayMetrics().density;
        if(width/density >= 80) {
            strokePaint.setStrokeWidth(density * 3);
        } else {
            strokePaint.setStrokeWidth(density * 2);
        }
    }

    /**
     * Out-of-range indexes are ignored. loadedCount only grows, to one past the highest index set,
     * so setCover(2, bmp) alone makes cells 0 and 1 show the placeholder and leaves only cell 3 as
     * a numbered outline. covers is null until layoutCells runs, so calling this first throws
     * NullPointerException.
     */
    public void setCover(int i, Bitmap bitmap) {
        if(i>= 0 && i < cellCount) {
            covers[i] = bitmap;
            if(i >= loadedCount) {
                loadedCount = i + 1;
            }
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if(bounds != null) {
            canvas.drawRect(bounds, fillPaint);
            canvas.drawRect(bounds, strokePaint);

            for(int i = 0; i < cellCount; ++i) {
                if(i < loadedCount) {
                    if(covers[i] != null) {
                        // The cover is stretched to the exact cell size on each draw, whatever its
                        // aspect ratio.
                        Bitmap bitmap = Bitmap.createScaledBitmap(covers[i], coverWidth, coverHeight, false);
                        canvas.drawBitmap(bitmap, cells[i].x, cells[i].y, null);
                    } else {
                        // The no_cover resource is loaded once and kept in placeholder; the cast
                        // expects the resource to be a bitmap drawable.
                        if(placeholder == null) {
                            BitmapDrawable drawable = (BitmapDrawable)ContextCompat.getDrawable(ReaderApplication.getInstance(),R.drawable.no_cover);
                            placeholder = drawable.getBitmap();
                        }
                        if(placeholder != null) {
                            Bitmap bitmap = Bitmap.createScaledBitmap(placeholder, coverWidth, coverHeight,false);
                            canvas.drawBitmap(bitmap, cells[i].x, cells[i].y, null);
                        }
                    }
                } else {
                    // Cells at or past loadedCount get four dashed edges and their 1-based number
                    // at the centre.
                    float x = cells[i].x;
                    float y = cells[i].y;
                    path.moveTo(x, y);
                    path.lineTo(x + coverWidth, y);
                    canvas.drawPath(path, dashPaint);
                    path.moveTo(x, y + coverHeight);
                    path.lineTo(x + coverWidth, y + coverHeight);
                    canvas.drawPath(path, dashPaint);
                    path.moveTo(x, y);
                    path.lineTo(x, y + coverHeight);
                    canvas.drawPath(path, dashPaint);
                    path.moveTo(x + coverWidth, y);
                    path.lineTo(x + coverWidth, y + coverHeight);
                    canvas.drawPath(path, dashPaint);
                    canvas.drawText(String.valueOf(i+1),x + coverWidth/2, y + coverHeight/2 + textBaseline, textPaint);
                }
            }
        }
    }

    @Override
    public void setAlpha(int alpha) { }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) { }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Holds a cell's top-left corner in pixels; the constructor parameters are the absolute x and
     * y, not the gaps.
     */
    private class Cell {
        float x,y;
        public Cell(float delH, float delV) {
            this.x = delH;
            this.y = delV;
        }
    }
}
