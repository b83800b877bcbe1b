/*
 * Pager adapter for a welcome screen whose pages are prebuilt ImageViews, with each page view also
 * serving as its own key. Tapping the last page's image opens MainActivity and finishes the
 * hosting screen.
 */
package com.pelnolia.cheza.chargingpile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnolia.cheza.chargingpile.MainActivity;

import java.util.List;

public class WelcomeAdapter extends PagerAdapter {
    private List<ImageView> viewList;
    private Context mContext;

    public WelcomeAdapter(List<ImageView> viewList, Context mContext) {
        this.viewList = viewList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        if(viewList.size() == 0){
            return 0;
        }
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself, so an identity comparison matches a page to its
        // view.
        return view == o;
    }

    @Override
    public ImageView instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = viewList.get(position);
        container.addView(imageView);

        // Only the final page gets a click handler; earlier pages respond only to swiping.
        if(position == viewList.size() -1){
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The context is cast to Activity so it can be finished, which means the
                    // adapter must be built with an Activity context.
                    mContext.startActivity(new Intent(mContext,MainActivity.class));
                    ((Activity)mContext).finish();
                }
            });
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view looked up by position, which is the same object instantiateItem
        // returned for it.
        container.removeView(viewList.get(position));
    }
}
