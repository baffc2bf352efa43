/*
 * Draws an image recolored with a left-to-right color gradient on top of the normal ImageView
 * rendering. The constructors that receive XML attributes read a drawable resource and start and
 * end colors, taking defaults from a style and then from fallbacks. The one-argument constructor
 * leaves all three at zero. On each draw the bitmap is decoded again, and every pixel's color is
 * replaced by a blend of the two colors by column while its alpha is kept. The result is drawn
 * over the view's top-left area.
 */
package com.evmerel.bbkmoveboolbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class MyImageView extends ImageView {

    private int drawableResource; // 图像资源
    private int startColor; // 渐变开始颜色
    private int endColor; // 渐变结束颜色

    /**
     * Kept from the constructor and used both for reading attributes and for decoding resources in
     * draw.
     */
    private Context context;

    /**
     * 构造函数，用于在 Java 代码中创建自定义组件
     */
    public MyImageView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 构造函数，用于在 XML 布局文件中创建自定义组件
     */
    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    /**
     * 构造函数，用于在 XML 布局文件中创建自定义组件，并设置默认样式
     */
    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    /**
     * 读取自定义属性
     */
    private void readAttributes(AttributeSet attrs) {
        // Attributes missing from the XML come from the MyImageView style passed as the default
        // style resource. If they are still absent, the fallbacks below apply: the launcher
        // background drawable, a black start color and a white end color.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyImageView, 0, R.style.MyImageView);
        drawableResource = array.getResourceId(R.styleable.MyImageView_my_drawable, R.drawable.ic_launcher_background);
        startColor = array.getColor(R.styleable.MyImageView_start_color, ContextCompat.getColor(context, android.R.color.black));
        endColor = array.getColor(R.styleable.MyImageView_end_color, ContextCompat.getColor(context, android.R.color.white));
        array.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(),
                drawableResource != 0 ? drawableResource : R.drawable.game_space_icon4);
        Paint paint = new Paint();
        Rect src = new Rect();
        // The same view-sized rectangle serves as both source and destination, so the bitmap's
        // top-left region is drawn 1:1 without scaling.
        src.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(applyColorGradient(originalBitmap, startColor, endColor), src, src, paint);

    }

    /**
     * 应用渐变色效果
     */
    private Bitmap applyColorGradient(Bitmap bitmap, int startColor, int endColor) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int pixelCount = 0;
        int endR = Color.red(endColor);
        int endG = Color.green(endColor);
        int endB = Color.blue(endColor);
        int startR = Color.red(startColor);
        int startG = Color.green(startColor);
        int startB = Color.blue(startColor);
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Each channel is interpolated by t = j / width. With width 100 and black to
                // white, column 50 gives (int)127.5 = 127 and column 99 gives 252. The end color
                // is approached but never reached.
                pixels[pixelCount] = Color.argb(Color.alpha(bitmap.getPixel(j, i)),
                        (int) (startR * (1 - (float) j / (float) width) + endR * (float) j / (float) width),
                        (int) (startG * (1 - (float) j / (float) width) + endG * (float) j / (float) width),
                        (int) (startB * (1 - (float) j / (float) width) + endB * (float) j / (float) width)
                );
                pixelCount++;
            }
        }
        // The decoded source bitmap is recycled here, so the caller must not use it afterwards.
        bitmap.recycle();
        // ARGB_4444 stores 4 bits per channel, so the gradient is kept at reduced color precision.
        Bitmap.Config config = Bitmap.Config.ARGB_4444;
        return Bitmap.createBitmap(pixels, width, height, config);
    }

    public int getDrawableResource() {
        return drawableResource;
    }

    public void setDrawableResource(int drawableResource) {
        this.drawableResource = drawableResource;
        invalidate(); // 重新绘制组件以反映属性的变化
    }

    public int getStartColor() {
        return startColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        invalidate(); // 重新绘制组件以反映属性的变化
    }

    public int getEndColor() {
        return endColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        invalidate(); // 重新绘制组件以反映属性的变化
    }
}
