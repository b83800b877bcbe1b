/*
 * Registers a new account from a phone number, an SMS code, a password, a car model and a plate
 * number. The code button asks the server to text a code to the phone and starts a countdown on
 * itself. The register button, or Done/Enter in the plate-number field, runs rigest, which
 * validates every field and the agreement checkbox before posting. The phone and code travel
 * together in an SMS Authorization header; the other fields are sent as form parameters. On
 * success the registered phone is handed back to the caller in the result intent.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.srdlibrary.status.StatusBarUtils;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.requestutils.RequestParams;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.PromptUtil;
import com.pelnolia.cheza.chargingpile.utils.TimeUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.utils.ToolUtil;
import com.pelnolia.cheza.chargingpile.vo.Rigest;
import com.zhy.http.okhttp.OkHttpUtils;


public class RigestActivity extends BaseActivity implements TextView.OnEditorActionListener {


    private ImageView ivClose;
    private EditText etPhone;
    private EditText etCode;
    private EditText etPsw;
    private EditText etCarType;
    private EditText etCarNum;
    private TextView tvCode;
    private TextView tvRigest;
    private TextView tvXieyi;
    private CheckBox checkBox;
    private int status = 0;
    private LinearLayout llCheck;


    @Override
    protected void setContent() {
        setContentView(R.layout.activity_forget);
        // The status bar is made white with dark icons so that its content stays visible against
        // it.
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#ffffff"));
        StatusBarUtils.setStatusBarFontDark(this, true);
    }

    @Override
    protected void initView() {
        ivClose = (ImageView) viewById(R.id.iv_colse);
        etPhone = (EditText) viewById(R.id.et_ac_rigest_phone);
        etCode = (EditText) viewById(R.id.et_ac_rigest_code);
        etPsw = (EditText) viewById(R.id.et_ac_rigest_psw);
        etCarType = (EditText) viewById(R.id.et_ac_rigest_cartype);
        etCarNum = (EditText) viewById(R.id.et_ac_rigest_carnum);
        tvCode = (TextView) viewById(R.id.tv_ac_rigest_code);
        tvRigest = (TextView) viewById(R.id.tv_ac_rigest);
        tvXieyi = (TextView) viewById(R.id.tv_ac_rigest_xieyi);
        llCheck = (LinearLayout) viewById(R.id.ll_ac_rigest_check);
        checkBox = (CheckBox) viewById(R.id.cb_ac_load);

        // Runs after the views are bound, because it reads and rewrites tvXieyi's text.
        setTextColorAndClick();
    }

    private void setTextColorAndClick() {

        SpannableStringBuilder style = new SpannableStringBuilder();


        // The span covers everything from index 6 to the end of the trimmed text. The agreement
        // text therefore needs at least six characters, or setSpan throws. For a ten-character
        // text, characters 6 to 9 become the link.
        String s = tvXieyi.getText().toString().trim();
        //设置文字
        SpannableString spannableString = new SpannableString(s);
        //设置部分文字点击事件
        spannableString.setSpan(new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The linked part only shows a short toast.
                ToastUtil.showShortToast(mContext, "flsjdlsjfl");
            }
        }), 6, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置部分文字颜色
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.zhu_color)), 6, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //配置给TextView
        style.append(spannableString);
        // The movement method set next is what lets the ClickableSpan receive taps. Without it,
        // the coloured text would not react.
        tvXieyi.setText(style);
        //设置部分文字可点击
        tvXieyi.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    protected void initClick() {
        // The whole check row toggles the box, so taps outside the CheckBox itself also change the
        // agreement state.
        llCheck.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        tvRigest.setOnClickListener(this);
        // Only the plate-number field submits from the keyboard.
        etCarNum.setOnEditorActionListener(this);

    }


    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_colse:
                    finish();
                    break;
                case R.id.ll_ac_rigest_check:
                    checkBox.setChecked(!checkBox.isChecked());

                    break;
                case R.id.tv_ac_rigest_code:
                    // The number is validated here and again inside getIndentiCode, which also
                    // repeats the network check and shows a toast when offline.
                    if (ToolUtil.isPhoneNumber(etPhone.getText().toString().trim())) {
                        // The countdown starts only when the code can be sent.
                        if (NetworkUtil.checkNet(mContext)) {
                            TimeUtil.countDown(tvCode);
                        }
                        getIndentiCode();
                    } else {
                        ToastUtil.showShortToast(this, "请输入正确的手机号码");
                    }
                    break;
                case R.id.tv_ac_rigest:
                    rigest();
                    break;

            }

        }
    }

    private void getIndentiCode() {

        String phone = etPhone.getText().toString().trim();


        if (!NetworkUtil.checkNet(mContext)) {
            ToastUtil.showShortToast(mContext, "没网啦，请检查网络");
            return;
        }
        if (ToolUtil.isPhoneNumber(phone)) {
            // Focus moves to the code field as soon as the request is sent, before any reply
            // arrives.
            etCode.requestFocus();
            OkHttpUtils.get()
                    .tag(this)
                    .url(BaseURL.BASE_URL + "api/wSmsCode")
                    .addParams("phone", phone)
                    .build()
                    .execute(new ResultCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            // The code goes to the phone by SMS only.
                            ToastUtil.showShortToast(mContext, "验证码已发送，请注意查收");
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            ToastUtil.showShortToast(mContext, msg);
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            ToastUtil.showShortToast(this, "手机号码输入有误，请重新输入");
        }


    }

    private void rigest() {

        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String psw = etPsw.getText().toString().trim();
        String carType = etCarType.getText().toString().trim();
        String carNum = etCarNum.getText().toString().trim();

        // Checks run in a fixed order and stop at the first failure: phone format, code, the
        // remaining three fields, the agreement box, password length, then network. Only the first
        // problem is reported.
        if (!ToolUtil.isPhoneNumber(phone)) {
            ToastUtil.showShortToast(mContext, "请检查输入的手机号码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShortToast(mContext, "验证码不能为空");
            return;
        }
        if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(carNum) || TextUtils.isEmpty(carType)) {
            ToastUtil.showShortToast(mContext, "请将信息填写完整");
            return;
        }
        if (!checkBox.isChecked()) {
            ToastUtil.showShortToast(mContext, "同意协议后才能注册");
            return;
        }
        // Both ends are inclusive: 8 and 20 characters pass, while 7 and 21 are rejected.
        if (psw.length() >= 8 && psw.length() <= 20) {
            if (!NetworkUtil.checkNet(mContext)) {
                ToastUtil.showShortToast(mContext, "没网了，请检查网络");
                return;
            }
            // The dialog opens only after every check has passed, and onAfter closes it.
            PromptUtil.showTransparentProgress(mContext, false);
            RequestParams params = new RequestParams();
            params.add("passWord", psw);
            params.add("carModel", carType);
            params.add("plateNumber", carNum);

            // Phone and code are joined as phone:code and Base64-encoded. For example, an 11-digit
            // phone and a 4-digit code make 16 bytes, which encode to 24 characters on one line.
            // The final trim removes the newline that Base64.DEFAULT appends.
            String temp = phone + ":" + code;
            String encode = Base64.encodeToString(temp.trim().getBytes(), Base64.DEFAULT).trim();
            OkHttpUtils.post()
                    .tag(this)
                    .url(BaseURL.BASE_URL + "oauth/registerToken")
                    .addHeader("Authorization", "SMS " + encode)
                    .params(params.getMap())
                    .build()
                    .execute(new ResultCallBack() {
                        @Override
                        public void onSuccess(String response) {

                            // The response must parse into a Rigest with a user, since its phone
                            // becomes the "rigestphone" extra that the caller receives with
                            // RESULT_OK.
                            Rigest rigest = JSON.parseObject(response, Rigest.class);
                            Intent intent = new Intent();
                            intent.putExtra("rigestphone", rigest.getUser().getPhone());
                            RigestActivity.this.setResult(RESULT_OK, intent);
                            String phone = rigest.getUser().getPhone();
                            Log.e(TAG, "onSuccess: " + phone);
                            finish();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            // Shows the server's message and closes the dialog. onAfter closes it
                            // again, after success as well.
                            ToastUtil.showShortToast(mContext, msg);
                            PromptUtil.closeTransparentDialog();
                        }

                        @Override
                        public void onAfter(int id) {
                            PromptUtil.closeTransparentDialog();
                        }
                    });
        } else {
            ToastUtil.showShortToast(mContext, "密码长度要大于8位小于20位");
        }
    }


    @Override
    protected void initData() {


    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // For soft-keyboard actions the event may be null, so the null check guards the Enter-key
        // test. A matching action starts registration and consumes the event; anything else is
        // left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            rigest();
            return true;
        }
        return false;
    }

    /**
     * Adapts a plain click listener to a text span. Taps on the span are forwarded to the wrapped
     * listener, which must not be null.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener onClickListener;

        public Clickable(View.OnClickListener listener) {
            this.onClickListener = listener;
        }

        @Override
        public void onClick(View widget) {
            onClickListener.onClick(widget);

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The span paints its text in this fixed colour with no underline whenever it is
            // drawn.
            ds.setColor(Color.parseColor("#4fb281"));
            ds.setUnderlineText(false);

        }
    }
}
