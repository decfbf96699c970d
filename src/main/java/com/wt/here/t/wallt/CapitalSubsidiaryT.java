/*
 * Shows fund details as two swipeable tabs, freight income and withdrawal, by binding a scroll
 * indicator to a ViewPager through IndicatorViewPager. The fragment classes and tab titles are
 * passed as parallel arrays to MsgPagerAdapter, so their order must match.
 */
package com.wt.here.t.wallt;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.wt.here.R;
import com.wt.here.t.BaseT;
import com.wt.here.t.adapter.MsgPagerAdapter;
import com.wt.here.t.wallt.fragment.FreightIncomeFragment;
import com.wt.here.t.wallt.fragment.WithdrawalRecordFragment;

/**
 * 类描述：资金明细
 */

public class CapitalSubsidiaryT extends BaseT {
    @ViewInject(R.id.capital_subsidiary_viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.capital_subsidiary_indicator)
    private ScrollIndicatorView scrollIndicatorView;
    private IndicatorViewPager indicatorViewPager;
    private final String TAG = "资金明细页面";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capital_subsidiary);

        // The underline bar is green and 2 dp high; dipToPix converts that height to pixels for
        // the current density.
        scrollIndicatorView.setScrollBar(new ColorBar(this, ContextCompat.getColor(CapitalSubsidiaryT.this, R.color.bg_common_green), dipToPix(this, 2)));
        // Tab text fades between the green and the input background color while swiping.
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColorId(this, R.color.bg_common_green, R.color.edit_input_bg));
        // Keeps one page on each side alive, so with two tabs both fragments stay loaded.
        viewPager.setOffscreenPageLimit(1);
        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);
        // Index i of this array pairs with index i of the titles below, so adding a tab needs an
        // entry in both.
        Class[] Fragments = {FreightIncomeFragment.class, WithdrawalRecordFragment.class};
        String[] FragmentsName = {"运费收入", "提现收入"};
        MsgPagerAdapter msgPagerAdapter = new MsgPagerAdapter(getSupportFragmentManager(), Fragments, FragmentsName);
        indicatorViewPager.setAdapter(msgPagerAdapter);

    }

    @OnClick({R.id.back_img})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
