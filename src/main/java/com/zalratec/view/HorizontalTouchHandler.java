/*
 * Turns touch gestures on the horizontal reader view into animated page drags, flings and taps. A
 * down event records the start point and resets the velocity tracker. The first move past the
 * touch slop starts a drag on the animation provider, and later moves drag it to the current
 * point. An up event ends a drag with a fling at the last measured x velocity, or counts as a tap
 * when nothing was dragged. Before each drag or fling step, checkPageBoundary hands the turn to
 * the page controller at the chapter's first or last page and sets boundaryReached. That flag
 * suppresses further animation until the gesture ends.
 */
package com.zalratec.view;

import android.graphics.Rect;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.zalratec.activity.readview.BaseReadViewActivity;
import com.zalratec.animation.AnimationProvider;
import com.zalratec.utils.DimensionUtils;

public class HorizontalTouchHandler {
    /**
     * Squared slop, compared with the squared distance from the down point so no square root is
     * needed. For example, a slop of 8 gives 64, so a release 5 px right and 6 px down (25 + 36 =
     * 61) still counts as a tap.
     */
    private final int touchSlopSquared;
    private HorizontalReaderView readerView;
    private MotionEvent motionEvent;
    private VelocityTracker velocityTracker;
    /**
     * Velocity from the latest move in pixels per second; flingPage passes the x value on release.
     */
    private float xVelocity;
    private float yVelocity;
    /**
     * True from the start of a drag until the gesture ends; beginPageDrag sets it, and up and
     * cancel clear it.
     */
    private boolean animating;
    private int downX;
    private int downY;
    /**
     * Set when checkPageBoundary has handed the turn to the page controller. While it is set,
     * every later drag or fling step in the gesture is skipped.
     */
    private boolean boundaryReached = false;

    public HorizontalTouchHandler(HorizontalReaderView readerView) {
        velocityTracker = null;
        this.readerView = readerView;
        int i = ViewConfiguration.get(this.readerView.getContext()).getScaledTouchSlop();

        this.touchSlopSquared = i * i;
    }

    // Hands the turn over to the page controller when it would leave the first or last page of the chapter
    private boolean checkPageBoundary(HorizontalReaderView.PageIndex pageIndex)
    {
        // Once a handover has happened, or with no chapter loaded, the check returns false, so the
        // caller skips its animation step.
        if (boundaryReached || readerView.curChapter == null)
            return false;
        // In a 5-page chapter, index 4 is the last page. A forward turn there stops the animation
        // and lets the page controller move on, and returning false keeps the caller from
        // animating the same turn as well.
        if (pageIndex == HorizontalReaderView.PageIndex.next && readerView.curPageIdx == readerView.curChapter.getPageCount() - 1){
            readerView.getAnimationProvider().stopAnimation();
            if (readerView.pageController != null){
                readerView.pageController.turnPageNext();
            }
            boundaryReached = true;
            return false;
        }
        if (pageIndex == HorizontalReaderView.PageIndex.previous && readerView.curPageIdx == 0){
            readerView.getAnimationProvider().stopAnimation();
            if (readerView.pageController != null){
                readerView.pageController.turnPagePrevious();
            }
            boundaryReached = true;
            return false;
        }
        return true;
    }

    private void startPageTurn(int x, int y)
    {
        animatePageTurn(x, y);
    }

    private void startFlingTurn(int x, int y)
    {
        // The fling runs at the reader view's configured animation speed.
        flingPage(x, y, readerView.getAnimationSpeed());
    }

    private void startDragTurn(int x, int y)
    {
        beginPageDrag(x, y);
    }

    // Top band and left column turn back, bottom band and right column turn forward, the middle opens the menu
    private void handleTap(MotionEvent event)
    {
        // When the menu listener reports the menu as handled, the tap is used up without turning a
        // page.
        if (readerView.menuRequestListener != null && readerView.menuRequestListener.isMenuHandled())
            return;
        DisplayMetrics displayMetrics = DimensionUtils.getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        // For a 1080 by 1920 screen: r1 = 720, c1 = 320, r2 = 360 and c2 = 1600. Back zones are
        // the top strip left of x 720 above y 320 and the left column left of x 360. Forward zones
        // are the bottom strip from x 361 and y 1600 and the right column from x 721 above y 1601.
        // The middle opens the menu.
        int r1 = widthPixels/3*2, c1 = heightPixels/6, r2 = widthPixels/3 , c2 = heightPixels-c1;

        Rect[] rects = new Rect[] {new Rect(0,0, r1, c1), new Rect(0, c1+1, r2, heightPixels),
                new Rect(r2+1, c2, widthPixels, heightPixels), new Rect(r1+1, 0, widthPixels, c2+1)};

        int x = (int)event.getX();
        int y = (int)event.getY();
        if (rects[0].contains(x, y) || rects[1].contains(x, y)) {
            if (readerView.pageController != null)
                readerView.pageController.turnPagePrevious();
        } else if (rects[2].contains(x, y) || rects[3].contains(x, y)) {
            if (readerView.pageController != null)
                readerView.pageController.turnPageNext();
        } else {
            if (readerView.menuRequestListener != null) {
                readerView.menuRequestListener.onMenuPanelSelected(BaseReadViewActivity.OnMenuRequestListener.MenuPannelType.Menu);
            }
        }
    }

