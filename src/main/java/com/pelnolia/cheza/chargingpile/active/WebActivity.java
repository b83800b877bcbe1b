/*
 * Opens the page given by the "url" extra in a WebView with JavaScript on; this screen handles no
 * clicks of its own.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;

/**
 * Shows the page named by the "url" extra; its links open inside this screen.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_web);
        // Built after setContentView so the bar lands in the content view's first child; its back
        // icon closes the page.
        new MyNavigationBar.Builder(this).setLeftDefaloutIcon().setTitle("详情").build();
    }

    @Override
    protected void initView() {
        webView = viewById(R.id.wv_ac_web);
    }

    @Override
    protected void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, a tapped link would be handed to another app instead of loading
        // here.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }
}
