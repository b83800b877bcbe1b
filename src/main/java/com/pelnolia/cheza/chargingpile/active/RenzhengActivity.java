/*
 * Collects a real name and an ID-card number, checks them locally, and submits them to the
 * real-name authentication endpoint. The navigation bar's right-hand "完成" action drives the flow:
 * it validates the two fields, then upload sends them with the cached bearer token. On success the
 * cached user record is marked as authenticated and the activity returns RESULT_OK. On a 401 error
 * the cached login is replaced by a blank one and two EventBus events are posted. initView must
 * bind both EditText fields before the action can read them.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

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
import com.pelnolia.cheza.chargingpile.utils.ToolUtil;
import com.pelnolia.cheza.chargingpile.vo.AccountVo;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.vo.RigestVo;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.ParseException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class RenzhengActivity extends BaseActivity {


    private EditText etName;
    private EditText etNum;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_renzheng);
        new MyNavigationBar.Builder(this)
                .setLeftDefaloutIcon()
                .setTitle("实名认证")
                .setRightText("完成")
                .setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = etName.getText().toString().trim();
                        String idNum = etNum.getText().toString().trim();
                        // Both fields are trimmed first, so input made only of spaces counts as
                        // empty and nothing is sent.
                        if (TextUtils.isEmpty(name)||TextUtils.isEmpty(idNum)){
                            ToastUtil.showShortToast(RenzhengActivity.this,"输入不能为空");
                        }else {
                            String error = null;
                            try {
                                // The validator sees a lower-cased copy, while upload receives
                                // idNum in its original case. The request is sent only when the
                                // returned message is empty. Any other message is shown, taken
                                // from a second call on the number as typed.
                                error = ToolUtil.IDCardValidate(idNum.toLowerCase());
                                if (error.equals("")){
                                    upload(name, idNum);
                                }else {
                                    ToastUtil.showShortToast(RenzhengActivity.this, ToolUtil.IDCardValidate(idNum));
                                }
                            } catch (ParseException e) {
                                // A ParseException from the validator is only printed, so the tap
                                // ends with no toast and no request.
                                e.printStackTrace();
                            }

                        }

                    }
                })
                .build();
    }

    private void upload(String name, String idNum) {
        // This check runs before the progress dialog opens, so an offline tap leaves no dialog to
        // close.
        if (!NetworkUtil.checkNet(mContext)){
            ToastUtil.showShortToast(mContext, "没网了，请检查网络");
            return;
        }
        PromptUtil.showTransparentProgress(mContext, false);
        RequestParams params =new RequestParams();
        params.add("Realname",name);
        params.add("Idcard",idNum);

        OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "api/realNameAuthentication")
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .params(params.getMap())
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        // The response body is not read. Success alone sets the cached
                        // authentication flag to "1" and writes the record back before returning
                        // RESULT_OK.
                        Login userInfo = SharePreUtil.getUserInfo(RenzhengActivity.this);
                        RigestVo user = userInfo.getUser();
                        user.setAuthentication("1");
                        userInfo.setUser(user);
                        SharePreUtil.setUserInfo(RenzhengActivity.this,userInfo);
                        RenzhengActivity.this.setResult(RESULT_OK);
                        finish();

                    }

                    @Override
                    public void onFail(int code, String msg) {
                        PromptUtil.closeTransparentDialog();
                        ToastUtil.showShortToast(mContext, msg);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // Only a message containing a colon is examined. The segment after the
                        // first colon is trimmed and compared with 401: for example "code: 401"
                        // yields " 401", then "401". With more colons, only the second segment is
                        // checked.
                        if (e.getMessage() != null && e.getMessage().contains(":")) {
                            String code = e.getMessage().split(":")[1];
                            Log.e("tag", "onError: " + code);
                            if (code.trim().equals("401")) {
                                EventBus.getDefault().post("appOut");
                                // The cached login is overwritten with empty user fields and a
                                // zero balance between the two posted events, so later reads of
                                // the cache find an empty token.
                                Login login =new Login();
                                RigestVo user =new RigestVo();
                                AccountVo account =new AccountVo();
                                user.setNickname("");
                                user.setToken("");
                                user.setHeadImg("");
                                user.setUsername("");
                                account.setBalance(0.00f);
                                login.setAccount(account);
                                login.setUser(user);
                                SharePreUtil.setUserInfo(mContext,login);
                                EventBus.getDefault().post("logout");
                            }

                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        // Closes the dialog opened in upload once the request finishes.
                        PromptUtil.closeTransparentDialog();

                    }
                });
    }

    @Override
    protected void initView() {
        etName = (EditText) viewById(R.id.et_ac_renzheng_name);
        etNum = (EditText) viewById(R.id.et_ac_renzheng_idnum);

    }

    @Override
    protected void initClick() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
