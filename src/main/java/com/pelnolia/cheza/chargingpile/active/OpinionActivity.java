/*
 * Collects feedback text and submits it. While the user types, a watcher keeps a counter label
 * showing the trimmed length against 300. The bar's "完成" action accepts only non-empty trimmed
 * text and then calls uploadOpinion. uploadOpinion checks the network, shows a progress dialog and
 * posts the trimmed text as "guestbookContent" with the stored bearer token. Success shows a toast
 * and closes the screen; failure shows the server's message and keeps the text.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.requestutils.RequestParams;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.PromptUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

public class OpinionActivity extends BaseActivity {
    /**
     * Counter label, rewritten after every edit in the form "<length>/300".
     */
    private TextView tvOpinion;
    private EditText etOpinion;
    @Override
    protected void setContent() {
        setContentView(R.layout.activity_opinion);
        new MyNavigationBar.Builder(this)
                .setLeftDefaloutIcon()
                .setTitle("意见和反馈")
                .setRightText("完成")
                .setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This string is only used for the emptiness check; uploadOpinion reads
                        // the field again itself.
                        String content = etOpinion.getText().toString().trim();
                        if (!TextUtils.isEmpty(content)){
                            uploadOpinion();
                        }else {
                            ToastUtil.showShortToast(OpinionActivity.this,"亲，内容不能为空哦");
                        }
                    }
                })
                .build();
    }

    @Override
    protected void initView() {
        tvOpinion = (TextView) viewById(R.id.tv_ac_opinion);
        etOpinion = (EditText) viewById(R.id.et_ac_opinion);
    }

    @Override
    protected void initData() {
        // The watcher uses both etOpinion and tvOpinion, so initView's lookups must already have
        // assigned them.
        etOpinion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is counted, so leading and trailing spaces are left out: "  abc
                // " shows "3/300".
                String content = etOpinion.getText().toString().trim();
                int length = content.length();
                tvOpinion.setText(length+"/300");
            }
        });
    }

    @Override
    protected void initClick() {

    }


    @Override
    public void onClick(View v) {

    }

    /**
     * 提交意见反馈
     */
    private void uploadOpinion(){
        // Without a network the request and the progress dialog are both skipped and the text
        // stays in the field.
        if (!NetworkUtil.checkNet(this)){
            ToastUtil.showShortToast(mContext, "没网啦，请检查网络");
            return;
        }
        PromptUtil.showTransparentProgress(mContext,false);
        RequestParams params = new RequestParams();
        // The text is trimmed again at send time, so the server gets the same value that passed
        // the non-empty check.
        params.add("guestbookContent",etOpinion.getText().toString().trim());

        OkHttpUtils
                .post()
                .tag(this)
                .url(BaseURL.BASE_URL + "api/guestbook/submit")
                .addHeader("Authorization","Bearer "+SharePreUtil.getUserInfo(this).getUser().getToken())
                .params(params.getMap())
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        // The success path shows a toast and finishes; it does not close the
                        // progress dialog itself.
                        ToastUtil.showShortToast(mContext,"提交成功");
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // On failure the dialog is closed and the server's message is shown; the
                        // screen stays open so the user can resubmit.
                        PromptUtil.closeTransparentDialog();
                        ToastUtil.showShortToast(mContext,msg);
                    }
                    @Override
                    public void onAfter(int id) {
                        PromptUtil.closeTransparentDialog();
                    }
                });
    }
}
