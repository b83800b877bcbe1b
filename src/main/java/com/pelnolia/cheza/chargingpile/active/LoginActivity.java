/*
 * Signs a user in either with phone and password or with phone and SMS code, and one status flag
 * picks which of two input panels is active. Clicks go through onClick: the code button asks the
 * server to send an SMS code, and the login button checks the active panel's fields and calls
 * login with the matching type. login builds an Authorization header and posts it to the token
 * endpoint. On success the returned Login is parsed, saved through SharePreUtil and announced as
 * an EventBus "login" string, then the screen closes. Registration and password reset are opened
 * for a result, and a successful registration fills the phone field of the active panel.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.srdlibrary.status.StatusBarUtils;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.PromptUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.TimeUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.utils.ToolUtil;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {
    /**
     * Request codes passed to startActiveForResult; onActivityResult reacts only to RIGEST_CODE
     * with RESULT_OK.
     */
    public static final int RIGEST_CODE = 1;
    public static final int FORGET_CODE = 2;
    private TextView tvCode;
    private TextView tvLogin;
    private TextView tvAnother;
    private TextView tvForget;
    private TextView tvRigest;
    private EditText etPhone;
    private EditText etCode;

    private EditText etPhone2;
    private EditText etPsw;
    private LinearLayout llCode;
    private LinearLayout llPsw;
    /**
     * Decides which panel's fields the login button checks and which login type it sends. It
     * starts at 0, so the password fields are used until the switch link is tapped.
     */
    private int status =0;//0表示密码登录，1表示验证码登录

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_login);
        // A white status bar needs dark icons (next line) to stay readable.
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#ffffff"));
        StatusBarUtils.setStatusBarFontDark(this, true);
    }

    @Override
    protected void initView() {
        etCode = (EditText) viewById(R.id.et_ac_login_code);
        etPhone = (EditText) viewById(R.id.et_ac_login_phone);
        tvCode = (TextView) viewById(R.id.tv_ac_login_code);
        tvLogin = (TextView) viewById(R.id.tv_ac_login);
        tvAnother = (TextView) viewById(R.id.tv_ac_login_another);
        tvForget = (TextView) viewById(R.id.tv_ac_login_forget);
        tvRigest = (TextView) viewById(R.id.tv_ac_login_rigest);
        etPhone2 = (EditText) viewById(R.id.et_ac_login_phone2);
        etPsw = (EditText) viewById(R.id.et_ac_login_psw);
        llCode = (LinearLayout) viewById(R.id.ll_code);
        llPsw = (LinearLayout) viewById(R.id.ll_psw);

        // The close icon just finishes, with no result set for the caller.
        viewById(R.id.iv_colse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initClick() {
        // All five views share the activity as listener, so every tap lands in the single onClick
        // switch below.
        tvCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvAnother.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvRigest.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_ac_login_code:
                // The countdown starts only for a valid number. getIndentiCode is called in both
                // branches and repeats its own network and phone checks before it sends anything.
                if (ToolUtil.isPhoneNumber(etPhone.getText().toString().trim())) {
                    TimeUtil.countDown(tvCode);
                } else {
                    ToastUtil.showShortToast(this, "请输入正确的手机号码");
                }
                getIndentiCode();
                break;
            case R.id.tv_ac_login:
                // These checks only gate the call. login reads the same fields again itself, and
                // the type it gets mirrors status.
                if (status == 0) {
                    String phone = etPhone2.getText().toString().trim();
                    String pwd = etPsw.getText().toString().trim();
                    if (!ToolUtil.isPhoneNumber(phone)) {
                        ToastUtil.showShortToast(this, "请输入正确的手机格式");
                        return;
                    }

                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtil.showShortToast(this, "密码不能为空");
                        return;
                    }
                    login(0);
                } else if(status ==1) {
                    String phone = etPhone.getText().toString().trim();
                    String code = etCode.getText().toString().trim();
                    if (!ToolUtil.isPhoneNumber(phone)) {
                        ToastUtil.showShortToast(this, "请输入正确的手机格式");
                        return;
                    }
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.showShortToast(this, "验证码不能为空");
                        return;
                    }
                    login(1);
                }
                break;
            // Toggles status and swaps which panel is shown; the link text changes with each
            // toggle.
            case R.id.tv_ac_login_another:
                if (status == 0) {
                    status =1;
                    llCode.setVisibility(View.VISIBLE);
                    llPsw.setVisibility(View.GONE);
                    tvAnother.setText("通过短信验证登录");
                } else {
                    status=0;
                    llCode.setVisibility(View.GONE);
                    llPsw.setVisibility(View.VISIBLE);
                    tvAnother.setText("通过账号密码登录");
                }

                break;
            case R.id.tv_ac_login_forget:
                startActiveForResult(ForgetActivity.class, FORGET_CODE);
                break;
            case R.id.tv_ac_login_rigest:
                startActiveForResult(RigestActivity.class, RIGEST_CODE);
                break;
        }
    }
    /**
     * Sends a GET to api/wSmsCode with the phone as a parameter. The request is tagged with the
     * activity, and focus moves to the code field before any reply arrives.
     */
    private void getIndentiCode() {
        String phone = etPhone.getText().toString().trim();
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(this, "没网啦，请检查网络");
            return;
        }
        if (!ToolUtil.isPhoneNumber(phone)) {
            ToastUtil.showShortToast(this, "手机号码输入有误，请重新输入");
            return;
        }
        etCode.requestFocus();
        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL+"api/wSmsCode").addParams("phone",phone).build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String response) {
                ToastUtil.showShortToast(mContext, "验证码已发送，请注意查收");
            }

            @Override
            public void onFail(int code, String message) {

            }

            @Override
            public void onAfter(int id) {
            }
        });
    }

    /**
     * Type 0 uses the "Basic" scheme and type 1 the "SMS" scheme; both Base64-encode
     * "phone:secret". For example, user "a" and password "b" give "a:b", whose bytes encode to
     * "YTpi", so the header is "Basic YTpi".
     */
    private void login(int type){


        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(this, "没有网了，请检查网络");
            return;
        }
        // Any type other than 0 or 1 returns below before the progress dialog or any request.
        String authorization = "";
        if (type == 0) {
           // Base64.NO_WRAP keeps line breaks out of the header value, also for long passwords.
           authorization = "Basic " + Base64.encodeToString((etPhone2.getText().toString().trim() + ":" + etPsw.getText().toString().trim()).trim().getBytes(), Base64.NO_WRAP).trim();
        }else if (type==1) {
            String phone = etPhone.getText().toString().trim();
            String code = etCode.getText().toString().trim();
            String user = phone+":"+code;
            Log.e(TAG, "login: sms");
            // Base64.DEFAULT ends its output with a newline, and the trailing trim removes it
            // before it goes into the header.
            authorization = "SMS "+ Base64.encodeToString(user.trim().getBytes(), Base64.DEFAULT).trim();
        } else {
            return;
        }


        // The dialog opened here is closed in onAfter, and onFail closes it as well.
        PromptUtil.showTransparentProgress(this,false);
        OkHttpUtils.post().tag(this).url(BaseURL.BASE_URL+"oauth/token").addHeader("Authorization",authorization).build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String response) {
                ToastUtil.showShortToast(LoginActivity.this, "登录成功");
                // The user is saved before "login" is posted because MineActivity's subscriber
                // reads the stored Login when it gets that event.
                Login login = JSON.parseObject(response,Login.class);
                SharePreUtil.setUserInfo(LoginActivity.this,login);
                EventBus.getDefault().post("login");
                finish();
            }

            @Override
            public void onFail(int code, String message) {
                PromptUtil.closeTransparentDialog();
                ToastUtil.showShortToast(LoginActivity.this,message);
            }

            @Override
            public void onAfter(int id) {
                PromptUtil.closeTransparentDialog();
            }
        });

    }

    /**
     * On a successful registration, the Intent is expected to carry the new number under
     * "rigestphone". The number goes into the active panel's phone field, and the cursor is placed
     * at the end of the trimmed text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RIGEST_CODE && resultCode == Activity.RESULT_OK) {
            if (status == 0) {
                etPhone2.setText(data.getStringExtra("rigestphone"));
                etPhone2.setSelection(etPhone2.getText().toString().trim().length());
            } else {
                etPhone.setText(data.getStringExtra("rigestphone"));
                etPhone.setSelection(etPhone.getText().toString().trim().length());
            }
        }
    }
}
