/*
 * Shows the user's profile screen: login state, nickname, masked phone, avatar, balance and
 * verification status, all read from the Login object kept by SharePreUtil. onResume repaints from
 * storage when a token is stored, then calls refresh. refresh posts to the account page endpoint
 * with a Bearer token, writes the new balance back into storage and broadcasts it over EventBus.
 * The activity registers on EventBus in initData and unregisters in onDestroy. Between those
 * calls, setBalance takes Float events and setLoadStatus takes "login"/"logout" strings. Each menu
 * entry except close and the login link opens its screen only when the stored token is non-empty.
 * A 401 seen in refresh replaces the stored user with blank values.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.requestutils.RequestParams;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.utils.ToolUtil;
import com.pelnolia.cheza.chargingpile.vo.AccountVo;
import com.pelnolia.cheza.chargingpile.vo.AccoutInfo;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.vo.RigestVo;
import com.pelnolia.cheza.chargingpile.vo.WalletVo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineActivity extends BaseActivity {

    private ImageView ivCancle;
    private TextView tvLogin;
    private RoundedImageView rivIcon;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvYue;
    private TextView tvCollect;
    private TextView tvOrder;
    private TextView tvSafe;
    private TextView tvCar;
    private TextView tvRenzheng;
    private LinearLayout llRenzheng;
    private RelativeLayout rlLogin;
    private ImageView ivRenzheng;
    private TextView tvBalance;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_mine);
        // The settings icon is set as the right icon, but the click is bound through
        // R.id.right_text.
        new MyNavigationBar.Builder(this).setTitle("我的").setRightIcon(R.mipmap.icon_setting_mine).build().setOnClickListener(R.id.right_text, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActive(SettingActivity.class);
            }
        });
    }

    @Override
    protected void initView() {
        ivRenzheng = (ImageView) viewById(R.id.iv_ac_mine_renzheng);
        ivCancle = (ImageView) viewById(R.id.iv_ac_mine_cancle);
        tvLogin = (TextView) viewById(R.id.tv_ac_mine_login);
        rlLogin = (RelativeLayout) viewById(R.id.rl_ac_mine_login);
        rivIcon = (RoundedImageView) viewById(R.id.ac_mine_header);
        tvName = (TextView) viewById(R.id.tv_ac_mine_name);
        tvPhone = (TextView) viewById(R.id.tv_ac_mine_phone);
        // tvYue and tvBalance (below) are looked up with the same id, so both refer to one view.
        // refresh writes "¥"+balance through tvYue, while other paths write the formatted string
        // through tvBalance.
        tvYue = (TextView) viewById(R.id.tv_ac_mine_yue);
        tvCollect = (TextView) viewById(R.id.tv_ac_mine_collect);
        tvOrder = (TextView) viewById(R.id.tv_ac_mine_order);
        tvSafe = (TextView) viewById(R.id.tv_ac_mine_safe);
        tvCar = (TextView) viewById(R.id.tv_ac_mine_car);
        tvRenzheng = (TextView) viewById(R.id.tv_ac_mine_renzheng);
        tvBalance = (TextView) viewById(R.id.tv_ac_mine_yue);
        llRenzheng = (LinearLayout) viewById(R.id.ll_ac_mine_renzheng);
    }

    @Override
    protected void initData() {
        // Registering here is paired with the unregister in onDestroy; setBalance and
        // setLoadStatus only get events while registered.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void initClick() {
        ivCancle.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        rivIcon.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        tvSafe.setOnClickListener(this);
        tvCar.setOnClickListener(this);
        tvBalance.setOnClickListener(this);
        llRenzheng.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Login userInfo = SharePreUtil.getUserInfo(this);
        // An empty token means logged out, which matches the blank user that refresh writes on a
        // 401. When the token is empty this block leaves the views as they are.
        if (!userInfo.getUser().getToken().equals("")) {
            tvLogin.setVisibility(View.INVISIBLE);
            tvLogin.setEnabled(false);
            tvLogin.setClickable(false);
            rlLogin.setVisibility(View.VISIBLE);
            String phone = userInfo.getUser().getPhone();
            String nickname = userInfo.getUser().getNickname();
            String headImg = userInfo.getUser().getHeadImg();
            tvName.setText(nickname);
            tvPhone.setText(ToolUtil.getMosaicPhone(phone));
            // With an empty URL the avatar keeps whatever it already shows. setLoadStatus loads a
            // default image in that case instead.
            if (!headImg.equals("")) {
                Glide.with(this).load(headImg).into(rivIcon);
            }
            // The balance is turned into a string and placed into the string_mine_yue format.
            tvBalance.setText(String.format(getResources().getString(R.string.string_mine_yue), "" + userInfo.getAccount().getBalance()));
            // Authentication "1" counts as verified. The row is then disabled so the verification
            // screen cannot be reopened from it.
            if (userInfo.getUser().getAuthentication().equals("1")) {
                ivRenzheng.setVisibility(View.GONE);
                llRenzheng.setEnabled(false);
                llRenzheng.setClickable(false);
                tvRenzheng.setText("已认证");
            } else {
                ivRenzheng.setVisibility(View.VISIBLE);
                llRenzheng.setEnabled(true);
                llRenzheng.setClickable(true);
                tvRenzheng.setText("实名认证");
            }

        }

        // Runs on every resume, including when no token is stored, so the balance is fetched again
        // each time the screen comes back.
        refresh();
    }

    @Override
    public void onClick(View v) {
        // Each guarded case reads the stored user again at tap time, so a logout during the
        // screen's life is honoured.
        if (v!=null) {
            switch (v.getId()) {
                case R.id.tv_ac_mine_login:
                    startActive(LoginActivity.class);
                    break;
                case R.id.ac_mine_header:
                    if (!SharePreUtil.getUserInfo(this).getUser().getToken().equals("")) {
                        startActive(PersionActivity.class);
                    } else {
                        ToastUtil.showShortToast(this, "您还没有登录");
                    }
                    break;
                case R.id.iv_ac_mine_cancle:
                    finish();
                    break;
                case R.id.tv_ac_mine_collect:
                    if (!SharePreUtil.getUserInfo(this).getUser().getToken().equals("")) {
                        startActive(CollectActivity.class);
                    } else {
                        ToastUtil.showShortToast(this, "您还没有登录");
                    }
                    break;
                case R.id.tv_ac_mine_order:
                    if (!SharePreUtil.getUserInfo(this).getUser().getToken().equals("")) {
                        startActive(OrderActivity.class);
                    } else {
                        ToastUtil.showShortToast(this, "您还没有登录");
                    }
                    break;
                case R.id.tv_ac_mine_safe:
                    if (!SharePreUtil.getUserInfo(this).getUser().getToken().equals("")) {
                        startActive(SafeActivity.class);
                    } else {
                        ToastUtil.showShortToast(this, "您还没有登录");
                    }
                    break;
                case R.id.tv_ac_mine_car:
                    if (!SharePreUtil.getUserInfo(this).getUser().getToken().equals("")) {
                        startActive(CarActivity.class);
                    } else {
                        ToastUtil.showShortToast(this, "您还没有登录");
                    }
                    break;
                case R.id.ll_ac_mine_renzheng:
                    if (!SharePreUtil.getUserInfo(this).getUser().getToken().equals("")) {
                        // Request code 1 is the code onActivityResult checks to mark the user as
                        // verified.
                        startActiveForResult(RenzhengActivity.class,1);
                    } else {
                        ToastUtil.showShortToast(this, "您还没有登录");
                    }
                    break;
                case R.id.tv_ac_mine_yue:
                    if (!SharePreUtil.getUserInfo(this).getUser().getToken().equals("")) {
                        startActive(BalanceActivity.class);
                    } else {
                        ToastUtil.showShortToast(this, "您还没有登录");
                    }
                    break;


            }
        }
    }


    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the view can be changed here. It
     * receives any Float posted on the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setBalance(Float f) {
        tvBalance.setText(String.format(getResources().getString(R.string.string_mine_yue), f+""));
    }

    /**
     * Receives every String event on the bus. Strings other than "login" and "logout", such as
     * "appOut", change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setLoadStatus(String status) {
        if (status.equals("login")) {
            tvLogin.setVisibility(View.INVISIBLE);
            tvLogin.setEnabled(false);
            tvLogin.setClickable(false);
            rlLogin.setVisibility(View.VISIBLE);

            // Reads storage instead of the event, so it depends on the sender having saved the
            // Login before posting.
            Login userInfo = SharePreUtil.getUserInfo(this);
            String phone = userInfo.getUser().getPhone();
            String nickname = userInfo.getUser().getNickname();
            String headImg = userInfo.getUser().getHeadImg();
            tvName.setText(nickname);
            tvPhone.setText(ToolUtil.getMosaicPhone(phone));
            if (!headImg.equals("")) {
                Glide.with(this).load(headImg).into(rivIcon);
            } else {
                Glide.with(this).load(R.mipmap.icon_header_login).into(rivIcon);
            }
            tvBalance.setText(String.format(getResources().getString(R.string.string_mine_yue), "" + userInfo.getAccount().getBalance()));
        } else if (status.equals("logout")) {
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setEnabled(false);
            tvLogin.setClickable(false);
            rlLogin.setVisibility(View.GONE);
            tvLogin.setText("登录/注册");
            Glide.with(this).load(R.mipmap.pic_hp_default).into(rivIcon);
            tvBalance.setText("余额");
            tvLogin.setEnabled(true);
            tvLogin.setClickable(true);
        }
    }

    /**
     * Only the views change here; the stored authentication value is not updated, so onResume
     * shows whatever storage holds.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode ==1 && resultCode == Activity.RESULT_OK) {
            ivRenzheng.setVisibility(View.GONE);
            llRenzheng.setEnabled(false);
            llRenzheng.setClickable(false);
            tvRenzheng.setText("已认证");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Asks for page 1 with page size 2 and operateTypes "1,2". Only the account part of the reply
     * is used.
     */
    private void refresh() {
        if (!NetworkUtil.checkNet(this)){
            ToastUtil.showShortToast(this,"没网啦，请检查网络");
            return;
        }
        RequestParams params = new RequestParams(this);
        params.add("pageNo",1);
        params.add("pageSize",2);
        params.add("operateTypes","1,2");
        // The token is read from storage when the request is built; with no token the header is
        // just "Bearer ".
        PostFormBuilder builder = OkHttpUtils.post().tag(this).url(BaseURL.BASE_URL+"api/account/queryByPage")
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken());
        builder.params(params.getMap());
        builder.build().execute(new ResultCallBack() {

            @Override
            public void onSuccess(String response) {
                WalletVo walletVo = JSON.parseObject(response, WalletVo.class);
                if (walletVo!=null) {
                     walletVo.getAccountLogPage();
                    AccoutInfo account = walletVo.getAccount();

                    tvYue.setText("¥"+account.getBalance());

                    // Loads, changes and saves the whole stored Login, so only the balance changes
                    // and the user fields stay. The post comes after the save, so subscribers that
                    // read storage see the new value.
                    Login userInfo = SharePreUtil.getUserInfo(mContext);
                    AccountVo storedAccount = userInfo.getAccount();
                    storedAccount.setBalance(account.getBalance());
                    userInfo.setAccount(storedAccount);
                    SharePreUtil.setUserInfo(mContext,userInfo);
                    EventBus.getDefault().post(account.getBalance());

                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtil.showShortToast(mContext,message);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // The HTTP status is taken from the text after the first colon of the exception
                // message. For example, "code : 401" splits into "code " and " 401", which trims
                // to "401". Messages without a colon are ignored.
                if (e.getMessage() != null && e.getMessage().contains(":")) {
                    String responCode = e.getMessage().split(":")[1];
                    Log.e("tag", "onError: "+responCode);
                    if (responCode.trim().equals("401")) {
                        EventBus.getDefault().post("appOut");
                        // Builds a blank Login whose empty token makes every token check in this
                        // screen treat the user as logged out; the balance becomes 0.
                        Login login = new Login();
                        RigestVo user = new RigestVo();
                        AccountVo account = new AccountVo();

                        user.setNickname("");
                        user.setToken("");
                        user.setHeadImg("");
                        user.setUsername("");

                        account.setBalance(0);

                        login.setAccount(account);
                        login.setUser(user);

                        SharePreUtil.setUserInfo(mContext,login);

                        // Posted after the blank user is saved, so later reads of storage match
                        // the logged-out views that setLoadStatus shows.
                        EventBus.getDefault().post("logout");
                    }
                }
            }

            @Override
            public void onAfter(int id) {

            }
        });

    }

}
