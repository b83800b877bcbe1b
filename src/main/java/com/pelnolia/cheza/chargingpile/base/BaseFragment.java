package com.pelnolia.cheza.chargingpile.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments. A subclass inflates its layout into view and then calls
 * super.onCreateView, which runs initView, initData and initClick on that view.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without an inflated view there is nothing to bind, so the init calls are skipped.
        if (view != null) {
            initView();
            initData();
            initClick();
        }
        return view;
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initClick();

    @SuppressWarnings("unchecked")
    protected <T extends View> T viewById(int id) {
        return (T) view.findViewById(id);
    }

    protected void startActive(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * The result comes back to this fragment's onActivityResult.
     */
    protected void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(getActivity(), cls), requestCode);
    }
}
