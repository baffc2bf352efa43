package com.vivo.childrenmode.ui.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.vivo.common.blur.BlurRenderView;

/**
 * Drives a blur layer (BlurRenderView) behind the desktop's folders and the password screen: it
 * paints a blurred copy of a background picture (the wallpaper) into the view and fades the view in
 * and out. Written in Java so callers may use both {@code alpha = x} and {@code setAlpha(x)}.
 */
public class DesktopAlphaController {

    /** Mode 0: the background is blurred. Any other mode shows it as it is. */
    public static final int MODE_BLUR = 0;

    /** The picture is shrunk by this much before blurring; the view scales it back up. */
    private static final int DOWN_SCALE = 4;
    private static final int BLUR_RADIUS = 25;

    private final BlurRenderView view;
    private boolean attached = false;
    private int mode = MODE_BLUR;
    private Bitmap source;
    /** The blurred copy this controller made; recycled when replaced. */
    private Bitmap rendered;

    public DesktopAlphaController(BlurRenderView view) {
        this.view = view;
    }

    /** From now on pictures given are rendered into the view. */
    public void attach() {
        attached = true;
        render();
    }

    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            render();
        }
    }

    public float getAlpha() {
        return view.getAlpha();
    }

    public void setAlpha(float alpha) {
        view.setAlpha(alpha);
    }

    /** Folder open/close progress (0..1): the layer's alpha; at 0 it takes no room on screen. */
    public void setAlphaProgress(float progress) {
        view.setAlpha(progress);
        view.setVisibility(progress > 0f ? View.VISIBLE : View.GONE);
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    /** The picture to show blurred; null clears the layer. */
    public void setBitmap(Bitmap bitmap) {
        source = bitmap;
        render();
    }

    public void updateBackground(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /** Frees the rendered picture while the screen is away; the next setBitmap renders again. */
    public void pause() {
        source = null;
        clear();
    }

    /** Detaches from the view for good. */
    public void release() {
        attached = false;
        source = null;
        clear();
    }

    private void render() {
        if (!attached) {
            return;
        }
        clear();
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return;
        }
        Bitmap out;
        if (mode == MODE_BLUR) {
            int w = Math.max(1, source.getWidth() / DOWN_SCALE);
            int h = Math.max(1, source.getHeight() / DOWN_SCALE);
            out = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
            BlurRenderView.doStackBlur(out, source.getWidth(), source.getHeight(), BLUR_RADIUS,
                    1f / DOWN_SCALE);
            rendered = out;
        } else {
            out = source;
        }
        view.setBackground(new BitmapDrawable(view.getResources(), out));
    }

    private void clear() {
        view.setBackground(null);
        if (rendered != null) {
            rendered.recycle();
        }
        rendered = null;
    }
}
