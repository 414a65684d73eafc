package com.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Bitmap helpers for the page animations.
 */
public class BitmapUtils {

    /**
     * The page's background colour: the colour most of the four corners share (page margins are
     * background), the top-left one on a tie; white for a missing or recycled bitmap.
     */
    public static int getBackgroundColor(Bitmap bitmap) {
        // getPixel throws on a recycled bitmap or a zero-sized one, so these cases return before
        // any pixel is read.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return Color.WHITE;
        }
        int right = bitmap.getWidth() - 1;
        int bottom = bitmap.getHeight() - 1;
        int[] corners = {
                bitmap.getPixel(0, 0),
                bitmap.getPixel(right, 0),
                bitmap.getPixel(0, bottom),
                bitmap.getPixel(right, bottom),
        };
        int best = corners[0];
        int bestCount = 0;
        for (int candidate : corners) {
            int count = 0;
            for (int c : corners) {
                if (c == candidate) {
                    count++;
                }
            }
            // Strictly greater, so on a tie the earlier corner wins, and since bestCount starts at
            // 0 the top-left always counts at least once. For example, corners A, B, A, B give A,
            // and four different colours give the top-left one.
            if (count > bestCount) {
                best = candidate;
                bestCount = count;
            }
        }
        return best;
    }
}
