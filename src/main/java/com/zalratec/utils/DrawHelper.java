package com.zalratec.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.zalratec.control.FontManager;
import com.zalratec.setting.ReadSetting;
import com.zalratec.widget.BannerFrameLayout;
import com.shuqi.cont1.R;

import java.util.Locale;

/**
 * 把排好版的页面画到画布上：背景、页眉（章节名）、正文和页脚（电量、阅读进度）。
 * 行的基线 = 上边距 + page.offsetY + line.top。
 */
public class DrawHelper {

    protected final Context context;
    protected final TextPaint paint;
    protected final Paint infoPaint;
    protected int width;
    protected int height;
    private int batteryLevel = -1;
    private float progress = 0f;

    public DrawHelper(Context context) {
        this.context = context;
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTypeface(FontManager.getInstance().getTypeface());
        infoPaint = new Paint();
        infoPaint.setAntiAlias(true);
        infoPaint.setTextSize(DimensionUtils.dpToPx(12));
        DisplayMetrics metrics = DimensionUtils.getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    /**
     * @param percent whole-book progress, 0 to 100
     */
    public void setProgress(float percent) {
        progress = percent;
    }

    public void setScreenSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setSize(int w, int h) {
        setScreenSize(w, h);
    }

    public int getPaddingLeft() {
        return ReadSetting.getInstance().getPaddingXPx();
    }

    public int getPaddingRight() {
        return ReadSetting.getInstance().getPaddingXPx();
    }

    public int getPaddingTop() {
        return ReadSetting.getInstance().getPaddingYPx();
    }

    public int getPaddingBottom() {
        return ReadSetting.getInstance().getPaddingYPx();
    }

    public ReadSetting.ColorMode getColorMode() {
        return ReadSetting.getInstance().isNightTheme() ? ReadSetting.ColorMode.NIGHT
                : ReadSetting.getInstance().getColorMode();
    }

    public void drawBackground(Canvas canvas) {
        canvas.drawColor(getColorMode().BgColor);
    }

    public void drawLoading(Canvas canvas) {
        drawBackground(canvas);
        String text = context.getString(R.string.loading_chapter);
        infoPaint.setColor(getColorMode().HAndfColor);
        float textWidth = infoPaint.measureText(text);
        canvas.drawText(text, (width - textWidth) / 2, height / 2, infoPaint);
    }

    /**
     * Background, header and footer of a page, without the body text.
     */
    public void drawPage(Canvas canvas, ChapterPageFactory.Page page) {
        drawBackground(canvas);
        ReadSetting.ColorMode mode = getColorMode();
        infoPaint.setColor(mode.HAndfColor);
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int right = width - getPaddingRight();
        if (page != null && page.chapter != null && page.chapter.title != null) {
            String title = page.chapter.title.toString();
            canvas.drawText(title, left, top / 2 + infoPaint.getTextSize() / 2, infoPaint);
        }
        float footerY = height - BannerFrameLayout.bannerHeight - getPaddingBottom() / 2 + infoPaint.getTextSize() / 2;
        if (batteryLevel >= 0) {
            canvas.drawText(batteryLevel + "%", left, footerY, infoPaint);
        }
        String percent = String.format(Locale.US, "%.1f%%", progress);
        canvas.drawText(percent, right - infoPaint.measureText(percent), footerY, infoPaint);
    }

    public void drawPageContent(Canvas canvas, ChapterPageFactory.Page page) {
        drawPage(canvas, page);
        if (page == null || page.chapter == null) {
            return;
        }
        for (int i = page.startLine; i < page.endLine; i++) {
            drawLine(canvas, page, i);
        }
    }

    protected int getBaseline(ChapterPageFactory.Page page, ChapterPageFactory.TextLine line) {
        return getPaddingTop() + page.offsetY + line.top;
    }

    protected void drawLine(Canvas canvas, ChapterPageFactory.Page page, int lineIdx) {
        ChapterPageFactory.ChapterLayout chapter = page.chapter;
        ChapterPageFactory.TextLine line = chapter.lines[lineIdx];
        int baseline = getBaseline(page, line);
        float fontSize = ReadSetting.getInstance().getFontSizePx();
        paint.setColor(getColorMode().TextColor);
        switch (line.type) {
            case TITLE_UNDER_LINE:
                return;
            case TITLE_LINE:
                paint.setTextSize(fontSize * 1.2f);
                paint.setFakeBoldText(true);
                break;
            default:
                paint.setTextSize(fontSize);
                paint.setFakeBoldText(false);
                break;
        }
        int end = line.endOffset;
        // 行尾的换行符不画
        while (end > line.startOffset && chapter.text.charAt(end - 1) == '\n') {
            end--;
        }
        int start = line.startOffset;
        while (start < end && chapter.text.charAt(start) == '\n') {
            start++;
        }
        if (start < end) {
            canvas.drawText(chapter.text, start, end, getPaddingLeft(), baseline, paint);
        }
        paint.setFakeBoldText(false);
        paint.setTextSize(fontSize);
    }
}
