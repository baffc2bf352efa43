package com.vivo.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the phone maker's title bar view (com.vivo.common.BbkTitleView): a left button, a
 * centred title, a right button or two right icons, and a divider under the bar.
 */
public class BbkTitleView extends FrameLayout {
    /** Icon id for the left button: the back arrow. */
    public static final int TITLE_BTN_BACK = 1;
    /** Index of the first right icon (the outer one). */
    public static final int RIGHT_ICON_FIRST = 0;
    /** Index of the second right icon. */
    public static final int RIGHT_ICON_SEC = 1;

    private final Button mLeftButton;
    private final Button mRightButton;
    private final TextView mCenterView;
    private final ImageView[] mIconViews = new ImageView[2];
    private final View mDivider;

    public BbkTitleView(Context context) {
        this(context, null);
    }

    public BbkTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        setMinimumHeight(dp(56));
        LinearLayout left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        mLeftButton = newButton(context);
        left.addView(mLeftButton);
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        mCenterView = new TextView(context);
        mCenterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mCenterView.setTextColor(Color.BLACK);
        mCenterView.setSingleLine(true);
        addView(mCenterView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = mIconViews.length - 1; i >= 0; i--) {
            mIconViews[i] = new ImageView(context);
            mIconViews[i].setVisibility(GONE);
            right.addView(mIconViews[i], new LinearLayout.LayoutParams(dp(48), dp(48)));
        }
        mRightButton = newButton(context);
        right.addView(mRightButton);
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        mDivider = new View(context);
        mDivider.setBackgroundColor(0x1F000000);
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
        mLeftButton.setVisibility(GONE);
        mRightButton.setVisibility(GONE);
    }

    private Button newButton(Context context) {
        Button button = new Button(context);
        button.setBackground(null);
        button.setAllCaps(false);
        button.setTextColor(Color.BLACK);
        button.setMinWidth(dp(48));
        return button;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public Button getLeftButton() {
        return mLeftButton;
    }

    public Button getRightButton() {
        return mRightButton;
    }

    public TextView getCenterView() {
        return mCenterView;
    }

    public void showLeftButton() {
        mLeftButton.setVisibility(VISIBLE);
    }

    /** TITLE_BTN_BACK gives the back arrow; any other non-zero value is a drawable resource. */
    public void setLeftButtonIcon(int icon) {
        Drawable drawable = null;
        if (icon == TITLE_BTN_BACK) {
            drawable = new BackArrow(dp(24), Color.BLACK);
        } else if (icon != 0) {
            drawable = getContext().getDrawable(icon);
        }
        mLeftButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setLeftButtonText(CharSequence text) {
        mLeftButton.setText(text);
    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    /** Sets text, icon and click listener of the left button at once. */
    public void initLeftButton(CharSequence text, int icon, OnClickListener listener) {
        setLeftButtonText(text);
        setLeftButtonIcon(icon);
        setLeftButtonClickListener(listener);
    }

    public void showRightButton() {
        mRightButton.setVisibility(VISIBLE);
    }

    public void hideRightButton() {
        mRightButton.setVisibility(GONE);
    }

    public void setRightButtonText(CharSequence text) {
        mRightButton.setText(text);
    }

    public void setRightButtonClickListener(OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    public void setRightButtonEnable(boolean enable) {
        mRightButton.setEnabled(enable);
        mRightButton.setAlpha(enable ? 1f : 0.3f);
    }

    /** Switches the right side from the text button to the two icon buttons. */
    public void initRightIconButton() {
        mRightButton.setVisibility(GONE);
        for (ImageView icon : mIconViews) {
            icon.setVisibility(VISIBLE);
        }
    }

    public void setIconViewVisible(int which, boolean visible) {
        mIconViews[which].setVisibility(visible ? VISIBLE : GONE);
    }

    public void setIconViewDrawableRes(int which, int resId) {
        mIconViews[which].setImageResource(resId);
    }

    public void setIconViewOnClickListner(int which, OnClickListener listener) {
        mIconViews[which].setOnClickListener(listener);
    }

    public void setCenterText(CharSequence text) {
        mCenterView.setText(text);
    }

    /** A tap on the title text. */
    public void setOnTitleClickListener(OnClickListener listener) {
        mCenterView.setOnClickListener(listener);
    }

    public void showDivider(boolean show) {
        mDivider.setVisibility(show ? VISIBLE : GONE);
    }

    /** A left-pointing chevron, the back icon. */
    private static final class BackArrow extends Drawable {
        private final int mSize;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BackArrow(int size, int color) {
            mSize = size;
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(size / 10f);
        }

        @Override
        public void draw(Canvas canvas) {
            float w = getBounds().width();
            float h = getBounds().height();
            Path path = new Path();
            path.moveTo(getBounds().left + w * 0.65f, getBounds().top + h * 0.2f);
            path.lineTo(getBounds().left + w * 0.35f, getBounds().top + h * 0.5f);
            path.lineTo(getBounds().left + w * 0.65f, getBounds().top + h * 0.8f);
            canvas.drawPath(path, mPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
