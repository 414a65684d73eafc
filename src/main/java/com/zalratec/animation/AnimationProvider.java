package com.zalratec.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zalratec.view.HorizontalReaderView;

/**
 * 翻页动画的基类：记录拖动和动画的状态，具体的画法和动画步进由子类实现。
 */
public abstract class AnimationProvider {

    /**
     * Only the two animated modes have Auto set.
     */
    public enum Mode {
        NoScrolling(false), ManualScrolling(false), AnimatedScrollingForward(true), AnimatedScrollingBackward(true);

        /**
         * Animated modes advance by themselves every frame; the others follow the finger.
         */
        public final boolean Auto;

        Mode(boolean auto) {
            Auto = auto;
        }
    }

    protected final AnimationManager animationManager;

    protected int viewWidth;
    protected int viewHeight;
    protected int startX;
    protected int startY;
    protected int touchX;
    protected int touchY;
    protected int prevX;
    protected int prevY;
    protected HorizontalReaderView.Direction direction;
    protected float scrollStep;
    /**
     * Each frame moves viewWidth / stepDivisor * speed. A width of 1080 at speed 1 gives 54 px,
     * about 20 frames across.
     */
    protected float stepDivisor = 20f;

    private Mode mode = Mode.NoScrolling;
    // 最后一次自动动画的方向，动画结束后用来判断停在哪一页
    private Mode scrollMode = Mode.NoScrolling;

    protected AnimationProvider(AnimationManager animationManager) {
        this.animationManager = animationManager;
    }

    protected abstract void drawFrame(Canvas canvas);

    protected abstract Mode getAnimationMode();

    public abstract HorizontalReaderView.PageIndex getPageIndex(int x, int y);

    protected abstract boolean isFastFling(Float velocity);

    protected abstract boolean isHorizontalDominant();

    public abstract void updateTouch(int touchX, int touchY);

    protected abstract void prepareAnimation();

    protected abstract void setStartPoint(Integer startX, Integer startY);

    protected abstract void startFlip(Integer startX, Integer startY);

    public abstract void startScrollAnimation(int startX, int startY, int speed, float velocity);

    protected abstract void setAnimationSpeed(int speed);

    public abstract void updateAnimation();

    public void setup(HorizontalReaderView.Direction direction, int width, int height) {
        this.direction = direction;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Starts an automatic turn to the given page from (x, y), as for a tap or a volume key.
     */
    public void startAnimation(HorizontalReaderView.PageIndex index, int x, int y, int speed) {
        // All three pages are rendered again from the current content before each animation.
        animationManager.refresh();
        this.startX = x;
        this.startY = y;
        this.touchX = x;
        this.touchY = y;
        // setAnimationSpeed comes last, because a subclass may take a first step there, which
        // needs the mode already set.
        prepareAnimation();
        startFlip(x, y);
        setMode(getAnimationMode());
        setAnimationSpeed(speed);
    }

    public void startDrag(int x, int y) {
        animationManager.refresh();
        this.startX = x;
        this.startY = y;
        this.touchX = x;
        this.touchY = y;
        this.prevX = x;
        this.prevY = y;
        // Unlike startAnimation, the mode is set before prepareAnimation, so prepareAnimation sees
        // ManualScrolling.
        setMode(Mode.ManualScrolling);
        prepareAnimation();
    }

    public void dragTo(int x, int y) {
        // The previous point is saved before updateTouch moves the touch point.
        this.prevX = touchX;
        this.prevY = touchY;
        updateTouch(x, y);
    }

    public void startFling(int x, int y, int speed, float velocity) {
        startScrollAnimation(x, y, speed, velocity);
    }

    /**
     * One animation step per frame.
     */
    public void advance() {
        // Outside an animation a frame changes nothing.
        if (isAnimating()) {
            updateAnimation();
        }
    }

    public void draw(Canvas canvas) {
        drawFrame(canvas);
    }

    public boolean isAnimating() {
        return mode != Mode.NoScrolling;
    }

    /**
     * Ends the running animation at once, as if it had reached its end.
     */
    public void abort() {
        if (isAnimating()) {
            // Going through stopScroll keeps scrollMode, so getIndex still reports the page the
            // animation was heading to.
            stopScroll();
        }
    }

    /**
     * Drops a drag without turning the page.
     */
    public void stopAnimation() {
        // This also clears scrollMode and, unlike stopScroll, skips onScrollEnd.
        mode = Mode.NoScrolling;
        scrollMode = Mode.NoScrolling;
    }

    public Mode getMode() {
        return mode;
    }

    protected void setMode(Mode mode) {
        this.mode = mode;
        // Only Auto modes are remembered; ManualScrolling and NoScrolling leave the last direction
        // in place.
        if (mode.Auto) {
            scrollMode = mode;
        }
    }

    /**
     * The direction of the last automatic animation, kept after it has stopped.
     */
    protected Mode getScrollMode() {
        return scrollMode;
    }

    protected void stopScroll() {
        // scrollMode is kept in step with the mode that just ended before the mode is cleared.
        if (mode.Auto) {
            scrollMode = mode;
        }
        mode = Mode.NoScrolling;
        // onScrollEnd runs after the mode is NoScrolling, with the final touch point.
        onScrollEnd(touchX, touchY);
    }

    public void onScrollEnd(int x, int y) {
        prevX = x;
        prevY = y;
    }

    /**
     * The page a finished (or aborted) animation has turned to.
     */
    public HorizontalReaderView.PageIndex getIndex() {
        return getPageIndex(touchX, touchY);
    }

    public HorizontalReaderView.PageIndex getPageAt(int x, int y) {
        return getPageIndex(x, y);
    }

    /**
     * The page a fling from the current drag would turn to; a drag mostly across the turn
     * direction stays on the current page.
     */
    public HorizontalReaderView.PageIndex getTargetPage() {
        // With no direction set, this check is skipped.
        if (direction != null && !isHorizontalDominant()) {
            return HorizontalReaderView.PageIndex.current;
        }
        return getPageIndex(touchX, touchY);
    }

    protected Bitmap getCurrentBitmap() {
        return animationManager.getPageBitmap(HorizontalReaderView.PageIndex.current);
    }

    /**
     * The page being uncovered: the previous one when turning back, else the next one.
     */
    protected Bitmap getNextBitmap() {
        HorizontalReaderView.PageIndex index = getPageIndex(touchX, touchY);
        // With no page or the current one, the direction decides: leftToRight uncovers previous,
        // anything else next.
        if (index == null || index == HorizontalReaderView.PageIndex.current) {
            index = direction == HorizontalReaderView.Direction.leftToRight
                    ? HorizontalReaderView.PageIndex.previous : HorizontalReaderView.PageIndex.next;
        }
        return animationManager.getPageBitmap(index);
    }
}
