package com.pelnolia.cheza.chargingpile.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off. setCurrentItem still changes pages while swiping is
 * off, and touches then reach the page's own views.
 */
public class CanScrollViewPager extends ViewPager {
    private boolean enable = true;

    public CanScrollViewPager(Context context) {
        super(context);
    }

    public CanScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true lets the user swipe between pages, false stops it.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enable && super.onTouchEvent(ev);
    }
}
