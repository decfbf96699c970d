// Stand-in for shizhefei's FixedIndicatorView: a row of equally wide tabs taken from the
// adapter, with the selected tab marked, an optional bar under it that follows the pager and tab
// text colours faded by OnTransitionTextListener.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class FixedIndicatorView extends LinearLayout implements Indicator {
    private OnTransitionTextListener transitionListener;
    private ColorBar scrollBar;
    private int currentItem;
    private int scrollPosition;
    private float scrollOffset;

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setOnTransitionListener(OnTransitionTextListener listener) {
        transitionListener = listener;
        updateTabs();
    }

    void setScrollBar(ColorBar bar) {
        scrollBar = bar;
        invalidate();
    }

    @Override
    public void setTabs(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter, final ViewPager viewPager) {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View tab = adapter.getViewForTab(i, old, this);
            if (tab != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(tab, i, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Neighbours slide in; a jump over several pages switches at once.
                    viewPager.setCurrentItem(position, Math.abs(position - viewPager.getCurrentItem()) == 1);
                }
            });
        }
        while (getChildCount() > count) {
            removeViewAt(count);
        }
        updateTabs();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        updateTabs();
    }

    @Override
    public void setCurrentItem(int position) {
        currentItem = position;
        scrollPosition = position;
        scrollOffset = 0;
        updateTabs();
    }

    int getCurrentItem() {
        return currentItem;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == currentItem);
            if (transitionListener != null) {
                float selectPercent = 0;
                if (i == scrollPosition) {
                    selectPercent = 1 - scrollOffset;
                } else if (i == scrollPosition + 1) {
                    selectPercent = scrollOffset;
                }
                transitionListener.onTransition(tab, i, selectPercent);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollBar == null || scrollPosition >= getChildCount()) {
            return;
        }
        View from = getChildAt(scrollPosition);
        float left = from.getLeft();
        float right = from.getRight();
        if (scrollPosition + 1 < getChildCount()) {
            View to = getChildAt(scrollPosition + 1);
            left += (to.getLeft() - left) * scrollOffset;
            right += (to.getRight() - right) * scrollOffset;
        }
        scrollBar.draw(canvas, left, right, getHeight());
    }
}
