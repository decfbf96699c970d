/*
 * Pager adapter that pairs the i-th fragment class with the i-th tab title. getCount follows the
 * class array, getViewForTab reads the title array, and getFragmentForPage builds the fragment by
 * reflection. The title array must be at least as long as the class array, or a tab past its end
 * throws.
 */
package com.wt.here.t.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.wt.here.R;

/**
 * 顶部文字标签的分页适配器：第n页是第n个Fragment类的实例，标签显示第n个名称
 */
public class MsgPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private Class<?>[] fragmentsClass;
    /**
     * Protected so TaskPagerAdapter can replace the titles.
     */
    protected String[] fragmentsName;

    public MsgPagerAdapter(FragmentManager fragmentManager, Class<?>[] fragments, String[] fragmentsName) {
        super(fragmentManager);
        this.fragmentsClass = fragments;
        this.fragmentsName = fragmentsName;
    }

    @Override
    public int getCount() {
        return fragmentsClass.length;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        TextView textView = (TextView) convertView;
        // Reuses the recycled tab view when one is given, inflating pager_tab_item only when there
        // is none.
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.pager_tab_item, container, false);
        }
        textView.setText(fragmentsName[position]);
        return textView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        try {
            // newInstance needs a public no-argument constructor; if it fails, the trace is
            // printed and a blank Fragment is returned so the page still gets a fragment.
            return (Fragment) fragmentsClass[position].newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Fragment();
    }
}
