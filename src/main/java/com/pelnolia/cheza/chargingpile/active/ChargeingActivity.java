package com.pelnolia.cheza.chargingpile.active;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.pelnolia.cheza.chargingpile.ChargingService;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.URL;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.PromptUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.TimeUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.vo.AccountVo;
import com.pelnolia.cheza.chargingpile.vo.ChargeInfo;
import com.pelnolia.cheza.chargingpile.vo.ChargeVo;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.vo.RigestVo;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 充电中
 * Shows the running lease: soc, energy, time and cost. The figures come from one request when the
 * screen opens and then from ChargingService, which posts the lease on EventBus every 10 seconds.
 * Extras: "id" (lease id) and "chargingpileId". When either is missing (an order row gives only
 * the id, the notification gives none), the user's current lease is asked for with ifFinish.
 */
public class ChargeingActivity extends BaseActivity {

    private TextView tvSoc;
    private ProgressBar pbSoc;
    private TextView tvElectric;
    private TextView tvTime;
    private TextView tvMoney;
    private TextView tvStart;
    private TextView tvEnd;

    private String id;
    private String chargingpileId;
    /**
     * Set once the end screen is opened, so a late poll or a second tap opens it only once.
     */
    private boolean ended = false;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_chargeing);
        new MyNavigationBar.Builder(this).setLeftDefaloutIcon().setTitle("正在充电").build();
    }

    @Override
    protected void initView() {
        tvSoc = viewById(R.id.tv_ac_chargeing_soc);
        pbSoc = viewById(R.id.pb_ac_chargeing_soc);
        tvElectric = viewById(R.id.tv_ac_chargeing_electric);
        tvTime = viewById(R.id.tv_ac_chargeing_time);
        tvMoney = viewById(R.id.tv_ac_chargeing_money);
        tvStart = viewById(R.id.tv_ac_chargeing_start);
        tvEnd = viewById(R.id.tv_ac_chargeing_end);
    }

    @Override
    protected void initData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The notification puts a boolean under "id", which reads as null here.
        id = getIntent().getStringExtra("id");
        chargingpileId = getIntent().getStringExtra("chargingpileId");
        if (isEmpty(id) || isEmpty(chargingpileId)) {
            currentLease();
        } else {
            startCharging();
        }
    }

    @Override
    protected void initClick() {
        tvEnd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ac_chargeing_end://结束充电
                endCharge();
                break;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.equals("");
    }

    /**
     * Starts the polling service for this lease and loads the figures once right away, since the
     * service's first poll comes only after 10 seconds.
     */
    private void startCharging() {
        Intent service = new Intent(mContext, ChargingService.class);
        // Each start command adds a poll loop to a running service, so an earlier run (this screen
        // opened again, e.g. from the notification) is stopped first.
        stopService(service);
        service.putExtra("id", id);
        service.putExtra("chargingpileId", chargingpileId);
        startService(service);
        getLease();
    }

    /**
     * Asks for the user's current lease and takes its ids. A running lease (finish 0) is shown
     * here; an ended one goes to the end screen.
     */
    private void currentLease() {
        if (!NetworkUtil.checkNet(mContext)) {
            ToastUtil.showShortToast(mContext, "没有网了，请检查网络");
            return;
        }
        PromptUtil.showTransparentProgress(mContext, false);
        OkHttpUtils.post().tag(this)
                .url(BaseURL.BASE_URL + URL.CHECK_STATUS)
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                ChargeVo charge = JSON.parseObject(result, ChargeVo.class);
                ChargeInfo leaselog = charge == null ? null : charge.getLeaselog();
                if (leaselog == null) {
                    ToastUtil.showShortToast(mContext, "当前没有正在充电的订单");
                    finish();
                    return;
                }
                id = leaselog.getId();
                chargingpileId = leaselog.getChargingpileId();
                if (leaselog.getFinish() == 0) {
                    showLease(leaselog);
                    startCharging();
                } else {
                    openEnd(leaselog.getFinish() + "");
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                PromptUtil.closeTransparentDialog();
                ToastUtil.showShortToast(mContext, message);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                checkLogout(e);
            }

            @Override
            public void onAfter(int id) {
                PromptUtil.closeTransparentDialog();
            }
        });
    }

    /**
     * Loads the lease from selChargingPile with id and chargingpileId, as ChargingService does.
     */
    private void getLease() {
        if (!NetworkUtil.checkNet(mContext)) {
            ToastUtil.showShortToast(mContext, "没有网了，请检查网络");
            return;
        }
        OkHttpUtils.get().tag(this)
                .url(BaseURL.BASE_URL + URL.CHARGE_LOG)
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .addParams("id", id)
                .addParams("chargingpileId", chargingpileId)
                .build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                ChargeVo charge = JSON.parseObject(result, ChargeVo.class);
                if (charge != null && charge.getLeaselog() != null) {
                    onChargeInfo(charge.getLeaselog());
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                ToastUtil.showShortToast(mContext, message);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                checkLogout(e);
            }
        });
    }

    /**
     * 结束充电: ends the lease on the server, stops the polling service and opens the end screen
     * with the final figures.
     */
    private void endCharge() {
        if (ended || isEmpty(id)) return;
        if (!NetworkUtil.checkNet(mContext)) {
            ToastUtil.showShortToast(mContext, "没有网了，请检查网络");
            return;
        }
        PromptUtil.showTransparentProgress(mContext, false);
        OkHttpUtils.post().tag(this)
                .url(BaseURL.BASE_URL + URL.CLODE_CHARGE)
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .addParams("id", id)
                .addParams("chargingpileId", chargingpileId)
                .build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                stopService(new Intent(mContext, ChargingService.class));
                ToastUtil.showShortToast(mContext, "充电已结束");
                openEnd("1");
            }

            @Override
            public void onFail(int errorCode, String message) {
                PromptUtil.closeTransparentDialog();
                ToastUtil.showShortToast(mContext, message);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (!checkLogout(e)) {
                    ToastUtil.showShortToast(mContext, "结束充电失败，请稍后重试");
                }
            }

            @Override
            public void onAfter(int id) {
                PromptUtil.closeTransparentDialog();
            }
        });
    }

    /**
     * The lease ChargingService posts after each poll.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargeInfo(ChargeInfo info) {
        if (info == null || ended) return;
        // A lease of another charge (an older run of the service) is not shown here.
        if (!isEmpty(id) && !info.getId().equals("") && !info.getId().equals(id)) return;
        showLease(info);
        // The charge ended without the button (the pile stopped it): go to the end screen.
        if (info.getFinish() != 0) {
            stopService(new Intent(mContext, ChargingService.class));
            openEnd(info.getFinish() + "");
        }
    }

    private void showLease(ChargeInfo info) {
        tvSoc.setText(info.getSoc() + "%");
        pbSoc.setProgress(info.getSoc());
        tvElectric.setText(info.getElectric().equals("") ? "0" : info.getElectric());
        tvTime.setText(info.getDuration());
        tvMoney.setText(info.getProfit().equals("") ? "0" : info.getProfit());
        if (info.getStartTime() > 0) {
            tvStart.setText("开始时间：" + TimeUtil.formatTimeInMillis(info.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * Opens ChargeEndActivity, which loads the final lease, with the ids and the status, then
     * closes this screen.
     */
    private void openEnd(String status) {
        if (ended) return;
        ended = true;
        Intent i = new Intent(mContext, ChargeEndActivity.class);
        i.putExtra("id", id);
        i.putExtra("chargingpileId", chargingpileId);
        i.putExtra("status", status);
        startActivity(i);
        finish();
    }

    /**
     * 401 from any request: the user is logged out (logoutOn401) and polling stops. Returns true
     * when it was a 401.
     */
    private boolean checkLogout(Exception e) {
        if (!logoutOn401(this, e)) return false;
        stopService(new Intent(mContext, ChargingService.class));
        return true;
    }

    /**
     * The charging screens' 401 handling, as the other screens do it: "appOut", the stored user
     * blanked, "logout", and the screen closes. Returns true when the error was a 401.
     */
    static boolean logoutOn401(Activity activity, Exception e) {
        String message = e.getMessage();
        if (message == null || !message.contains(":")) return false;
        String status = message.split(":")[1];
        Log.e(activity.getClass().getSimpleName(), "onError: " + status);
        if (!status.trim().equals("401")) return false;
        //401  代表token过期  要重新登陆
        EventBus.getDefault().post("appOut");
        Login login = new Login();
        RigestVo rigestVo = new RigestVo();
        AccountVo account = new AccountVo();
        rigestVo.setNickname("");
        rigestVo.setToken("");
        rigestVo.setHeadImg("");
        rigestVo.setUsername("");
        account.setBalance(0);
        login.setAccount(account);
        login.setUser(rigestVo);
        SharePreUtil.setUserInfo(activity, login);
        EventBus.getDefault().post("logout");
        activity.finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
