/*
 * Wraps its first child and acts as a nested-scrolling parent to give it a rubber-band overscroll
 * along the layout's orientation. Scroll the child cannot use moves it by translation at half the
 * distance, in the opposite sign, tracked in moveDistance. A pre-scroll in the opposite direction
 * first pays that offset back. On finger up or cancel a bounce animation returns it to 0. A fling
 * is mirrored in an OverScroller stepped by computeScroll; when the child reaches an edge
 * mid-fling, a release animation pushes it out and then bounces it back. dispatchTouchEvent also
 * tracks gesture direction to ask the parent not to intercept, and stops running animations when a
 * new drag starts.
 */
package com.vivo.childrenmode.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.childrenmode.ui.view.anim.EaseOutInterpolator;
import com.vivo.childrenmode.ui.view.anim.OverScrollHelper;
import com.vivo.childrenmode.ui.view.util.ScreenSizes;
import com.vivo.childrenmode.util.LogUtil2;

public class NestedScrollLayout extends LinearLayout implements NestedScrollingParent {
    private final String TAG = "NestedScrollLayout";
    /**
     * Ease-out curve (x - 1)^5 + 1: 0 at x = 0 and 1 at x = 1, with most of the change early; x =
     * 0.5 already gives 0.96875.
     */
    private static final Interpolator OVER_SCROLL_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float x) {
            return ((x - 1) * (x - 1) * (x - 1) * (x - 1) * (x - 1) + 1);
        }
    };
    /**
     * Passed to startOverScroll. startReleaseAnimation only distinguishes BOTTOM and RIGHT; the
     * other values take the lower-bound branch.
     */
    private final int DIRECTION_TOP = 0;
    private final int DIRECTION_BOTTOM = 1;
    private final int DIRECTION_LEFT = 2;
    private final int DIRECTION_RIGHT = 3;

    /**
     * Bounds applied to the start value of the release animation, before damping.
     */
    private final int MAX_VERTICAL_OVERSCROLL = 160;
    private final int MAX_HORIZONTAL_OVERSCROLL = 120;

    /**
     * Negative so that scroll past an edge moves the child the other way at half speed. Example:
     * 40 unconsumed pixels shift the translation by -20.
     */
    private final float DAMPING_FACTOR = -0.5f;
    private final int RESET_DURATION = 300;
    /**
     * Floor in milliseconds for the release animation computed by calculateDuration.
     */
    private int MIN_ANIMATION_DURATION = 65;

    private final NestedScrollingParentHelper scrollingParentHelper;

    private OverScroller scroller;

    /**
     * Set in onFinishInflate to a third of the screen size. setContentOffset drops any offset
     * whose magnitude exceeds it.
     */
    private int verticalMaxOffset;
    private int verticalOffsetLimit;
    private int horizontalMaxOffset;
    private int horizontalOffsetLimit;

    private ValueAnimator bounceAnimator = null;
    private ValueAnimator flingAnimator = null;
    private View childView;
    /**
     * Current translation of the child along the orientation; 0 at rest, positive means moved down
     * or right.
     */
    private float moveDistance;

    /**
     * Set from startOverScroll until the release animation ends, so computeScroll starts at most
     * one overscroll per fling.
     */
    private boolean isOverScrolling = false;
    private boolean topOverScrollEnabled = true;
    private boolean bottomOverScrollEnabled = true;
    private boolean leftOverScrollEnabled = true;
    private boolean rightOverScrollEnabled = true;

    /**
     * The scroller's previous position on the active axis. startFling resets it to 0 so that
     * computeScroll can derive per-frame deltas.
     */
    private int lastScrollY;
    private int lastScrollX;

    private float downX = 0f;
    private float downY = 0f;
    /**
     * Set after the third move event of a gesture; from then on the disallow-intercept request is
     * no longer changed.
     */
    private boolean isDirectionLocked = false;
    private int moveCount = 0;
    private boolean touchEnabled = true;
    private boolean disallowInterceptEnabled = false;
    /**
     * Set on down and cleared on the first move, which is when the scroller and animators are
     * stopped.
     */
    private boolean isTouching = false;

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LogUtil2.e(TAG, "AnimationHelper version code : 1.0.0.7");
        scrollingParentHelper = new NestedScrollingParentHelper(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNestedScrollingEnabled(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initChild();
        initScroller();
        verticalMaxOffset = ScreenSizes.ScrollEdgeChecker.getScreenHeight(getContext()) / 3;
        verticalOffsetLimit = verticalMaxOffset;
        horizontalMaxOffset = ScreenSizes.getScreenWidth(getContext()) / 3;
        horizontalOffsetLimit = horizontalMaxOffset;
    }

    private void initChild(){
        // Only this first child is positioned by onLayout and translated; any further children are
        // measured but not laid out here.
        childView = getChildAt(0);
        if (childView == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        }
        if (childView instanceof RecyclerView) {
            OverScrollHelper.Companion.configureView(getContext(), childView, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for(int i=0;i<getChildCount();i++){
            measureChildWithMargins(getChildAt(i),widthMeasureSpec,0, heightMeasureSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the child at padding plus margin, ignoring LinearLayout's own placement. The
        // overscroll is applied only as translation, so the layout position itself never moves.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) childView.getLayoutParams();
        childView.layout(getPaddingLeft() + params.leftMargin, getPaddingTop() + params.topMargin,
                getPaddingLeft() + params.leftMargin + childView.getMeasuredWidth(),
                getPaddingTop() + params.topMargin + childView.getMeasuredHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animators and the scroller so no further updates touch a detached view.
        super.onDetachedFromWindow();
        cancelAnimations();
        abortScroll();
    }

    public void setDisallowInterceptEnable(boolean enable) {
        LogUtil2.debug(TAG, "setDisalowInterceptEnable, enable = " + enable);
        disallowInterceptEnabled = enable;
    }

    public void setTouchEnable(boolean enable){
        touchEnabled = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With touch disabled every event is consumed here and never reaches the children.
        if(!touchEnabled){
            return true;
        }
        final int action = ev.getActionMasked();
        switch(action){
            case MotionEvent.ACTION_MOVE:
                // The first move of a gesture stops a running fling or bounce, so the finger takes
                // over from any animation.
                if (isTouching) {
                    resetTouchState();
                }
                final float offsetX = ev.getRawX() - downX;
                final float offsetY = ev.getRawY() - downY;
                // Example: in a horizontal layout, offsetX 30 and offsetY 10 gives 30 >= 10, so
                // the parent is told not to intercept. A vertical layout uses a strict <, so equal
                // offsets let the parent intercept.
                if (!isDirectionLocked) {
                    if(disallowInterceptEnabled){
                        final ViewParent parent = getParent();
                        if(getOrientation() == LinearLayout.HORIZONTAL){
                            if(Math.abs(offsetX) >= Math.abs(offsetY)){
                                parent.requestDisallowInterceptTouchEvent(true);
                            }else {
                                parent.requestDisallowInterceptTouchEvent(false);
                            }
                        }else{
                            if(Math.abs(offsetX) < Math.abs(offsetY)){
                                parent.requestDisallowInterceptTouchEvent(true);
                            }else {
                                parent.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }
                }
                moveCount++;
                if(moveCount > 2){
                    isDirectionLocked = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                moveCount = 0;
                isDirectionLocked = false;
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Returns the child to rest from its current offset; this does nothing when
                // moveDistance is 0.
                startBounceBack(moveDistance);
                if(disallowInterceptEnabled) {
                    // Clears any earlier disallow request so the parent can intercept the next
                    // gesture.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target,
                                       int axes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scrollingParentHelper.onNestedScrollAccepted(child, target, axes);
        }
    }

    /**
     * Only the axis matching the orientation is accepted; below Lollipop it declines, so no nested
     * callbacks arrive.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target,
                                       int axes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(getOrientation() == LinearLayout.VERTICAL){
                return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
            }else{
                return (axes & View.SCROLL_AXIS_HORIZONTAL) != 0;
            }
        } else {
            return false;
        }
    }

    /**
     * Only the part the child could not scroll, meaning it is at an edge, moves the child, through
     * damping.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil2.debug(TAG, "onNestedScroll, dyConsumed = " + dyConsumed + ", dyUnconsumed = " + dyUnconsumed);
            if(getOrientation() == LinearLayout.VERTICAL){
                scrollByDamped(dyUnconsumed);
            }else{
                scrollByDamped(dxUnconsumed);
            }
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil2.debug(TAG, "onStopNestedScroll");
            scrollingParentHelper.onStopNestedScroll(target);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil2.debug(TAG, "onNestedPreScroll, dx = " + dx + ", dy = " + dy);
            consumePreScroll(dx, dy, consumed);
        }
    }

    /**
     * Always starts the mirrored fling. It consumes the fling, so the child does not fling, only
     * when the velocity and moveDistance have the same sign, which is the case consumePreScroll
     * pays back.
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil2.debug(TAG, "onNestedPreFling, velocityY = " + velocityY + ", moveDistance = " + moveDistance);
            startFling(velocityX, velocityY);
            if(getOrientation() == LinearLayout.VERTICAL){
                if ((velocityY > 0 && moveDistance > 0) || (velocityY < 0 && moveDistance < 0)) {
                    return true;
                }
            }else{
                if ((velocityX > 0 && moveDistance > 0) || (velocityX < 0 && moveDistance < 0)) {
                    return true;
                }
            }


        }
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY,
                                 boolean consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        }
        return true;
    }

    /**
     * Each frame compares the scroller's step with the child's edge state. Example, vertical: dy <
     * 0, moveDistance >= 0 and canScrollUp(childView) false starts a BOTTOM overscroll with dy as
     * its offset. isOverScrolling keeps a second one from starting.
     */
    @Override
    public void computeScroll() {
        if (scroller != null && !scroller.isFinished() && scroller.computeScrollOffset()) {
            if(getOrientation() == LinearLayout.VERTICAL){
                int currentY = scroller.getCurrY();
                int dy = currentY - lastScrollY;
                lastScrollY = currentY;
                if (!isOverScrolling && dy < 0 && moveDistance >= 0 && !ScreenSizes.ScrollEdgeChecker.canScrollUp(childView)) {
                    startOverScroll(DIRECTION_BOTTOM, dy);
                } else if (!isOverScrolling && dy > 0 && moveDistance <= 0 && !ScreenSizes.ScrollEdgeChecker.canScrollDown(childView)) {
                    startOverScroll(DIRECTION_TOP, dy);
                }
            }else{
                int currentX = scroller.getCurrX();
                int dx = currentX - lastScrollX;
                lastScrollX = currentX;
                if (!isOverScrolling && dx < 0 && moveDistance >= 0 && !ScreenSizes.ScrollEdgeChecker.canScrollLeft(childView)) {
                    startOverScroll(DIRECTION_RIGHT, dx);
                } else if (!isOverScrolling && dx > 0 && moveDistance <= 0 && !ScreenSizes.ScrollEdgeChecker.canScrollRight(childView)) {
                    startOverScroll(DIRECTION_LEFT, dx);
                }
            }
            // Schedules the next frame, which calls computeScroll again while the scroller runs.
            invalidate();
        }
    }

    private void resetTouchState() {
        abortScroll();
        cancelAnimations();
        isTouching = false;
    }

    /**
     * Example: moveDistance 30 and dy 10 consumes 10 and leaves 20, while dy 50 consumes only 30
     * (the float is truncated into the int array) and resets to 0. The negative side mirrors this:
     * moveDistance -30 and dy -50 consumes -30. Same-direction scrolls are left untouched for the
     * child.
     */
    private void consumePreScroll(int dx, int dy, int[] consumed) {
        if(getOrientation() == LinearLayout.VERTICAL){
            if (dy > 0 && moveDistance > 0) {
                if (dy > moveDistance) {
                    consumed[1] += moveDistance;
                    setContentOffset(0);
                } else {
                    consumed[1] += dy;
                    setContentOffset(moveDistance + -dy);
                }
            } else if (dy < 0 && moveDistance < 0) {
                if (dy < moveDistance) {
                    consumed[1] += moveDistance;
                    setContentOffset(0);
                } else {
                    consumed[1] += dy;
                    setContentOffset(moveDistance + -dy);
                }
            }
        }else{
            if (dx > 0 && moveDistance > 0) {
                if (dx > moveDistance) {
                    consumed[0] += moveDistance;
                    setContentOffset(0);
                } else {
                    consumed[0] += dx;
                    setContentOffset(moveDistance + -dx);
                }
            } else if (dx < 0 && moveDistance < 0) {
                if (dx < moveDistance) {
                    consumed[0] += moveDistance;
                    setContentOffset(0);
                } else {
                    consumed[0] += dx;
                    setContentOffset(moveDistance + -dx);
                }
            }
        }
    }

    /**
     * A zero step is ignored. Otherwise the result adds to the current offset, so repeated calls
     * accumulate, and setContentOffset may still reject it.
     */
    private void scrollByDamped(float scroll) {
        if (scroll == 0) {
            return;
        }
        float offset = scroll * (DAMPING_FACTOR);
        setContentOffset(moveDistance + offset);
    }

    /**
     * Runs once. A RecyclerView child gets the ease-out interpolator and extra configuration;
     * other children get a default OverScroller.
     */
    private void initScroller() {
        if (scroller != null) {
            return;
        }
        if (childView instanceof RecyclerView) {
            scroller = new OverScroller(getContext(), OVER_SCROLL_INTERPOLATOR);
            OverScrollHelper.Companion.configureScroller(getContext(), scroller);
        } else {
            scroller = new OverScroller(getContext());
        }
    }

    public void setTopOverScrollEnable(boolean topOverScrollEnable) {
        this.topOverScrollEnabled = topOverScrollEnable;
    }

    public void setBottomOverScrollEnable(boolean bottomOverScrollEnable) {
        this.bottomOverScrollEnabled = bottomOverScrollEnable;
    }

    public void setLeftOverScrollEnable(boolean leftOverScrollEnabled) {
        this.leftOverScrollEnabled = leftOverScrollEnabled;
    }

    public void setRightOverScrollEnable(boolean rightOverScrollEnabled) {
        this.rightOverScrollEnabled = rightOverScrollEnabled;
    }

    /**
     * Starts from 0 with an unbounded range on the active axis only, so the scroller acts purely
     * as a velocity decay; velocities are truncated to int.
     */
    private void startFling(float velocityX, float velocityY) {
        if(getOrientation() == LinearLayout.VERTICAL){
            lastScrollY = 0;
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }else{
            lastScrollX = 0;
            scroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }

    private void startOverScroll(int orientation, int dy) {
        LogUtil2.debug(TAG, "overScroll, orientation = " + orientation + ", offset = " + dy);
        isOverScrolling = true;
        startReleaseAnimation(orientation, dy);
    }

    /**
     * A positive offset is dropped unless left and top are both enabled, and a negative one unless
     * right and bottom are both enabled. An offset beyond the maximum is dropped, not clamped:
     * with a 2400 px screen height the vertical limit is 800, and 801 leaves moveDistance
     * unchanged.
     */
    private void setContentOffset(float offset) {
        if ((!(leftOverScrollEnabled && topOverScrollEnabled) && offset > 0)
                || (!(rightOverScrollEnabled && bottomOverScrollEnabled) && offset < 0)) {
            return;
        }

        if(getOrientation() == LinearLayout.VERTICAL){
            if (Math.abs(offset) > verticalMaxOffset) {
                return;
            }
        }else{
            if (Math.abs(offset) > horizontalMaxOffset) {
                return;
            }
        }
        moveDistance = offset;
        if(childView != null){
            if(getOrientation() == LinearLayout.VERTICAL) {
                childView.setTranslationY(moveDistance);
            } else {
                childView.setTranslationX(moveDistance);
            }
        }
    }

    /**
     * Reuses a single animator. It is ignored while a bounce is running, and otherwise animates
     * from offset to 0 over RESET_DURATION through setContentOffset.
     */
    private void startBounceBack(float offset) {
        if (offset == 0) {
            return;
        }
        if(bounceAnimator != null && bounceAnimator.isRunning()){
            return;
        }
        if (bounceAnimator == null) {
            bounceAnimator = ValueAnimator.ofFloat(offset, 0f);
            bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    setContentOffset(animatedValue);
                }
            });
            bounceAnimator.setInterpolator(new EaseOutInterpolator());
            bounceAnimator.setDuration(RESET_DURATION);
        } else {
            bounceAnimator.setFloatValues(offset, 0f);
        }
        bounceAnimator.start();
    }

    /**
     * Stops the fling scroller and both animators first, so only this animation drives the child.
     * It then bounds the start value to 160 or 120 pixels, depending on direction.
     */
    private void startReleaseAnimation(int orientation, final float totalOffset) {
        abortScroll();
        cancelAnimations();

        float dstOffset = totalOffset;
        if(getOrientation() == LinearLayout.VERTICAL){
            if (orientation == DIRECTION_BOTTOM) {
                dstOffset = Math.min(MAX_VERTICAL_OVERSCROLL, totalOffset);
            } else {
                dstOffset = Math.max(-MAX_VERTICAL_OVERSCROLL, totalOffset);
            }
        }else{
            if (getOrientation() == LinearLayout.HORIZONTAL) {
                if (orientation == DIRECTION_RIGHT) {
                    dstOffset = Math.min(MAX_HORIZONTAL_OVERSCROLL, totalOffset);
                } else {
                    dstOffset = Math.max(-MAX_HORIZONTAL_OVERSCROLL, totalOffset);
                }
            }
        }

        int Distance = 0;
        int currPosition = 0;
        if(getOrientation() == LinearLayout.VERTICAL){
            Distance = scroller.getFinalY();
            currPosition = scroller.getCurrY();
        }else{
            Distance = scroller.getFinalX();
            currPosition = scroller.getCurrX();
        }

        int scrollDistance = Distance - currPosition;

        // Each frame feeds half the animated value into scrollByDamped, so the offset keeps
        // growing while the value decays linearly to 0. Example: a value of -30 calls
        // scrollByDamped(-15), which adds 7.5 to moveDistance.
        if (flingAnimator == null) {
            flingAnimator = ValueAnimator.ofFloat(dstOffset, 0f);
            flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    scrollByDamped(animatedValue * 0.5f);
                }
            });
            flingAnimator.setInterpolator(new LinearInterpolator());
            flingAnimator.addListener(new AnimatorListenerAdapter() {
                // Reset on every start. Android reports cancel before end, so the bounce back runs
                // only after a run that finished uninterrupted.
                boolean cancelled = false;

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!cancelled) {
                        startBounceBack(moveDistance);
                    }
                    onStopNestedScroll(null);
                    // Cleared after the run so that computeScroll can start another overscroll on
                    // a later fling.
                    isOverScrolling = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    cancelled = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }
            });
        } else {
            flingAnimator.setFloatValues(dstOffset, 0f);
        }
        long flingAnimDuration = calculateDuration(scrollDistance);
        flingAnimator.setDuration(flingAnimDuration);
        flingAnimator.start();
    }

    private void abortScroll() {
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    private void cancelAnimations() {
        cancelAnimator(bounceAnimator);
        cancelAnimator(flingAnimator);
    }

    private void cancelAnimator(ValueAnimator valueAnimator) {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
    }

    /**
     * ratio is |dy| over the screen size on that axis, and the result is (2000 × ratio)^0.44 ms
     * with a floor of MIN_ANIMATION_DURATION. Example: dy 1200 on a 2400 px height gives ratio 0.5
     * and 1000^0.44 ≈ 20.9, truncated to 20, so the 65 ms floor applies.
     */
    private long calculateDuration(int dy) {
        float ratio = 0f;
        if(getOrientation() == LinearLayout.VERTICAL){
            ratio = Math.abs((float) (dy) / ScreenSizes.ScrollEdgeChecker.getScreenHeight(getContext()));
        }else{
            ratio = Math.abs((float) (dy) / ScreenSizes.getScreenWidth(getContext()));
        }
        long duration = 2 * 1000;
        long calculatedDuration = (long) (Math.pow(duration * ratio, 0.44));
        return Math.max(MIN_ANIMATION_DURATION, calculatedDuration);
    }
}
