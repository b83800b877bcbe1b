/*
 * Shows a screen titled "账号与安全" whose single text entry opens UpdatePswActivity. The navigation
 * bar carries only a back icon and the title. Clicks go through the entry's own listener, so the
 * activity-level onClick stays empty.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.view.View;
import android.widget.TextView;

import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;

public class SafeActivity extends BaseActivity {

    private TextView tvSafe;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_safe);
        new MyNavigationBar.Builder(this)
                .setLeftDefaloutIcon()
                .setTitle("账号与安全")
                .build();
    }

    @Override
    protected void initView() {
        tvSafe = (TextView) viewById(R.id.tv_ac_safe);
    }

    @Override
    protected void initClick() {
        // Bound in initClick, which relies on initView having already found tvSafe.
        tvSafe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActive(UpdatePswActivity.class);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
