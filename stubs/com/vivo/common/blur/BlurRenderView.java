package com.vivo.common.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the phone maker's blur view (com.vivo.common.blur.BlurRenderView): a plain View,
 * and the maker's static bitmap blur, done here on the CPU as a horizontal and a vertical box blur.
 */
public class BlurRenderView extends View {

    public BlurRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Blurs a mutable bitmap in place. The radius, times scale, is in bitmap pixels; width and
     * height are the size the bitmap will be shown at and do not change the result.
     */
    public static void doStackBlur(Bitmap bitmap, int width, int height, int radius, float scale) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int r = Math.max(1, Math.round(radius * scale));
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        boxBlur(pixels, out, w, h, r, 1, w);
        boxBlur(out, pixels, h, w, r, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * One pass along lines of length len: step is the distance between pixels of a line, next the
     * distance between lines. Each pixel becomes the mean of the 2r+1 pixels around it (edges
     * repeated).
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int next) {
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * next;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, len) * step];
                a += p >>> 24; red += (p >> 16) & 0xFF; green += (p >> 8) & 0xFF; blue += p & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / window) << 24) | ((red / window) << 16)
                        | ((green / window) << 8) | (blue / window);
                int p = in[base + clamp(i + r + 1, len) * step];
                int q = in[base + clamp(i - r, len) * step];
                a += (p >>> 24) - (q >>> 24);
                red += ((p >> 16) & 0xFF) - ((q >> 16) & 0xFF);
                green += ((p >> 8) & 0xFF) - ((q >> 8) & 0xFF);
                blue += (p & 0xFF) - (q & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
