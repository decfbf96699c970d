/*
 * Subclass of MsgPagerAdapter whose tab titles can be swapped after creation.
 */
package com.wt.here.t.adapter;

import androidx.fragment.app.FragmentManager;

/**
 * 运单页的分页适配器：与MsgPagerAdapter相同，标签名称可随数量更新
 */
public class TaskPagerAdapter extends MsgPagerAdapter {

    public TaskPagerAdapter(FragmentManager fragmentManager, Class<?>[] fragments, String[] fragmentsName) {
        super(fragmentManager, fragments, fragmentsName);
    }

    /**
     * 更新标签名称，已显示的标签随之改变
     */
    public void setFragmentsName(String[] fragmentsName) {
        this.fragmentsName = fragmentsName;
        // The new array must still cover every page, since getViewForTab indexes it by position.
        notifyDataSetChanged();
    }
}
