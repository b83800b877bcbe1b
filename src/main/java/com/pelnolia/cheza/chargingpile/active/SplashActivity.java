/*
 * Launch screen that shows its layout and sets MyApplication.CODE to 1. After a 2000 ms delay it
 * opens WelcomeActivity when SharePreUtil reports a first launch, or MainActivity otherwise. The
 * delayed step runs through the handler field, which onDestroy clears.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.pelnolia.cheza.chargingpile.MainActivity;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.application.MyApplication;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;

public class SplashActivity extends BaseActivity {
    /**
     * Created along with the activity on the main thread, so the delayed Runnable runs there.
     */
    private Handler handler = new Handler();

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initClick() {

    }

    @Override
    protected void initData() {
        MyApplication.CODE=1;
        /**
         * 几秒钟后进入
         */
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SharePreUtil.isFirstTimeOpen(mContext)){
                    startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                }else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the delay opens no next screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {

    }
}
