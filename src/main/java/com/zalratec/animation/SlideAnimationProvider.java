/*
 * Slide page turn. The current page and its neighbour are drawn side by side and shifted by touchX
 * − startX. During a drag the sign of that offset picks the target page, with previous to the
 * right and next to the left. On release startScrollAnimation picks Forward to finish the turn or
 * Backward to slide back. updateAnimation then steps touchX each frame, clamping at ±viewWidth or
 * 0 and calling stopScroll there. After stopping, getPageIndex answers from the last automatic
 * mode, which tells the caller where the page came to rest.
 */
package com.zalratec.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewConfiguration;

import com.zalratec.ReaderApplication;
import com.zalratec.view.HorizontalReaderView;

/**
 * 平移翻页：当前页和相邻页并排左右滑动。
 * AnimatedScrollingForward 把翻页做完，AnimatedScrollingBackward 退回当前页。
 */
public class SlideAnimationProvider extends AnimationProvider {

    private final Paint paint = new Paint();
    // 本次翻向的页面
    private HorizontalReaderView.PageIndex target = HorizontalReaderView.PageIndex.next;

    public SlideAnimationProvider(AnimationManager animationManager) {
        super(animationManager);
    }

    @Override
    public void startAnimation(HorizontalReaderView.PageIndex index, int x, int y, int speed) {
        // The target is set before the base class starts the animation, because drawFrame and
        // getPageIndex read it from the first frame.
        target = index;
        super.startAnimation(index, x, y, speed);
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        // A positive offset moves the pages right. The previous page is drawn one width to the
        // left of the current page, and the next page one width to the right.
        int offset = touchX - startX;
        if (target == HorizontalReaderView.PageIndex.previous) {
            canvas.drawBitmap(animationManager.getPageBitmap(target), offset - viewWidth, 0, paint);
            canvas.drawBitmap(getCurrentBitmap(), offset, 0, paint);
        } else {
            canvas.drawBitmap(getCurrentBitmap(), offset, 0, paint);
            canvas.drawBitmap(animationManager.getPageBitmap(target), offset + viewWidth, 0, paint);
        }
    }

    @Override
    protected Mode getAnimationMode() {
        return Mode.AnimatedScrollingForward;
    }

    @Override
    public HorizontalReaderView.PageIndex getPageIndex(int x, int y) {
        // During a drag, a touch at the start point stays on the current page and any move picks
        // previous or next by its side. A Backward slide ends on the current page and a Forward
        // one on the target.
        switch (getMode()) {
            case ManualScrolling:
                if (x == startX) {
                    return HorizontalReaderView.PageIndex.current;
                }
                return x > startX ? HorizontalReaderView.PageIndex.previous : HorizontalReaderView.PageIndex.next;
            case AnimatedScrollingBackward:
                return HorizontalReaderView.PageIndex.current;
            case AnimatedScrollingForward:
                return target;
            default:
                // After stopScroll the mode is NoScrolling, so the kept scroll mode decides: a
                // slide back rests on the current page, anything else on the target.
                return getScrollMode() == Mode.AnimatedScrollingBackward ? HorizontalReaderView.PageIndex.current : target;
        }
    }

    @Override
    protected boolean isFastFling(Float velocity) {
        // Compares against the platform's minimum fling velocity in scaled pixels per second.
        return Math.abs(velocity.floatValue()) > ViewConfiguration.get(ReaderApplication.getContext()).getScaledMinimumFlingVelocity();
    }

    @Override
    protected boolean isHorizontalDominant() {
        return Math.abs(touchX - startX) >= Math.abs(touchY - startY);
    }

    @Override
    public void updateTouch(int touchX, int touchY) {
        if (getMode() == Mode.ManualScrolling) {
            this.touchX = touchX;
            this.touchY = touchY;
            if (touchX != startX) {
                // The target only changes when the finger is off the start column, so returning
                // exactly to startX keeps the last side.
                target = touchX > startX ? HorizontalReaderView.PageIndex.previous : HorizontalReaderView.PageIndex.next;
            }
        }
    }

    @Override
    protected void prepareAnimation() {
    }

    @Override
    protected void setStartPoint(Integer startX, Integer startY) {
        this.touchX = startX;
        this.touchY = startY;
    }

    @Override
    protected void startFlip(Integer startX, Integer startY) {
        this.prevX = startX;
        this.prevY = startY;
    }

    @Override
    public void startScrollAnimation(int startX, int startY, int speed, float velocity) {
        if (getMode() == Mode.ManualScrolling) {
            setStartPoint(startX, startY);
            // The release point becomes touchX first, so distance is the whole drag.
            int distance = this.touchX - this.startX;
            // A previous-page turn moves right, so it needs a positive velocity; a next-page turn
            // needs a negative one.
            boolean towardTarget = target == HorizontalReaderView.PageIndex.previous ? velocity > 0 : velocity < 0;
            // 快速甩动按方向决定，否则拖过四分之一屏宽才翻页
            boolean complete = isFastFling(velocity) ? towardTarget : Math.abs(distance) > viewWidth / 4;
            // For example, with viewWidth 1080 and a slow release after dragging 300 px, 300 > 270
            // so the turn completes. A 200 px drag slides back.
            setMode(complete ? Mode.AnimatedScrollingForward : Mode.AnimatedScrollingBackward);
            setAnimationSpeed(speed);
        }
    }

    @Override
    protected void setAnimationSpeed(int speed) {
        // For example, viewWidth 1080, stepDivisor 20 and speed 1 give 54 px per frame, so
        // finishing a turn from offset −300 to −1080 takes 15 frames.
        scrollStep = viewWidth / stepDivisor * speed;
        // The first step is taken at once, so the frame after release already moves.
        updateAnimation();
    }

    @Override
    public void updateAnimation() {
        Mode mode = getMode();
        if (!mode.Auto) {
            return;
        }
        // At least one pixel per frame, so a tiny width or speed still reaches the end.
        int step = Math.max(1, (int) scrollStep);
        int offset = touchX - startX;
        if (mode == Mode.AnimatedScrollingForward) {
            int end = target == HorizontalReaderView.PageIndex.previous ? viewWidth : -viewWidth;
            // Clamping lands the offset exactly on ±viewWidth, which the equality check below
            // needs to stop.
            offset = end > 0 ? Math.min(end, offset + step) : Math.max(end, offset - step);
            touchX = startX + offset;
            if (offset == end) {
                stopScroll();
            }
        } else {
            // Moves the offset back toward 0 from either side without overshooting, so the page
            // settles exactly where it started.
            offset = offset > 0 ? Math.max(0, offset - step) : Math.min(0, offset + step);
            touchX = startX + offset;
            if (offset == 0) {
                stopScroll();
            }
        }
    }
}
