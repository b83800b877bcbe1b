/*
 * Service screen: back closes it, recharge opens RechargeActivity, and the phone entry places a
 * direct call once the CALL_PHONE permission is held. On Android 6.0 and up the permission is
 * requested through Permissions4M. The results come back through onRequestPermissionsResult, which
 * hands them to the library, and the library calls the annotated granted, denied, customRationale
 * or nonRationale method. When the user must change the permission in system settings,
 * nonRationale opens that screen for a result, and onActivityResult checks again, then either
 * calls or re-requests. call() checks the permission itself, so a call is placed only when it is
 * granted.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.joker.annotation.PermissionsCustomRationale;
import com.joker.annotation.PermissionsDenied;
import com.joker.annotation.PermissionsGranted;
import com.joker.annotation.PermissionsNonRationale;
import com.joker.api.Permissions4M;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;

public class ServiceActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvRecarge,tvPhone;
    /**
     * Request code for the permission request; its value 1 is the code the permission proxy maps
     * to these handlers.
     */
    public final static int CALL_PHONE=1;
    /**
     * Request code passed to startActivityForResult for the settings screen; onActivityResult
     * reacts only to this value.
     */
    public final static int CALL_REQUEST =2;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_service);
        new MyNavigationBar.Builder(this)
                .setTitle("服务")
                .build();
    }

    @Override
    protected void initView() {
        ivBack=viewById(R.id.iv_ac_mine_cancle);
        tvRecarge=viewById(R.id.tv_ac_service_recharge);
        tvPhone=viewById(R.id.tv_ac_service_phone);
    }

    @Override
    protected void initClick() {
        ivBack.setOnClickListener(this);
        tvRecarge.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        if (view!=null){
            switch (view.getId()){
                case R.id.iv_ac_mine_cancle:
                    finish();
                    break;
                case R.id.tv_ac_service_phone:
                    // Runtime permission prompts exist only from API 23; on older versions the
                    // permission is granted at install, so the call goes straight out.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPhonePermission();
                    }else {
                        call();
                    }
                    break;
                case R.id.tv_ac_service_recharge://充值
                    startActive(RechargeActivity.class);
                    break;
            }
        }
    }

    private void requestPhonePermission() {
        // Outcomes arrive later through onRequestPermissionsResult, not as a return value here.
        Permissions4M.get(ServiceActivity.this)
                .requestPermissions(Manifest.permission.CALL_PHONE)
                .requestCodes(CALL_PHONE)
                .requestPageType(0)
                .request();

    }

    @PermissionsGranted(CALL_PHONE)
    public void granted() {
        call();
    }

    @PermissionsDenied(CALL_PHONE)
    public void denied(int requestCode) {
        // Shows the reason and, on confirm, asks for the permission again; this dialog offers no
        // cancel button.
        new AlertDialog.Builder(this)
                .setMessage("打电话权限申请：\n我们需要您开启打电话权限，来给您提供更好的服务")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Permissions4M.get(ServiceActivity.this)
                                .requestPermissions(Manifest.permission.CALL_PHONE)
                                .requestCodes(CALL_PHONE)
                                .request();
                    }
                }).show();
    }

    @PermissionsCustomRationale(CALL_PHONE)
    public void customRationale(int requestCode) {
        new AlertDialog.Builder(this)
                .setMessage("打电话权限申请：\n我们需要您开启打电话权限，来给您提供更好的服务")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /*Button动作发生后，自定义弹框消失，权限申请框再次弹出，以进行权限请求*/
                        Permissions4M.get(ServiceActivity.this)
                                .requestOnRationale()
                                .requestPermissions(Manifest.permission.CALL_PHONE)
                                .requestCodes(CALL_PHONE)
                                .request();
                        dialog.dismiss();
                    }
                }).show();
    }

    @PermissionsNonRationale(CALL_PHONE)
    public void nonRationale(int requestCode, final Intent intent) {
        new AlertDialog.Builder(this)
                .setMessage("用户您好，我们需要您开启打电话权限\n请点击前往设置页面，来给您提供更好的服务")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent comes from Permissions4M through the proxy's intent callback;
                        // starting it for a result brings control back to onActivityResult with
                        // CALL_REQUEST.
                        startActivityForResult(intent, CALL_REQUEST);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing the results to Permissions4M is what triggers the annotated handlers; without it
        // none of them would run.
        Permissions4M.onRequestPermissionsResult(ServiceActivity.this, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void call(){
        // Checked again here because call() is also reached on pre-API-23 devices and after the
        // settings screen; if the permission is missing, nothing happens.
        if (ActivityCompat.checkSelfPermission(ServiceActivity.this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED){
            //送用户权限被授予后才能执行的API代码
            Intent intent=new Intent(Intent.ACTION_CALL);
            // ACTION_CALL dials at once rather than opening the dialer, which is why it needs
            // CALL_PHONE.
            intent.setData(Uri.parse("tel:10000000000"));
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case CALL_REQUEST:
                // The user may return from settings without enabling the permission, so the state
                // is read again: if granted, the call is placed; otherwise the request starts
                // over.
                int permision = ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE);
                if (permision == PackageManager.PERMISSION_GRANTED){
                    call();
                }else {
                    requestPhonePermission();
                }
                break;
        }
    }
}
