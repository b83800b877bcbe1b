package com.pelnolia.cheza.chargingpile.active;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;

/**
 * Shows the page named by the "url" extra. The title bar takes the page's own title once it is
 * known; links open inside this screen and the back key steps back through them.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar pbLoad;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_web);
        new MyNavigationBar.Builder(this).setLeftDefaloutIcon().setTitle("详情").build();
    }

    @Override
    protected void initView() {
        webView = viewById(R.id.wv_ac_web);
        pbLoad = viewById(R.id.pb_ac_web);
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        // Without an address there is nothing to show, so the screen closes again.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShortToast(mContext, "页面地址为空");
            finish();
            return;
        }
        if (!NetworkUtil.checkNet(mContext)) {
            ToastUtil.showShortToast(mContext, "没网了，请检查网络");
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links are loaded here instead of in a browser app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pbLoad.setProgress(newProgress);
                pbLoad.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The bar keeps "详情" when the page has no title of its own.
                TextView tvTitle = (TextView) findViewById(R.id.nav_title);
                if (tvTitle != null && !TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    tvTitle.setText(title);
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page first; only on the first page does it close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
