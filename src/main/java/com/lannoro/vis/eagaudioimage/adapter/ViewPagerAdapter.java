package com.lannoro.vis.eagaudioimage.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * The pages of grids handed to add(); every add() replaces all the pages shown.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private ArrayList<GridView> list = new ArrayList<GridView>();

    public void add(ArrayList<GridView> list) {
        // Keeps the caller's list itself; with POSITION_NONE every page is then dropped and added
        // again.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The grid is both the page's view and its key, as isViewFromObject compares them by
        // identity.
        container.addView(list.get(position));
        return list.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // The grids are rebuilt on every add(), so no old page is kept.
        return POSITION_NONE;
    }
}