    private void beginPageDrag(int x, int y)
    {
        AnimationProvider animationProvider;
        animationProvider = readerView.getAnimationProvider();
        // A running animation is finished and redrawn first, so the new drag starts from a settled
        // page.
        if (animationProvider.isAnimating()){
            AnimationProvider.Mode mode = animationProvider.getMode();
            readerView.finishAnimation(animationProvider, mode);
            readerView.postInvalidate();
        }
        // The drag is always set up right to left over the view's current size, then anchored at
        // the point given, which onTouchEvent passes as the down position.
        animationProvider.setup(HorizontalReaderView.Direction.rightToLeft, readerView.getWidth(), readerView.getHeight());
        animationProvider.startDrag(x, y);
        animating = true;
        // Clearing the flag lets the boundary check run again for this new drag.
        boundaryReached = false;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        int actionIndex;
        int maskedAction;
        int x;
        int y;
        int pointerId;
        int scaledTouchSlop;
        int shouldBeginPageDrag;

        // A copy is kept: the framework reuses the event after dispatch, and turnPage reads it later.
        if (this.motionEvent != null)
            this.motionEvent.recycle();
        this.motionEvent = MotionEvent.obtain(motionEvent);
        actionIndex = motionEvent.getActionIndex();
        // The pointer id comes from the action index and is used for the velocity reads, while x
        // and y are taken from the first pointer.
        pointerId = motionEvent.getPointerId(actionIndex);
        maskedAction = motionEvent.getActionMasked();
        x = (int)motionEvent.getX();
        y = (int)motionEvent.getY();
        switch (maskedAction) {
            // The tracker is reused between gestures and cleared, not obtained again.
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null)
                    velocityTracker = VelocityTracker.obtain();
                else
                    velocityTracker.clear();
                velocityTracker.addMovement(motionEvent);
                downX = x;
                downY = y;
                break;
            // A drag that was not handed over ends in a fling; with no drag, a release within the
            // slop circle counts as a tap.
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null){
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                if (animating && !boundaryReached){
                    startFlingTurn(x, y);
                } else if (!animating && (x - downX) * (x - downX) + (y - downY) * (y - downY) < touchSlopSquared) {
                    handleTap(motionEvent);
                }
                boundaryReached = false;
                animating = false;
                break;
            // A cancel frees the tracker and clears the animating and boundary flags so the next
            // gesture starts fresh.
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null){
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                boundaryReached = false;
                animating = false;
                break;
            // A move assumes a prior down created the tracker; a move with no down fails on the
            // null tracker.
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(motionEvent);
                // A unit of 1000 ms gives velocities in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                xVelocity = VelocityTrackerCompat.getXVelocity(velocityTracker, pointerId);
                yVelocity = VelocityTrackerCompat.getYVelocity(velocityTracker, pointerId);
                scaledTouchSlop = ViewConfiguration.get(readerView.getContext()).getScaledTouchSlop();
                // A drag starts once x or y alone moves more than the slop from the down point.
                // The release test instead uses squared distance, so a release 6 px right and 6 px
                // down with slop 8 (72 > 64) is neither a drag nor a tap.
                shouldBeginPageDrag = (Math.abs(downX-x) > scaledTouchSlop ? 1: 0) | (Math.abs(downY-y) > scaledTouchSlop ? 1: 0);
                if (!animating && shouldBeginPageDrag != 0){
                    // The drag is anchored at the down point rather than the current one; later
                    // moves then drag to the current point.
                    startDragTurn(downX, downY);
                } else if (animating){
                    startPageTurn(x, y);
                }
                break;
            default: break;
        }
        // Every event is reported as consumed.
        return true;
    }

    public void flingPage(int x, int y, int animSpeed) {
        AnimationProvider animationProvider = readerView.getAnimationProvider();
        // The boundary check looks at the page the animation is heading to. Only if the check
        // passes does the fling start with the stored x velocity and request a redraw.
        if (checkPageBoundary(animationProvider.getTargetPage())){
            animationProvider.startFling(x, y, animSpeed, xVelocity);
            readerView.postInvalidate();
        }
    }

    public void animatePageTurn(int x, int y) {
        AnimationProvider animationProvider = readerView.getAnimationProvider();
        // The check uses the page under the touch point, so dragging onto a chapter edge hands
        // over instead of moving.
        if (checkPageBoundary(animationProvider.getPageAt(x, y))) {
            animationProvider.dragTo(x, y);
            readerView.postInvalidate();
        }
    }
}
