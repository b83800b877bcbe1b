/*
 * Receives WeChat SDK callbacks and reports the result of a WeChat payment. initData creates the
 * IWXAPI and hands it the launching intent, onNewIntent does the same for later intents, and the
 * SDK then calls onResp. For pay responses, onResp shows the error code and an outcome toast, and
 * the static RechargeActivity.isRecharge flag decides whether the recharge screen is closed or the
 * flag is reset.
 */
package com.pelnolia.cheza.chargingpile.wxapi;

import android.content.Intent;
import android.view.View;

import com.pelnolia.cheza.chargingpile.active.RechargeActivity;
import com.pelnolia.cheza.chargingpile.application.MyApplication;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler  {

	private static final String TAG = "WXPayEntryActivity";

	private IWXAPI iwxapi;

	private String wx_appid;

	@Override
	protected void initData() {
		wx_appid="YOUR_WX_APP_ID";
		iwxapi = WXAPIFactory.createWXAPI(this, wx_appid);
		// handleIntent passes the SDK request or response carried by the intent to onReq or onResp
		// on this handler.
		iwxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void initClick() {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setContent() {

	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() returning the newest intent; iwxapi must already have been created by
		// initData.
		setIntent(intent);
		iwxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Shows the raw numeric error code before the outcome message.
			ToastUtil.showShortToast(this, resp.errCode);
			// Only failure and cancel clear isRecharge.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				ToastUtil.showCenterShortToast(this, "支付成功");
				if(RechargeActivity.isRecharge){
					// Closes the recharge screen by name through the application object;
					// isRecharge stays set.
					MyApplication.getApp().finishActivity("RechargeActivity");
				}
			}else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
				ToastUtil.showCenterShortToast(this, "支付失败");
				if(RechargeActivity.isRecharge){
					RechargeActivity.isRecharge = false;
				}
			}else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				ToastUtil.showCenterShortToast(this, "支付已取消");
				if(RechargeActivity.isRecharge){
					RechargeActivity.isRecharge = false;
				}
			}
		}
		// Runs for every response, including other types and error codes besides success, failure
		// and cancel, so this activity closes after any callback.
		finish();
	}

	@Override
	public void onClick(View view) {

	}
}
