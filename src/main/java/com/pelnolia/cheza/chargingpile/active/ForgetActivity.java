/*
 * Password-reset screen that reuses the registration layout. The user enters a phone number,
 * requests an SMS code, types the new password twice and submits. onClick routes the close,
 * send-code and submit views, and the done key on the second password field also submits through
 * onEditorAction. getIndentiCode sends the phone number to wSmsCode. rigest checks the fields,
 * then posts the new password with an "SMS" Authorization header built from the phone and code. On
 * success it returns the phone to the caller with RESULT_OK.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.srdlibrary.status.StatusBarUtils;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.PromptUtil;
import com.pelnolia.cheza.chargingpile.utils.TimeUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.utils.ToolUtil;
import com.zhy.http.okhttp.OkHttpUtils;


public class ForgetActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private ImageView ivClose;
    private EditText etPhone, etCode, etPsw, etNewPsw;
    private TextView tvCode, tvRigest;
    @Override
    protected void setContent() {
        // Reuses the registration layout, which is why the view ids carry "rigest" names.
        setContentView(R.layout.activity_rigest);
        // White status bar with dark icons so the status text stays readable.
        StatusBarUtils.setStatusBarColor(this, (Color.parseColor("#ffffff")));
        StatusBarUtils.setStatusBarFontDark(this, true);
    }

    @Override
    protected void initView() {
        ivClose = viewById(R.id.iv_colse);
        etPhone = viewById(R.id.et_ac_rigest_phone);
        etCode = viewById(R.id.et_ac_rigest_code);
        etPsw = viewById(R.id.et_ac_rigest_psw);
        etNewPsw = viewById(R.id.et_ac_rigest_pswtwo);
        tvCode = viewById(R.id.tv_ac_rigest_code);
        tvRigest = viewById(R.id.tv_ac_rigest);
    }

    @Override
    protected void initClick() {
        // All three views route to this activity's onClick, which switches on the view id.
        ivClose.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        tvRigest.setOnClickListener(this);
        etNewPsw.setOnEditorActionListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_colse:
                finish();
                break;
            case R.id.tv_ac_rigest:
                rigest();
                break;
            case R.id.tv_ac_rigest_code:
                // The countdown on the code button starts only for a valid number. getIndentiCode
                // runs in either case and makes its own network and phone checks.
                if (ToolUtil.isPhoneNumber(etPhone.getText().toString().trim()))
                    TimeUtil.countDown(tvCode);
                else
                    ToastUtil.showShortToast(this, "请输入正确的手机号码");
                getIndentiCode();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Submits on the keyboard's done action or on a hardware Enter key. event is null for
        // plain IME actions, hence the null check. Returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            rigest();
            return true;
        }
        return false;
    }

    /**
     * 获取验证码
     */
    private void getIndentiCode() {
        String phone = etPhone.getText().toString().trim();
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(this, "没网啦，请检查网络");
            return;
        } else if (!ToolUtil.isPhoneNumber(phone)) {
            ToastUtil.showShortToast(this, "手机号码输入有误，请重新输入");
            return;
        } else {
            // Moves focus to the code field as soon as the request is sent.
            etCode.requestFocus();
            OkHttpUtils.get()
                    .tag(this)
                    .url(BaseURL.BASE_URL + "api/wSmsCode")
                    .addParams("phone", phone)
                    .build()
                    .execute(new ResultCallBack() {
                        @Override
                        public void onSuccess(String str) {
                            // The code goes to the phone by SMS only.
                            ToastUtil.showShortToast(mContext, "验证码已发送，请注意查收");
                        }

                        @Override
                        public void onFail(int status, String Message) {
                            ToastUtil.showShortToast(mContext, Message);
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        }
    }

    /**
     * Checks in this order: valid phone, non-empty code, each password 8 to 20 characters
     * inclusive, then both passwords equal. Example: a 7-character password is rejected and a
     * 20-character one passes. Only after all checks pass is a request sent.
     */
    private void rigest() {
        final String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String psw = etPsw.getText().toString().trim();
        String newpsw = etNewPsw.getText().toString().trim();
        if (ToolUtil.isPhoneNumber(phone)) {
        } else {
            ToastUtil.showShortToast(mContext, "请检查输入的手机号码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShortToast(mContext, "验证码不能为空");
            return;
        }
        if (!(psw.length() >= 8 && psw.length() <= 20)){
            ToastUtil.showShortToast(mContext, "密码长度要大于8位小于20位");
            return;
        }
        if (!(newpsw.length() >= 8 && newpsw.length() <= 20)) {
            ToastUtil.showShortToast(mContext, "密码长度要大于8位小于20位");
            return;
        }
        if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(newpsw)) {
            ToastUtil.showShortToast(mContext, "密码不能为空");
            return;
        }
        if (!psw.equals(newpsw)) {
            ToastUtil.showShortToast(mContext, "请确保两次输入的密码一致");
            return;
        }
        // Shows a progress overlay, which onFail and onAfter close again.
        PromptUtil.showTransparentProgress(mContext, false);
        // The header is "SMS " followed by the Base64 of "phone:code". Base64.DEFAULT ends its
        // output with a line break, which the outer trim removes.
        String authorization = phone + ":" + code;
        OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "api/forgetPassWord")
                .addHeader("Authorization", "SMS " + Base64.encodeToString(authorization.trim().getBytes(), Base64.DEFAULT).trim())
                .addParams("newPass", newpsw)
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // Returns the phone under the extra "phone" with RESULT_OK, then closes
                        // this screen.
                        Intent intent = new Intent();
                        intent.putExtra("phone", phone);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFail(int status, String Message) {
                        PromptUtil.closeTransparentDialog();
                        ToastUtil.showShortToast(mContext, Message);
                    }

                    @Override
                    public void onAfter(int id) {
                        PromptUtil.closeTransparentDialog();
                    }
                });


    }
}
