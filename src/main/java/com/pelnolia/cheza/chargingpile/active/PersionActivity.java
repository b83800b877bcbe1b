/*
 * Shows the signed-in user's profile and lets the user change the avatar and nickname. The masked
 * phone number, nickname and avatar come from the stored login info. Tapping the avatar row opens
 * a bottom dialog that starts either a camera capture with crop or a gallery pick through the
 * TakePhoto library, which compresses the picked image. The compressed file is Base64-encoded and
 * posted to the avatar endpoint with the stored bearer token. On success the returned image URL is
 * written back into the stored user info and loaded into the avatar view. The nickname is edited
 * on a separate screen whose result is read back through NAME_CODE.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.example.srdlibrary.dialog.CommentDialog;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.application.MyApplication;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.requestutils.RequestParams;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.Base64Utils;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.PromptUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.utils.ToolUtil;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.vo.RigestVo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */

public class PersionActivity extends TakePhotoActivity implements View.OnClickListener{
    /**
     * Set from the runtime class name at the start of onCreate, so a subclass gets its own simple
     * name.
     */
    protected String TAG;
    /**
     * Request code for the nickname screen; onActivityResult matches on it to update the label.
     */
    public static final int NAME_CODE=1;
    private MyApplication app;
    /**
     * Compressed image path kept by showImg before it uploads and displays that file.
     */
    private String compressPath;
    private LinearLayout llIcon;
    private RoundedImageView rivIcon;
    private LinearLayout llName;
    private TextView tvName;
    private TextView tvPhone;
    /**
     * Compressed path of the first image from the latest successful pick; takeSuccess uploads it
     * immediately.
     */
    private String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG=getClass().getSimpleName();
        super.onCreate(savedInstanceState);
        app= (MyApplication) getApplication();
        // Registers this screen in the application-wide activity list; onDestroy removes it.
        app.activityList.add(this);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initView must run before initData and initClick, because both use the view fields it
        // assigns.
        setContent();
        initView();
        initData();
        initClick();
    }

    protected void setContent(){
        setContentView(R.layout.activity_persion);
        new MyNavigationBar.Builder(PersionActivity.this).setLeftDefaloutIcon().setTitle("个人资料").build();
    }


    protected void initView(){
        llIcon=(LinearLayout) findViewById(R.id.ll_ac_persion);
        rivIcon=(RoundedImageView)findViewById(R.id.riv_ac_persion_icon);
        llName=(LinearLayout)findViewById(R.id.ll_ac_persion_name);
        tvName=(TextView)findViewById(R.id.tv_ac_persion_name);
        tvPhone=(TextView) findViewById(R.id.tv_ac_persion_phone);
    }

    protected void initData(){
        // Reads the saved login info once; the view is only filled here, so changes made elsewhere
        // while this screen is open are not picked up.
        Login info= SharePreUtil.getUserInfo(this);
        // The phone goes through ToolUtil.getMosaicPhone before display instead of being shown as
        // stored.
        tvPhone.setText(ToolUtil.getMosaicPhone(info.getUser().getPhone()));
        tvName.setText(info.getUser().getNickname());
        String headImg=info.getUser().getHeadImg();
        // An empty stored avatar URL selects the bundled default image instead of a network load.
        if(!headImg.equals("")){
            Glide.with(this).load(headImg).into(rivIcon);
        }else {
            Glide.with(this).load(R.mipmap.pic_hp_default).into(rivIcon);
        }
    }

    protected void initClick(){
        llIcon.setOnClickListener(this);
        llName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Guards against a null view before reading its id.
        if(v==null)return;
        switch (v.getId()){
            case R.id.ll_ac_persion:
                // An empty stored token is treated as not logged in, so the picture dialog only
                // opens for a signed-in user; the nickname row has no such check.
                if(SharePreUtil.getUserInfo(this).getUser().getToken().equals("")){
                    ToastUtil.showShortToast(this,"您还没有登录");
                }else {
                    showCommentDialog();
                }
                break;
            case R.id.ll_ac_persion_name:
                // The nickname screen's answer arrives in onActivityResult under NAME_CODE.
                startActivityForResult(new Intent(PersionActivity.this,NikeNameActivity.class),NAME_CODE);
                break;
        }
    }

    private void showCommentDialog(){
        // Builds a full-width dialog from the bottom using layout_takephone; each of its three
        // options dismisses it after acting.
        final CommentDialog dialog = new CommentDialog.Builder(PersionActivity.this).fromBottom(true).setView(R.layout.layout_takephone).fullWidth().setCancelable(true).show();
        dialog.setOnClickListener(R.id.tv_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnClickListener(R.id.tv_paizhao, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 starts camera capture with crop; the gallery option below passes type 2.
                takePhoto(1, getTakePhoto());
                dialog.dismiss();
            }
        });

        dialog.setOnClickListener(R.id.tv_xiangce, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(2, getTakePhoto());
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.activityList.remove(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The nickname screen. Only the label changes here, using the "name" extra
        // that screen returns.
        if(requestCode==NAME_CODE&&resultCode==RESULT_OK){
            tvName.setText(data.getStringExtra("name"));
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Only the first returned image is used, and its compressed path rather than the original
        // is uploaded.
        path= result.getImages().get(0).getCompressPath();
        upload(path);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    private void showImg(ArrayList<TImage> images) {
        compressPath = images.get(0).getCompressPath();
        upload(compressPath);
        Glide.with(this).load(compressPath).into(rivIcon);
    }

    private void takePhoto(int type, TakePhoto takePhoto){
        // Gives each capture a unique file under the external storage temp folder, named by the
        // current time in milliseconds; the parent folder is created if it is missing.
        File file=new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists())file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        // Compression and pick options are applied to the TakePhoto instance before the pick
        // starts, so they govern this pick. A type other than 1 or 2 configures them and then
        // starts nothing.
        configCompress(takePhoto);
        configTakePhotoOption(takePhoto);
        switch (type) {
            case 1:
                takePhoto.onPickFromCaptureWithCrop(imageUri, getCropOptions());
                break;
            case 2:
                takePhoto.onPickFromGallery();
                break;
        }
    }

    private CropOptions getCropOptions(){
        CropOptions.Builder builder = new CropOptions.Builder();
        // Cropped output is 800 by 800 pixels, produced by the library's own crop screen.
        builder.setOutputX(800).setOutputY(800);
        builder.setWithOwnCrop(true);
        return builder.create();
    }

    private void configCompress(TakePhoto takePhoto){
        // Limits the compressed image to 100*1024 = 102400 bytes and 800 pixels, and does not keep
        // the raw file.
        CompressConfig config = new CompressConfig.Builder().setMaxSize(100*1024).setMaxPixel(800).enableReserveRaw(false).create();
        takePhoto.onEnableCompress(config, true);
    }

    private void configTakePhotoOption(TakePhoto takePhoto){
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        // Uses the library's own gallery instead of the system picker.
        builder.setWithOwnGallery(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }


    private void updateMsg(){
        if(!NetworkUtil.checkNet(this)){
            ToastUtil.showShortToast(this,"没有网了，请检查网络");
            return;
        }

    }

    /**
     * 上传图片
     */
    private void upload(String path){
        // Without a network the upload stops before the progress dialog is shown, so there is
        // nothing to close.
        if(!NetworkUtil.checkNet(this)){
            ToastUtil.showShortToast(this,"没有网了，请检查网络");
            return;
        }
        // The progress dialog shown here is closed in onAfter, and also in onFail.
        PromptUtil.showTransparentProgress(this,false);
        // Reads the whole file into one Base64 string in memory; it is sent as the fileData form
        // field together with the fileExt value jpg.
        String encodeFile= Base64Utils.fileToBase64(new File(path));
        RequestParams params=new RequestParams(this);
        params.add("fileExt","jpg");
        params.add("fileData",encodeFile);
        OkHttpUtils
                .post()
                .tag(this)
                .url(BaseURL.BASE_URL+"api/image/avatarUpdate")
                .addHeader("Authorization","Bearer "+SharePreUtil.getUserInfo(this).getUser().getToken())
                .params(params.getMap())
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String response){
                        try {
                            JSONObject object=new JSONObject(response);
                            // getString throws if the key is missing; the catch below only logs
                            // it, leaving the stored info and the avatar as they were.
                            String imgUrl= object.getString("imgUrl");
                            // The new URL is saved into the stored login info before it is loaded,
                            // so later reads of the user info, including initData on the next
                            // visit, show the new avatar.
                            if(imgUrl!=null&&!imgUrl.equals("")){
                                Login info=SharePreUtil.getUserInfo(PersionActivity.this);
                                RigestVo user=info.getUser();
                                user.setHeadImg(imgUrl);
                                info.setUser(user);
                                SharePreUtil.setUserInfo(PersionActivity.this,info);
                                Glide.with(PersionActivity.this).load(imgUrl)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存 结果
                                        .into(rivIcon);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // Shows the server's message after closing the progress dialog.
                        PromptUtil.closeTransparentDialog();
                        ToastUtil.showShortToast(PersionActivity.this,msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        PromptUtil.closeTransparentDialog();
                    }
                });
    }

}
