/*
 * Lets the user change their nickname. The navigation bar's "完成" action reads the text field and
 * trims it, and a non-empty value goes to uploadName. uploadName checks the network, shows a
 * progress dialog and posts the nickname with the stored bearer token. On success the stored user
 * record gets the new nickname, and the name goes back to the caller as a RESULT_OK extra before
 * the screen closes. On failure the server's message is shown and the screen stays open.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.content.Intent;
import android.text.TextUtils;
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
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.vo.RigestVo;
import com.zhy.http.okhttp.OkHttpUtils;

/**
 * 昵称设置
 */
public class NikeNameActivity extends BaseActivity {
    /**
     * Name input, looked up in initView; the bar's click handler reads it, so it has to be
     * assigned before the action can be tapped.
     */
    private EditText editText;
    @Override
    protected void setContent() {
        setContentView(R.layout.activity_nike_name);
        new MyNavigationBar.Builder(this)
                .setLeftDefaloutIcon()
                .setTitle("设置昵称")
                .setRightText("完成")
                .setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Trimming makes input of only spaces count as empty, e.g. "   " becomes ""
                       // and gets the toast instead of an upload.
                       String name = editText.getText().toString().trim();

                       if (!TextUtils.isEmpty(name)){
                           //上传修改的名字
                           uploadName(name);
                       }else {
                           ToastUtil.showShortToast(NikeNameActivity.this,"输入不能为空");
                       }
                    }
                })
                .build();
    }

    /**
     * 上传名字
     * @param name
     */
    private void uploadName(final String name){
        // With no network nothing is sent and no progress dialog is opened, so there is nothing to
        // close.
        if(!NetworkUtil.checkNet(mContext)){
            ToastUtil.showShortToast(mContext,"没有网了，请检查网络");
            return;
        }

        PromptUtil.showTransparentProgress(mContext,false);

        OkHttpUtils
                .post()
                .tag(this)
                .url(BaseURL.BASE_URL+"api/user")
                .addHeader("Authorization","Bearer "+ SharePreUtil.getUserInfo(this).getUser().getToken())
                .addParams("nickname",name)
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        //修改本地存储的用户信息
                        Login login = SharePreUtil.getUserInfo(mContext);
                        // The stored Login is read again and written back with only the nickname
                        // changed; the other fields are saved as they were read.
                        RigestVo user = login.getUser();
                        user.setNickname(name);
                        login.setUser(user);
                        SharePreUtil.setUserInfo(mContext,login);

                        // The caller gets the new name under the key "name" with RESULT_OK; this
                        // is only set on a successful upload.
                        Intent intent = new Intent();
                        intent.putExtra("name",name);
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // The failure path closes the dialog itself and shows the server's
                        // message, leaving the typed name in place for another try.
                        PromptUtil.closeTransparentDialog();
                        ToastUtil.showShortToast(mContext,msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        PromptUtil.closeTransparentDialog();
                    }
                });

    }


    @Override
    protected void initView() {
        editText = (EditText) viewById(R.id.et_ac_name);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }
}
