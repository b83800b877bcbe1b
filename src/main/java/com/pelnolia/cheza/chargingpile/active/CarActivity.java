/*
 * Fetches the user's car from api/getCar with the stored Bearer token and shows its plate number
 * and model. A progress dialog opens before the request and closes in onAfter, and onFail closes
 * it as well. Without network no request is made. A 401 error resets the stored login to empty
 * values, posts logout events and closes the screen.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.PromptUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.vo.AccountVo;
import com.pelnolia.cheza.chargingpile.vo.CarVo;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.vo.RigestVo;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的车辆
 */
public class CarActivity extends BaseActivity {

    private TextView tvNum;
    private TextView tvType;


    @Override
    protected void setContent() {
        setContentView(R.layout.activity_car);
        new MyNavigationBar.Builder(this).setLeftDefaloutIcon().setTitle("我的车辆").build();
    }

    @Override
    protected void initView() {
        tvNum = (TextView) viewById(R.id.tv_ac_car_num);
        tvType = (TextView) viewById(R.id.tv_ac_car_type);
    }

    @Override
    protected void initData() {
        //获取我的车辆信息
        getCarMsg();
    }

    private void getCarMsg() {
        // Without network the method returns before opening the dialog, so nothing needs closing.
        if (!NetworkUtil.checkNet(mContext)) {
            ToastUtil.showShortToast(mContext, "没网了，请检查网络");
            return;
        }
        PromptUtil.showTransparentProgress(mContext, false);
        // Only the Authorization header goes with the request; no parameters are added.
        OkHttpUtils.post()
                .tag(mContext)
                .url(BaseURL.BASE_URL + "api/getCar")
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CarVo mCarVo = JSON.parseObject(result, CarVo.class);
                        // A null parse result, or a reply without a car, leaves both text fields
                        // as laid out.
                        if (mCarVo != null && mCarVo.getCar() != null) {
                            Log.e(TAG, "onSuccess: "+mCarVo.getCar().getPlateNumber() );
                            tvNum.setText(mCarVo.getCar().getPlateNumber());
                            tvType.setText(mCarVo.getCar().getCarModel());
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // Closes the dialog here as well as in onAfter.
                        PromptUtil.closeTransparentDialog();
                        ToastUtil.showShortToast(mContext, msg);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        if (e.getMessage() != null && e.getMessage().contains(":")) {
                            // Takes the piece between the first and second colon of the message;
                            // for "code : 401" that is " 401", which trim makes "401".
                            String msg = e.getMessage().split(":")[1];
                            Log.e("tag", "onError: " + msg);
                            if (msg.trim().equals("401")) {
                                //401  代表token过期  要重新登陆
                                EventBus.getDefault().post("appOut");
                                // The stored login is replaced by one with empty names, token and
                                // avatar and a 0 balance, so later requests send an empty Bearer
                                // token.
                                Login user = new Login();
                                RigestVo rigestVo = new RigestVo();
                                AccountVo accountVo = new AccountVo();
                                rigestVo.setNickname("");
                                rigestVo.setToken("");
                                rigestVo.setHeadImg("");
                                rigestVo.setUsername("");
                                accountVo.setBalance(0f);
                                user.setAccount(accountVo);
                                user.setUser(rigestVo);
                                SharePreUtil.setUserInfo(mContext, user);
                                // "appOut" is posted before the reset login is saved and "logout"
                                // after it.
                                EventBus.getDefault().post("logout");
                                // Closes this screen after the reset, so it does not stay open
                                // without a login.
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        // Closes the progress dialog once the request finishes, including after a
                        // successful reply.
                        PromptUtil.closeTransparentDialog();
                    }
                });
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }
}
