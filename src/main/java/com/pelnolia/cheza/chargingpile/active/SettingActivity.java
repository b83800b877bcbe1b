/*
 * Settings screen: About Us opens WebActivity with a page URL extra, while feedback and logout
 * first require a non-empty stored token. Logout posts an "appOut" event, replaces the stored user
 * info with blank values and a zero balance, posts "logout", and closes the screen.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.vo.AccountVo;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.vo.RigestVo;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {
    private TextView tvOpinion,tvOut;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_setting);
        new MyNavigationBar.Builder(this)
                .setLeftDefaloutIcon()
                .setTitle("设置")
                .build();
    }

    @Override
    protected void initView() {
        tvOpinion=viewById(R.id.tv_ac_opinion);
        tvOut=viewById(R.id.tv_ac_logout);
        TextView tvAbout=viewById(R.id.tv_ac_aboutus);
        // The About Us listener is set here directly, so that view is not handled in onClick
        // below.
        tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,WebActivity.class);
                intent.putExtra("url", "https://charging.example/static/termsOfService/AboutUs.html");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initClick() {
        tvOpinion.setOnClickListener(this);
        tvOut.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        if (view!=null){
            switch (view.getId()){
                case R.id.tv_ac_opinion://意见反馈
                    // An empty token means no one is logged in; appOut stores exactly that empty
                    // token, so after logout these checks block both actions.
                    if (SharePreUtil.getUserInfo(mContext).getUser().getToken().equals("")){
                        ToastUtil.showShortToast(mContext,"您还没有登录，不能提交哦");
                        return;
                    }
                    startActive(OpinionActivity.class);
                    break;
                case R.id.tv_ac_logout://退出登录
                    if (SharePreUtil.getUserInfo(mContext).getUser().getToken().equals("")){
                        ToastUtil.showShortToast(mContext,"您还没有登录，不能提交哦");
                        return;
                    }

                    // "appOut" is posted before the stored info is blanked and "logout" after it,
                    // so the two events bracket the reset.
                    EventBus.getDefault().post("appOut");
                    appOut();
                    break;
            }
        }
    }

    /**
     * app下线
     */
    private void appOut(){
        // The user record is overwritten with a filled-in object holding empty strings rather than
        // removed, so later reads such as getUser().getToken() find "" for the checks in onClick.
        Login user=new Login();
        RigestVo rigestVo=new RigestVo();
        AccountVo account=new AccountVo();
        rigestVo.setNickname("");
        rigestVo.setToken("");
        rigestVo.setHeadImg("");
        rigestVo.setUsername("");
        account.setBalance(0.00f);
        user.setAccount(account);
        user.setUser(rigestVo);
        SharePreUtil.setUserInfo(SettingActivity.this,user);

        //app下线
        EventBus.getDefault().post("logout");
        finish();
    }

}
