/*
 * Pages through a fixed list of ready-made views, adding a view to the pager when its page is
 * created and removing it when its page is destroyed.
 */
package com.norvavik.recognitioncrops.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;
    private Context context;

    public ViewPagerAdapter(List<View> views, Context context) {
        this.context = context;
        this.views = views;
    }

    //获取当前窗体界面数
    @Override
    public int getCount() {
        return views.size();
    }

    //判断是否由对象生成界面
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        // The view itself serves as the page key, which is why isViewFromObject compares by
        // identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the list keeps it, so the same view is re-added later.
        container.removeView((View) object);
    }


}
