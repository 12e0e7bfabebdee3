package com.daltemex.icon.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the step screens (merge, stamp purchase). Steps change only through their own
 * next and back buttons (setCurrentItem), so a swipe does not page: it goes to the step's views,
 * which drag fields and scroll lists.
 */
public class DaltemexViewPager extends ViewPager {

    public DaltemexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
