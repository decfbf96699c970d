// Stand-in for lcodecore's TwinklingRefreshLayout: a FrameLayout around one list (its first child
// other than the header and footer). Dragging the list down while it is at its top slides the
// header in; let go past the header's height and onRefresh runs, with the header held open until
// finishRefreshing. Dragging up at the end does the same with the footer and onLoadMore (while
// load-more is enabled) until finishLoadmore. A fling that hits the top or the end bounces the
// list, showing the header or footer only when over-scroll show is on.
package com.lcodecore.tkrefreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;
    /** The list moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;
    private static final long FLING_WATCH_MS = 1000;

    private final int headerHeight;
    private final int bottomHeight;
    private final int touchSlop;
    private final int minFlingVelocity;
    private View headerView;
    private View bottomView;
    private RefreshListenerAdapter refreshListener;
    private boolean enableLoadmore = true;
    private boolean overScrollRefreshShow = true;
    private int state = IDLE;
    /** How far the list is moved: above 0 down (header shows), below 0 up (footer shows). */
    private float offset;
    private boolean bouncing;
    private boolean dragging;
    private boolean pullingDown;
    private float downY;
    private float dragStartY;
    private float dragStartOffset;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        bottomHeight = (int) (50 * density);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        applyOffset(offset);
    }

    public void setBottomView(View bottom) {
        if (bottomView != null) {
            removeView(bottomView);
        }
        bottomView = bottom;
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight, Gravity.BOTTOM));
        applyOffset(offset);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        refreshListener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** Whether a fling that hits the top or the end shows the header or footer in its bounce. */
    public void setOverScrollRefreshShow(boolean show) {
        overScrollRefreshShow = show;
    }

    /** Opens the header and runs onRefresh, as a pull would. */
    public void startRefresh() {
        if (state == IDLE) {
            state = REFRESHING;
            animateTo(headerHeight);
            refreshListener.onRefresh(this);
        }
    }

    /** Opens the footer and runs onLoadMore, as a pull at the end would. */
    public void startLoadMore() {
        if (state == IDLE && enableLoadmore) {
            state = LOADING;
            animateTo(-bottomHeight);
            refreshListener.onLoadMore(this);
        }
    }

    /** Closes the header after a refresh; does nothing when no refresh is running. */
    public void finishRefreshing() {
        if (state == REFRESHING) {
            state = IDLE;
            animateTo(0);
        }
    }

    /** Closes the footer after a load-more; does nothing when none is running. */
    public void finishLoadmore() {
        if (state == LOADING) {
            state = IDLE;
            animateTo(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && state == IDLE && !bouncing) {
                    float dy = ev.getY() - downY;
                    if (dy > touchSlop && !canScroll(getContent(), -1)) {
                        startDrag(ev, true);
                    } else if (dy < -touchSlop && enableLoadmore && !canScroll(getContent(), 1)) {
                        startDrag(ev, false);
                    }
                }
                if (dragging) {
                    drag(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                dragging = false;
                if (!wasDragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    velocityTracker.computeCurrentVelocity(1000);
                    watchFling(velocityTracker.getYVelocity());
                }
                velocityTracker.recycle();
                velocityTracker = null;
                if (wasDragging) {
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Takes the gesture from the list: it gets a cancel, and the layout moves it from now on. */
    private void startDrag(MotionEvent ev, boolean down) {
        dragging = true;
        pullingDown = down;
        dragStartY = ev.getY();
        dragStartOffset = offset;
        cancelAnimation();
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void drag(MotionEvent ev) {
        float moved = dragStartOffset + (ev.getY() - dragStartY) * DRAG_RATE;
        if (pullingDown ? moved < 0 : moved > 0) {
            // Pushed back past the start: the list scrolls again, from a fresh touch.
            applyOffset(0);
            dragging = false;
            downY = ev.getY();
            MotionEvent down = MotionEvent.obtain(ev);
            down.setAction(MotionEvent.ACTION_DOWN);
            super.dispatchTouchEvent(down);
            down.recycle();
            return;
        }
        applyOffset(pullingDown ? Math.min(moved, 2 * headerHeight) : Math.max(moved, -2 * bottomHeight));
    }

    private void release() {
        if (offset >= headerHeight) {
            state = REFRESHING;
            animateTo(headerHeight);
            refreshListener.onRefresh(this);
        } else if (offset <= -bottomHeight) {
            state = LOADING;
            animateTo(-bottomHeight);
            refreshListener.onLoadMore(this);
        } else {
            animateTo(0);
        }
    }

    /** After a fling, watches the list for a while and bounces it when it reaches its edge. */
    private void watchFling(final float velocityY) {
        if (Math.abs(velocityY) < minFlingVelocity || state != IDLE) {
            return;
        }
        // A downward fling scrolls the list towards its top.
        final int direction = velocityY > 0 ? -1 : 1;
        if (!canScroll(getContent(), direction)) {
            return;
        }
        final long until = SystemClock.uptimeMillis() + FLING_WATCH_MS;
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                if (dragging || state != IDLE || bouncing) {
                    return;
                }
                if (!canScroll(getContent(), direction)) {
                    bounce(-direction * Math.min(Math.abs(velocityY) / 40, direction < 0 ? headerHeight : bottomHeight));
                } else if (SystemClock.uptimeMillis() < until) {
                    postOnAnimation(this);
                }
            }
        });
    }

    private void bounce(float distance) {
        cancelAnimation();
        bouncing = true;
        animator = ValueAnimator.ofFloat(0, distance, 0);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bouncing = false;
                applyOffset(0);
            }
        });
        animator.start();
    }

    private void animateTo(float target) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        bouncing = false;
    }

    /** Moves the list by value and slides the header or footer in beside it. */
    private void applyOffset(float value) {
        offset = value;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(value);
        }
        if (headerView != null) {
            headerView.setTranslationY(value - headerHeight);
            boolean show = value > 0 && (!bouncing || overScrollRefreshShow);
            headerView.setVisibility(show ? VISIBLE : INVISIBLE);
        }
        if (bottomView != null) {
            bottomView.setTranslationY(value + bottomHeight);
            boolean show = value < 0 && (!bouncing || overScrollRefreshShow && enableLoadmore);
            bottomView.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != bottomView) {
                return child;
            }
        }
        return null;
    }

    /** Whether the view, or a shown view inside it, can still scroll up (-1) or down (1). */
    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
