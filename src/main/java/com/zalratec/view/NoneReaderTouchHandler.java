/*
 * Turns touch gestures on the NoneReaderView into page turns with no animation. A down event
 * stores the start point, and a move past the touch slop sets the dragging flag. An up event turns
 * the page by swipe direction after a drag, or handles a tap by screen zone when the release lies
 * within the slop circle. The up event then clears the dragging flag.
 */
package com.zalratec.view;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zalratec.activity.readview.BaseReadViewActivity;
import com.zalratec.utils.DimensionUtils;

public class NoneReaderTouchHandler {
    /**
     * Squared slop, compared with the squared distance from the down point in the release tap
     * test.
     */
    private final int touchSlopSquared;
    private NoneReaderView readerView;

    /**
     * Set on the first move past the slop and cleared on release.
     */
    private boolean dragging;
    private int downX;
    private int downY;

    public NoneReaderTouchHandler(NoneReaderView readerView){
        this.readerView = readerView;
        int i = ViewConfiguration.get(this.readerView.getContext()).getScaledTouchSlop();

        this.touchSlopSquared = i * i;
    }

    private void onDragStart(int x, int y) {

    }

    private void onDragMove(int x, int y) {

    }

    // Top band and left column turn back, bottom band and right column turn forward, the middle opens the menu
    private void handleTap(MotionEvent event) {
        if (readerView.menuRequestListener != null && readerView.menuRequestListener.isMenuHandled())
            return;
        DisplayMetrics displayMetrics = DimensionUtils.getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        // Same zone layout as the horizontal handler, sized from the screen metrics given by
        // DimensionUtils.
        int r1 = widthPixels/3*2, c1 = heightPixels/6, r2 = widthPixels/3, c2 = heightPixels-c1;
        Rect[] rects = new Rect[] {new Rect(0,0, r1, c1), new Rect(0,c1+1, r2, heightPixels),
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

    private void handleSwipe(int x, int y) {
        // Only the x direction matters. A release right of the down point turns back; anything
        // else turns forward, including a straight vertical swipe with an unchanged x.
        if (x > downX) {
            readerView.pageController.turnPagePrevious();
        } else {
            readerView.pageController.turnPageNext();
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        int maskedAction;
        int x;
        int y;
        int scaledTouchSlop;
        int shouldBeginPageDrag;

        maskedAction = motionEvent.getActionMasked();
        x = (int)motionEvent.getX();
        y = (int)motionEvent.getY();
        switch (maskedAction) {
            // Cases are the raw masked action codes: 0 down, 1 up, 2 move. Other codes are not
            // handled.
            case 0:
                downX = x;
                downY = y;
                break;
            case 1:
                if (dragging){
                    handleSwipe(x, y);
                } else if (!dragging && (x - downX) * (x - downX) + (y - downY) * (y - downY) < touchSlopSquared) {
                    handleTap(motionEvent);
                }
                dragging = false;
                break;
            case 2:
                scaledTouchSlop = ViewConfiguration.get(readerView.getContext()).getScaledTouchSlop();
                // Same per-axis test as the horizontal handler; the x part written as "<= slop
                // gives 0" means the same as "> slop gives 1".
                shouldBeginPageDrag = (Math.abs(downX-x) <= scaledTouchSlop ? 0 : 1) | (Math.abs(downY-y) > scaledTouchSlop ? 1: 0);
                if (!dragging && shouldBeginPageDrag != 0){
                    dragging = true;
                    onDragStart(downX, downY);
                } else if (dragging){
                    onDragMove(x, y);
                }
                break;
        }

        // Every event is reported as consumed.
        return true;
    }

}
