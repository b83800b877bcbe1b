package com.pelnolia.cheza.chargingpile.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelnolia.cheza.chargingpile.application.MyApplication;

/**
 * Base of the app's screens. onCreate registers the screen in MyApplication.activityList (onDestroy
 * removes it), locks portrait and then calls setContent, initView, initData and initClick in that
 * order.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected String TAG;
    protected Context mContext;
    protected MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = getClass().getSimpleName();
        super.onCreate(savedInstanceState);
        mContext = this;
        app = (MyApplication) getApplication();
        app.activityList.add(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContent();
        initView();
        initData();
        initClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.activityList.remove(this);
    }

    //设置布局
    protected abstract void setContent();

    //找控件
    protected abstract void initView();

    //初始化数据
    protected abstract void initData();

    //设置点击事件
    protected abstract void initClick();

    /**
     * findViewById with the cast done by the caller's type, e.g. TextView tv = viewById(id).
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T viewById(int id) {
        return (T) findViewById(id);
    }

    protected void startActive(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void startActiveForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }
}
