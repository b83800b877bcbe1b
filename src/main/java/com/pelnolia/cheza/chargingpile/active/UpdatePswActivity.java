/*
 * Changes the signed-in user's password. The navigation bar's "完成" action reads the three fields
 * and calls updatePsw, which checks for empty fields, then length, then the network, before
 * posting the old, new and confirmation passwords with the stored bearer token. On success it
 * toasts and closes; an error whose message carries 401 after a colon overwrites the stored user
 * with blank values and posts "appOut" and "logout" on EventBus. A transparent progress dialog
 * covers the request and is closed in onAfter.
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
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.PromptUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.vo.AccountVo;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.vo.RigestVo;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class UpdatePswActivity extends BaseActivity {

    private EditText etOld;
    private EditText etNew;
    private EditText etNew2;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_update_psw);
        new MyNavigationBar.Builder(this)
                .setLeftDefaloutIcon()
                .setTitle("修改登录密码")
                .setRightText("完成")
                .setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each field is trimmed first, so leading and trailing spaces count
                        // neither toward emptiness nor toward length.
                        updatePsw(etOld.getText().toString().trim(),etNew.getText().toString().trim(), etNew2.getText().toString().trim());
                    }
                })
                .build();

    }

    private void updatePsw(String oldPsw,String newPsw, String confirmPsw) {

        // An empty field stops here, before any length hint is shown.
        if (TextUtils.isEmpty(newPsw) || TextUtils.isEmpty(confirmPsw) || TextUtils.isEmpty(oldPsw)) {
            ToastUtil.showShortToast(mContext, "输入的内容不能为空");
            return;
        }
        // The || chain stops at the first value that fails, so only one length hint appears; e.g.
        // an old password of 3 characters fails, and the new ones are not checked.
        if (!toastMsg(oldPsw) || !toastMsg(newPsw) || !toastMsg(confirmPsw)) {
            return;
        }

        if (!NetworkUtil.checkNet(mContext)) {
            ToastUtil.showShortToast(mContext, "没网了，请检查网络");
            return;
        }

        // The progress dialog opened here is closed only in onAfter.
        PromptUtil.showTransparentProgress(mContext, false);

        // The token comes from the user info stored in SharePreUtil and is sent as "Bearer
        // <token>" in the Authorization header.
        OkHttpUtils.post().tag(mContext).url(BaseURL.BASE_URL + "api/updatePassword")
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .addParams("passWord", oldPsw)
                .addParams("resPass", newPsw)
                .addParams("conPass", confirmPsw)
                .build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.showShortToast(mContext, "修改成功");
                finish();
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtil.showShortToast(mContext, message);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // The status is the text between the first and second colon of the exception
                // message; e.g. "code: 401" splits into "code" and " 401", which trims to "401".
                if (e.getMessage() != null && e.getMessage().contains(":")) {
                    String status = e.getMessage().split(":")[1];
                    Log.e("tag", "onError: " + status);
                    if (status.trim().equals("401")) {
                        // "appOut" is posted before the stored user is cleared and "logout" after
                        // it is saved.
                        EventBus.getDefault().post("appOut");
                        //清除本地用户信息
                        Login login = new Login();
                        RigestVo user = new RigestVo();
                        AccountVo account = new AccountVo();
                        user.setNickname("");
                        user.setToken("");
                        user.setHeadImg("");
                        user.setUsername("");
                        account.setBalance(0);
                        login.setAccount(account);
                        login.setUser(user);
                        SharePreUtil.setUserInfo(mContext, login);
                        EventBus.getDefault().post("logout");
                    }
                }
            }

            @Override
            public void onAfter(int code) {
                PromptUtil.closeTransparentDialog();
            }
        });
    }

    /**
     * Shows a hint and answers false when the length is under 8 or over 20 characters; lengths of
     * 8 and 20 pass silently.
     */
    private boolean toastMsg(String psw){
        if (psw.length() < 8 || psw.length() > 20) {
            ToastUtil.showShortToast(mContext, "输入的密码长度要大于8位小于20位");
            return false;
        }
        return true;
    }

    @Override
    protected void initView() {
        etOld = (EditText) viewById(R.id.et_ac_update_old);
        etNew = (EditText) viewById(R.id.et_ac_update_new);
        etNew2 = (EditText) viewById(R.id.et_ac_update_new2);
    }

    @Override
    protected void initClick() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }
}
