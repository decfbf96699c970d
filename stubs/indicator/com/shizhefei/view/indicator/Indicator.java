// Stand-in for shizhefei's Indicator: what IndicatorViewPager needs from a tab strip
// (FixedIndicatorView or ScrollIndicatorView).
package com.shizhefei.view.indicator;

import androidx.viewpager.widget.ViewPager;

import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public interface Indicator {

    void setOnTransitionListener(OnTransitionTextListener listener);

    /** Builds one tab per page from the adapter; clicking a tab shows its page in the pager. */
    void setTabs(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter, ViewPager viewPager);

    /** Follows the pager while it scrolls from page position towards position + 1. */
    void onPageScrolled(int position, float positionOffset);

    void setCurrentItem(int position);
}
