/*
 * First-launch guide: a ViewPager shows the drawables w1 and w2 as full-size cropped pages.
 * initData first records in preferences that the app has been opened, then wraps each drawable in
 * an ImageView and hands that list to WelcomeAdapter.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.adapter.WelcomeAdapter;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次啟動的時候 顯示的頁面
 */
public class WelcomeActivity extends BaseActivity {

    private ViewPager mViewPager;
    private List<ImageView> datas = new ArrayList<>();
    private WelcomeAdapter mAdapter;
    /**
     * measuredWidth and measuredHeight hold the pager's size only after the posted runnable has
     * run; until then both are 0.
     */
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Page order follows this array's order.
     */
    private int[] images = new int[]{
            R.drawable.w1, R.drawable.w2};

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

    }

    @Override
    protected void initData() {
        SharePreUtil.setFirstTimeOpen(this); //防止再次进入引导
        // The size is read in a posted runnable because the pager has not been measured while
        // initData is still running.
        mViewPager.post(new Runnable() {
            @Override
            public void run() { //动态获取viewPager组件的宽高信息
                measuredHeight = mViewPager.getMeasuredHeight();
                measuredWidth = mViewPager.getMeasuredWidth();
            }
        });

        //初始化引导页的数据
        for (int i = 0; i < images.length; i++) {
            // One ImageView per drawable, so the pager has exactly images.length pages, here 2.
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(images[i]);
            datas.add(imageView);
        }
        mAdapter = new WelcomeAdapter(datas, this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }
}
