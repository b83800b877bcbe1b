/*
 * Final screen of a charge. initData reads the lease ids and the status from the intent and sets
 * the status line. getLease then sends one request, and showLease fills the soc, energy, duration,
 * cost and start fields from its answer. The only action is the finish button, which closes the
 * screen; a 401 from the request logs the user out and closes it too.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.framelibrary.navigationbar.MyNavigationBar;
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
import com.pelnolia.cheza.chargingpile.vo.ChargeInfo;
import com.pelnolia.cheza.chargingpile.vo.ChargeVo;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

/**
 * 充电结束
 * Extras: "id" (lease id), "chargingpileId", "status" ("2" when the map found the lease stopped by
 * the pile). The final figures are loaded from selChargingPile with id and chargingpileId; a lease
 * stopped by the pile is closed with offChargingPile instead, which answers them too.
 */
public class ChargeEndActivity extends BaseActivity {

    private TextView tvStatus;
    private TextView tvSoc;
    private TextView tvElectric;
    private TextView tvTime;
    private TextView tvMoney;
    private TextView tvStart;
    private TextView tvOk;

    private String id;
    private String chargingpileId;
    private String status;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_charge_end);
        // Built after setContentView because, with no parent given, the bar goes into the content
        // view's first child; its back icon finishes this screen.
        new MyNavigationBar.Builder(this).setLeftDefaloutIcon().setTitle("充电结束").build();
    }

    @Override
    protected void initView() {
        tvStatus = viewById(R.id.tv_ac_charge_end_status);
        tvSoc = viewById(R.id.tv_ac_charge_end_soc);
        tvElectric = viewById(R.id.tv_ac_charge_end_electric);
        tvTime = viewById(R.id.tv_ac_charge_end_time);
        tvMoney = viewById(R.id.tv_ac_charge_end_money);
        tvStart = viewById(R.id.tv_ac_charge_end_start);
        tvOk = viewById(R.id.tv_ac_charge_end_ok);
    }

    @Override
    protected void initData() {
        // The extras are read before getLease runs, since it sends id and chargingpileId and picks
        // its endpoint from status.
        id = getIntent().getStringExtra("id");
        chargingpileId = getIntent().getStringExtra("chargingpileId");
        status = getIntent().getStringExtra("status");
        // Any status other than "2", including a missing one, shows the completed text.
        tvStatus.setText("2".equals(status) ? "充电桩已停止充电" : "本次充电已完成");
        getLease();
    }

    @Override
    protected void initClick() {
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.tv_ac_charge_end_ok://完成
                finish();
                break;
        }
    }

    private void showLease(ChargeInfo info) {
        // Example: soc 80, electric "" and profit "12.5" show as 80%, 0度 and 12.5元.
        tvSoc.setText(info.getSoc() + "%");
        tvElectric.setText((info.getElectric().equals("") ? "0" : info.getElectric()) + "度");
        tvTime.setText(info.getDuration());
        tvMoney.setText((info.getProfit().equals("") ? "0" : info.getProfit()) + "元");
        // A start time of 0 or less leaves this field with its layout text.
        if (info.getStartTime() > 0) {
            tvStart.setText(TimeUtil.formatTimeInMillis(info.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * Loads the final lease the caller named by id and chargingpileId, closing it first when the
     * pile stopped it.
     */
    private void getLease() {
        // Without a network no request is sent, so every figure keeps its layout text.
        if (!NetworkUtil.checkNet(mContext)) {
            ToastUtil.showShortToast(mContext, "没有网了，请检查网络");
            return;
        }
        // The progress dialog opened here is closed in onAfter, and onFail closes it as well.
        PromptUtil.showTransparentProgress(mContext, false);
        // The stored user's token goes into the Authorization header as a Bearer token.
        OkHttpUtils.post().tag(this)
                .url(BaseURL.BASE_URL + ("2".equals(status) ? URL.CLODE_CHARGE : URL.CHARGE_LOG))
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .addParams("id", id)
                .addParams("chargingpileId", chargingpileId)
                .build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                // A null answer, or one without a leaselog, leaves the fields as they are.
                ChargeVo charge = JSON.parseObject(result, ChargeVo.class);
                if (charge != null && charge.getLeaselog() != null) {
                    showLease(charge.getLeaselog());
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
                // On a 401 this logs the user out and closes this screen; other errors are left to
                // the base callback.
                ChargeingActivity.logoutOn401(ChargeEndActivity.this, e);
            }

            @Override
            public void onAfter(int id) {
                PromptUtil.closeTransparentDialog();
            }
        });
    }
}
