/*
 * Recharges the account balance through WeChat Pay or Alipay. The user picks an amount from six
 * preset buttons (10 to 300) or types one, chooses a channel, which is stored in payStatus, and
 * taps recharge. Each channel posts the amount with the stored bearer token to its own recharge
 * endpoint. The Alipay reply carries a signed string that PayTask runs on a worker thread; the
 * result comes back through mHandler on the UI thread, which finishes the screen on success. The
 * WeChat reply is parsed into a WechatPayVO and sent as a PayReq through the IWXAPI registered in
 * initData, and isRecharge is set. A 401 error on either path clears the stored user info and
 * posts "appOut" and "logout" on EventBus.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.aliapi.AlibabaPayResult;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.PromptUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.vo.AccountVo;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.vo.RigestVo;
import com.pelnolia.cheza.chargingpile.vo.WechatPayVO;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */

public class RechargeActivity extends BaseActivity {

    private TextView tvWx;
    private TextView tvAli;
    private EditText editText;
    private TextView tvRecharge;
    private TextView tv10;
    private TextView tv30;
    private TextView tv50;
    private TextView tv100;
    private TextView tv200;
    private TextView tv300;
    /**
     * Created and registered in initData; wechatPay and sendWxPay depend on it.
     */
    private IWXAPI msgApi;
    /**
     * Chosen channel: -1 while nothing is chosen, 0 for WeChat, 1 for Alipay; the recharge button
     * branches on it.
     */
    private int payStatus=-1;
    /**
     * Preset buttons in the order added in initData, so index 0..5 matches the id that
     * setBgAndColor receives.
     */
    private List<TextView> viewList=new ArrayList<>();
    /**
     * Public and static, set true once a WeChat pay request has been sent; nothing in this class
     * resets it.
     */
    public static boolean isRecharge=false;
    /**
     * Message code that tags the Alipay result sent from the pay thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Signed order string kept for the pay thread to read.
     */
    private String orderInfo;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_recharge);
        new MyNavigationBar.Builder(RechargeActivity.this).setLeftDefaloutIcon().setTitle("充值").build();
    }

    @Override
    protected void initView() {
        tvWx=(TextView) viewById(R.id.tv_ac_recharge_wx);
        tvAli=(TextView) viewById(R.id.tv_ac_recharge_ali);
        tvRecharge=(TextView)viewById(R.id.tv_ac_recharge);
        editText=(EditText) viewById(R.id.et_ac_recharge);
        tv10=(TextView)viewById(R.id.tv_ac_recharge10);
        tv30=(TextView)viewById(R.id.tv_ac_recharge30);
        tv50=(TextView)viewById(R.id.tv_ac_recharge50);
        tv100=(TextView)viewById(R.id.tv_ac_recharge100);
        tv200=(TextView)viewById(R.id.tv_ac_recharge200);
        tv300=(TextView)viewById(R.id.tv_ac_recharge300);
    }

    @Override
    protected void initData() {
        msgApi= WXAPIFactory.createWXAPI(this,null);
        // Registers the app id with the WeChat client before any PayReq is sent from this screen.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        String content=editText.getText().toString().trim();
        // Places the cursor after any text already in the amount box.
        editText.setSelection(content.length());
        // The add order fixes the index mapping: tv10 is 0, tv30 is 1, and so on up to tv300 at 5.
        viewList.add(tv10);
        viewList.add(tv30);
        viewList.add(tv50);
        viewList.add(tv100);
        viewList.add(tv200);
        viewList.add(tv300);
    }

    @Override
    protected void initClick() {
        tv10.setOnClickListener(this);
        tv30.setOnClickListener(this);
        tv50.setOnClickListener(this);
        tv100.setOnClickListener(this);
        tv200.setOnClickListener(this);
        tv300.setOnClickListener(this);

        tvAli.setOnClickListener(this);
        tvWx.setOnClickListener(this);
        tvRecharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Guards against a null view before reading its id.
        if(null==v)return;
        switch(v.getId()){
            case R.id.tv_ac_recharge_ali:
                // Each channel option updates both the check icons and payStatus.
                setPayStatus(1);
                payStatus=1;
                break;
            case R.id.tv_ac_recharge_wx:
                payStatus=0;
                setPayStatus(0);
                break;
            // Each preset passes its position in viewList, which setBgAndColor turns into the
            // amount text.
            case R.id.tv_ac_recharge10:
                setBgAndColor(0);

                break;
            case R.id.tv_ac_recharge30:
                setBgAndColor(1);
                break;
            case R.id.tv_ac_recharge50:
                setBgAndColor(2);
                break;
            case R.id.tv_ac_recharge100:
                setBgAndColor(3);
                break;
            case R.id.tv_ac_recharge200:
                setBgAndColor(4);
                break;
            case R.id.tv_ac_recharge300:
                setBgAndColor(5);
                break;
            case R.id.tv_ac_recharge:
                // With payStatus still -1, a toast asks the user to choose a channel and no
                // request is made.
                if(payStatus==0){
                    wechatPay();

                }else if(payStatus==1){
                    aliPay();

                }else{
                    ToastUtil.showShortToast(mContext,"请选择充值方式");
                }
                break;
        }
    }

    /**
     * 支付宝 充值
     */
    private void aliPay(){
        // Only an empty amount is rejected here; otherwise the trimmed text is sent as typed in
        // the amount parameter.
        String payCount=editText.getText().toString().trim();
        if(payCount.equals("")){
            ToastUtil.showShortToast(mContext,"请选择或输入充值金额");
            return;
        }
        if(!NetworkUtil.checkNet(mContext)){
            ToastUtil.showShortToast(mContext,"没网了，请检查网络");
            return;
        }
        // Posts the amount to the Alipay recharge endpoint with the stored token as a bearer
        // header.
        OkHttpUtils
                .post()
                .tag(this)
                .url(BaseURL.BASE_URL+"api/alipay/recharge")
                .addHeader("Authorization","Bearer "+SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .addParams("amount",payCount)
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object=new JSONObject(response);
                            // The key is read with the spelling the server uses. A missing key
                            // throws and is only logged, while an empty value shows a toast and
                            // starts no payment.
                            String singnedPayStr=object.getString("singnedPayStr");
                            if(singnedPayStr.equals("")){
                                ToastUtil.showShortToast(mContext,"无法支付");
                            }else{
                                realAliPay(singnedPayStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.showShortToast(mContext,msg);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        String errorMessage=  e.getMessage();
                        // The HTTP status is taken as the text after the first colon. For a
                        // message "failed:401", split gives "failed" and "401", and the trimmed
                        // second part matches "401". Messages without a colon are ignored.
                        if(errorMessage != null && errorMessage.contains(":")){
                            String status=e.getMessage().split(":")[1];
                            Log.e("tag", "onError: "+status );
                            if(status.trim().equals("401")){
                                // Signs the user out: the stored info is replaced by a user with
                                // empty nickname, token, avatar and username and a zero balance.
                                // Empty-token checks elsewhere, such as the avatar row on the
                                // profile screen, then treat the user as logged out.
                                EventBus.getDefault().post("appOut");
                                Login info=new Login();
                                RigestVo user=new RigestVo();
                                AccountVo account=new AccountVo();
                                user.setNickname("");
                                user.setToken("");
                                user.setHeadImg("");
                                user.setUsername("");
                                account.setBalance(0f);
                                info.setAccount(account);
                                info.setUser(user);
                                SharePreUtil.setUserInfo(mContext,info);
                                EventBus.getDefault().post("logout");
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        // Closes the progress dialog whether the request succeeded, failed or
                        // errored.
                        PromptUtil.closeTransparentDialog();
                    }
                });

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case SDK_PAY_FLAG: {
                                        // Parses the raw string returned by PayTask; only status
                                        // "9000" is taken as success, which finishes the screen
                                        // before showing the toast.
                                        AlibabaPayResult payResult = new AlibabaPayResult((String) msg.obj);
                                        payResult.getResult();
                                        String resultStatus = payResult.getResultStatus();
                                        // 判断resultStatus 为9000则代表支付成功
                                        if (TextUtils.equals(resultStatus, "9000")) {
                                            finish();
                                            ToastUtil.showCenterShortToast(mContext, "支付成功");
                                        } else {
                                            ToastUtil.showCenterShortToast(mContext, "支付失败");
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
        }
    };

    private void realAliPay(String singnedPayStr){
        orderInfo = singnedPayStr;

        // PayTask.pay blocks until the payment flow ends, so it runs on a new thread and hands its
        // result string back in a SDK_PAY_FLAG message.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                String result = alipay.pay(orderInfo, true);
                Log.i("msp", result);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信充值
     */
    private void wechatPay(){
        String payCount=editText.getText().toString().trim();
        if(payCount.equals("")){
            ToastUtil.showShortToast(mContext,"请选择或输入充值金额");
            return;
        }
        if(!NetworkUtil.checkNet(mContext)){
            ToastUtil.showShortToast(mContext,"没网了，请检查网络");
            return;
        }
        OkHttpUtils
                .post()
                .tag(this)
                .url(BaseURL.BASE_URL+"api/wxpay/recharge")
                .addHeader("Authorization","Bearer "+SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .addParams("amount",payCount)
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        // Parses the server reply with fastjson into the fields PayReq needs; an
                        // empty sign means the order cannot be paid.
                        WechatPayVO payObj=JSON.parseObject(response,WechatPayVO.class);
                        if(payObj.getSign().equals("")){
                            Toast.makeText(RechargeActivity.this,"无法支付",Toast.LENGTH_SHORT).show();
                        }else {
                            // 微信客户端需支持支付接口
                            if(msgApi.getWXAppSupportAPI()>= Build.PAY_SUPPORTED_SDK_INT){
                                sendWxPay(payObj);
                                // Set only after sendReq is called; the payment outcome is not
                                // received in this class.
                                isRecharge=true;
                            }else {
                                ToastUtil.showShortToast(mContext,"当前微信版本不支持支付");

                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.showShortToast(mContext,msg);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Same 401 handling as the Alipay request: clear the stored user and post
                        // the two sign-out events.
                        super.onError(call, e, id);
                        String errorMessage=  e.getMessage();
                        if(errorMessage != null && errorMessage.contains(":")){
                            String status=e.getMessage().split(":")[1];
                            Log.e("tag", "onError: "+status );
                            if(status.trim().equals("401")){
                                EventBus.getDefault().post("appOut");
                                Login info=new Login();
                                RigestVo user=new RigestVo();
                                AccountVo account=new AccountVo();
                                user.setNickname("");
                                user.setToken("");
                                user.setHeadImg("");
                                user.setUsername("");
                                account.setBalance(0f);
                                info.setAccount(account);
                                info.setUser(user);
                                SharePreUtil.setUserInfo(mContext,info);
                                EventBus.getDefault().post("logout");
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        PromptUtil.closeTransparentDialog();
                    }
                });
    }

    private void sendWxPay(WechatPayVO payObj){
        // Copies the seven signed order fields from the server reply into the request unchanged;
        // sendReq hands it to the WeChat client.
        PayReq request=new PayReq();
        request.appId=payObj.getAppid();
        request.partnerId= payObj.getPartnerid();
        request.prepayId= payObj.getPrepayid();
        request.packageValue=payObj.getPackageValue();
        request.nonceStr=payObj.getNoncestr();
        request.timeStamp=payObj.getTimestamp();
        request.sign=payObj.getSign();
        msgApi.sendReq(request);
    }


    /**
     * Status 0 shows the selected icon on WeChat and the default icon on Alipay, and 1 does the
     * reverse; any other value leaves both icons as they are.
     */
    private void setPayStatus(int status){
        if(status==0){
            tvWx.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_wepay,0,R.mipmap.icon_selected,0);
            tvAli.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_alipay,0,R.mipmap.icon_default,0);
        }else if(status==1){
            tvWx.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_wepay,0,R.mipmap.icon_default,0);
            tvAli.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_alipay,0,R.mipmap.icon_selected,0);
        }
    }

    /**
     * Maps a preset index to its amount text, moves the cursor to the end, and highlights only the
     * matching button. For example, id 3 writes "100" and highlights viewList.get(3), which is
     * tv100, while the other five get the default colour and background. Typing in the box does
     * not pass through here, so the last highlight stays.
     */
    private void setBgAndColor(int id){
        switch (id){
            case 0:
                editText.setText("10");
                break;
            case 1:
                editText.setText("30");
                break;
            case 2:
                editText.setText("50");
                break;
            case 3:
                editText.setText("100");
                break;
            case 4:
                editText.setText("200");
                break;
            case 5:
                editText.setText("300");
                break;
        }
        editText.setSelection(editText.getText().toString().trim().length());
        // Resets every other button each time, so at most one preset appears selected.
        for(int i=0;i<viewList.size();i++){
            if(id==i){
                TextView view=viewList.get(i);
                view.setTextColor(getResources().getColor(R.color.zhu_color));
                view.setBackgroundResource(R.drawable.bg_recharge_selecte);
            }else {
                TextView view=viewList.get(i);
                view.setTextColor(getResources().getColor(R.color.import_color));
                view.setBackgroundResource(R.drawable.bg_recharge_defout);
            }
        }
    }

}
