package com.pelnolia.cheza.chargingpile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager pages taken from a list of fragments, in list order. The pager keeps each fragment once
 * created and only detaches it when it leaves.
 */
public class ExchangeAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public ExchangeAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
