// Stand-in for shizhefei's IndicatorViewPager: joins a tab indicator to a ViewPager of fragments.
// The adapter gives the tab views and the page fragments; a tab click shows its page and a page
// change moves the tab selection and is reported as (previous, current).
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class IndicatorViewPager {
    private final Indicator indicator;
    private final ViewPager viewPager;
    private OnIndicatorPageChangeListener onIndicatorPageChangeListener;
    private int currentItem;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                IndicatorViewPager.this.indicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                int preItem = currentItem;
                currentItem = position;
                IndicatorViewPager.this.indicator.setCurrentItem(position);
                if (onIndicatorPageChangeListener != null) {
                    onIndicatorPageChangeListener.onIndicatorPageChange(preItem, position);
                }
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        adapter.indicatorViewPager = this;
        viewPager.setAdapter(adapter.pagerAdapter);
        indicator.setTabs(adapter, viewPager);
        currentItem = viewPager.getCurrentItem();
        indicator.setCurrentItem(currentItem);
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        onIndicatorPageChangeListener = listener;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
    }

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /**
     * Pages are fragments kept in the given FragmentManager. Only the page shown is resumed (the
     * others stay started), which is what tells a LazyFragment that it is on screen.
     */
    public static abstract class IndicatorFragmentPagerAdapter {
        private final FragmentPagerAdapter pagerAdapter;
        private IndicatorViewPager indicatorViewPager;
        private Fragment currentFragment;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                @NonNull
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    super.setPrimaryItem(container, position, object);
                    currentFragment = (Fragment) object;
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        /** The fragment of the page shown, or null before the pager has laid out its pages. */
        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        /** Call after the tabs or pages changed: the pager and the tab views are refreshed. */
        public void notifyDataSetChanged() {
            pagerAdapter.notifyDataSetChanged();
            if (indicatorViewPager != null) {
                indicatorViewPager.indicator.setTabs(this, indicatorViewPager.viewPager);
            }
        }
    }
}
