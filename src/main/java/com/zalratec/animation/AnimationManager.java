/*
 * Caches the bitmaps of the previous, current and next pages for page-turn drawing. getPageBitmap
 * creates a bitmap at the screen size and has the reader view render into it only when its slot is
 * marked invalid. animateTurn rotates the slot map after a turn so two rendered pages are kept.
 * refresh marks all slots for redrawing, and a size change recycles them. All methods are
 * synchronized, so drawing and turning from different threads see one consistent slot map.
 */
package com.zalratec.animation;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.zalratec.utils.DimensionUtils;
import com.zalratec.view.HorizontalReaderView;

/**
 * 翻页用的三张页面缓存（上一页、当前页、下一页），按需由阅读View绘制。
 */
public class AnimationManager {

    private final HorizontalReaderView readerView;
    private final Bitmap[] bitmaps = new Bitmap[3];
    private final boolean[] valid = new boolean[3];
    // slots[PageIndex.ordinal()] is the bitmap slot holding that page
    private final int[] slots = new int[]{0, 1, 2};
    private int width;
    private int height;

    public AnimationManager(HorizontalReaderView readerView) {
        this.readerView = readerView;
        DisplayMetrics metrics = DimensionUtils.getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public synchronized Bitmap getPageBitmap(HorizontalReaderView.PageIndex index) {
        int slot = slots[index.ordinal()];
        if (bitmaps[slot] == null) {
            // RGB_565 uses two bytes per pixel; a new bitmap starts invalid so it is rendered just
            // below.
            bitmaps[slot] = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            valid[slot] = false;
        }
        if (!valid[slot]) {
            readerView.renderPage(bitmaps[slot], index);
            valid[slot] = true;
        }
        return bitmaps[slot];
    }

    /**
     * After a turn the neighbour just shown becomes the current page, so its bitmap is kept and
     * the slot that fell off is drawn again when needed.
     */
    public synchronized void animateTurn(boolean forward) {
        // Forward turn with slots {0,1,2} gives {1,2,0}. The old next becomes current, the old
        // current becomes previous, and slot 0 is reused for the new next page and marked for
        // redrawing. Backward turn gives {2,0,1} and invalidates slot 2.
        int prev = slots[0], cur = slots[1], next = slots[2];
        if (forward) {
            slots[0] = cur;
            slots[1] = next;
            slots[2] = prev;
            valid[prev] = false;
        } else {
            slots[0] = next;
            slots[1] = prev;
            slots[2] = cur;
            valid[next] = false;
        }
    }

    public synchronized void refresh() {
        for (int i = 0; i < valid.length; i++) {
            valid[i] = false;
        }
    }

    public synchronized void setScreenSize(int w, int h) {
        // Non-positive or unchanged sizes keep the cache; a real change drops every bitmap so that
        // the next getPageBitmap creates them at the new size.
        if (w <= 0 || h <= 0 || (w == width && h == height)) {
            return;
        }
        width = w;
        height = h;
        release();
    }

    public synchronized void release() {
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null) {
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
            valid[i] = false;
        }
    }
}
