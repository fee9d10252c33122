/*
 * Supplies the tutorial's seven page layouts to a ViewPager, inflating a page when the pager asks
 * for its position and removing it when the pager drops it.
 */
package com.dalrivel.ordering.ui.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dalrivel.ordering.R;

import java.util.ArrayList;
import java.util.List;

public class TutorialPagerAdapter extends PagerAdapter {
    private List<Integer> mPageList = new ArrayList<>();
    private Context mContext;

    public TutorialPagerAdapter(Context context) {
        mContext = context;
        // List order is page order: position 0 shows tutorial_page_0, and getCount is the list
        // size.
        mPageList.add(R.layout.tutorial_page_0);
        mPageList.add(R.layout.tutorial_page_1);
        mPageList.add(R.layout.tutorial_page_2);
        mPageList.add(R.layout.tutorial_page_3);
        mPageList.add(R.layout.tutorial_page_4);
        mPageList.add(R.layout.tutorial_page_5);
        mPageList.add(R.layout.tutorial_page_6);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without attaching so it can be added explicitly below; the cast needs each
        // page's root element to be a ViewGroup.
        ViewGroup layout = (ViewGroup) inflater.inflate(mPageList.get(position),collection,false);
        collection.addView(layout);
        // The page view doubles as the pager's key object, which is why isViewFromObject compares
        // by identity and destroyItem can cast it back to a View.
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return mPageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
