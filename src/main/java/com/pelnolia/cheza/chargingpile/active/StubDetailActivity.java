/*
 * Shows the details of one charging station, lets the user mark or unmark it as a favourite, and
 * offers navigation to it through an installed map app. initData reads the station id from the
 * launching Intent and starts the detail request, plus a favourite-status request when a login
 * token is present. The detail callback stores the converted station position in latLng, which the
 * navigation dialog later reads. The status, add and delete callbacks keep collectStatus and
 * collectId in step, and a tap on the favourite row uses them to choose between adding and
 * deleting.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.example.srdlibrary.dialog.CommentDialog;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.application.MyApplication;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.PromptUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.utils.maputil.MapUtil;
import com.pelnolia.cheza.chargingpile.vo.CollectInfo;
import com.pelnolia.cheza.chargingpile.vo.CollectVo;
import com.pelnolia.cheza.chargingpile.vo.StubDetailsInfo;
import com.pelnolia.cheza.chargingpile.vo.StubDtailsVo;
import com.zhy.http.okhttp.OkHttpUtils;

/**
 * 描述：充电站详情
 */

public class StubDetailActivity extends BaseActivity {
    private TextView tvGo;
    private TextView tvName;
    private TextView tvDistance;
    private TextView tvAddress;
    private TextView tvTime;
    private TextView tvPrice;
    private TextView tvTingfei;
    private TextView tvTotle;
    private TextView tvZhiliu;
    private TextView tvJiaoliu;
    private TextView tvCollect;
    private ImageView ivCollect;
    /**
     * Stays (0, 0) until the detail response arrives, so a navigation tap before that, or after a
     * failed request, passes zero coordinates.
     */
    private LatLng latLng = new LatLng(0, 0);
    /**
     * 0 means not a favourite and 1 means a favourite; each network callback sets it together with
     * collectId and the icon colour.
     */
    private int collectStatus = 0;
    /**
     * Server id of the favourite record, used only when deleting it; empty whenever collectStatus
     * is 0.
     */
    private String collectId = "";

    /**
     * Station id from the Intent extra "id", sent as parkId by the detail, add and status requests
     * and reused after login returns.
     */
    private String id;

    private RelativeLayout rlCollect;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_stub_detail);
        new MyNavigationBar.Builder(this).setLeftDefaloutIcon().setTitle("充电站详情").build();
    }

    @Override
    protected void initView() {
        tvGo = viewById(R.id.tv_ac_stubdetail_go);
        tvName = viewById(R.id.tv_ac_detail_name);
        tvDistance = viewById(R.id.tv_ac_detail_juli);
        tvAddress = viewById(R.id.tv_ac_detail_address);
        tvTime = viewById(R.id.tv_ac_detail_time);
        tvPrice = viewById(R.id.tv_ac_detail_price);
        tvTingfei = viewById(R.id.tv_ac_detail_tingchefei);
        tvTotle = viewById(R.id.tv_ac_detail_totle);
        tvZhiliu = viewById(R.id.tv_ac_detail_zhiliu);
        tvJiaoliu = viewById(R.id.tv_ac_detail_jiaoliu);

        tvCollect = viewById(R.id.tv_ac_detail_collect);
        ivCollect = viewById(R.id.iv_ac_detail);
        rlCollect = viewById(R.id.rl_ac_detail_collect);

    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
        searchAddress(id);
        // An empty token is treated as logged out, so no status request is made and the row is
        // drawn in its grey, not-favourited state; getToken must not return null here.
        if (!SharePreUtil.getUserInfo(mContext).getUser().getToken().equals("")) {
            checkCollect(id);
        } else {
            ivCollect.setImageResource(R.mipmap.icon_collect_un);
            tvCollect.setTextColor(Color.parseColor("#777777"));
        }
    }

    @Override
    protected void initClick() {
        tvGo.setOnClickListener(this);
        rlCollect.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_ac_stubdetail_go:
                    showDialog();
                    break;
                case R.id.rl_ac_detail_collect:
                    // A logged-out user is sent to LoginActivity with request code 111, and
                    // onActivityResult re-checks the favourite status when that screen returns.
                    if (SharePreUtil.getUserInfo(mContext).getUser().getToken().equals("")) {
                        ToastUtil.showShortToast(mContext, "亲，您还没有登录");
                        startActiveForResult(LoginActivity.class, 111);
                        return;
                    }
                    // Uses the state from the last status, add or delete response: 0 adds a
                    // favourite for the station, otherwise the stored collection id is deleted.
                    if (collectStatus == 0) {
                        doCollect(id);
                    } else {
                        cancleCollect(collectId);
                    }
                    break;
            }
        }

    }

    /**
     * Deletes the favourite by its collection id, using the login token as a bearer header.
     */
    private void cancleCollect(String collectId) {

        if (!NetworkUtil.checkNet(mContext)) {
            ToastUtil.showShortToast(mContext, "没网了，请检查网络");
            return;
        }
        Log.e(TAG, "doCollect");
        // The progress overlay is closed in both onFail and onAfter, so every path that reaches
        // the request dismisses it.
        PromptUtil.showTransparentProgress(mContext, false);
        OkHttpUtils.post().tag(mContext).url(BaseURL.BASE_URL + "api/parking/delCollection")
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .addParams("collectionId", collectId)
                .build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String response) {
                // The response body is not parsed: any success callback is taken as a completed
                // delete and resets the row to grey with status 0.
                ivCollect.setImageResource(R.mipmap.icon_collect_un);
                tvCollect.setTextColor(Color.parseColor("#777777"));
                StubDetailActivity.this.collectId = "";
                collectStatus = 0;

            }

            @Override
            public void onFail(int code, String msg) {
                PromptUtil.closeTransparentDialog();
                ToastUtil.showShortToast(mContext, msg);
            }

            @Override
            public void onAfter(int code) {
                PromptUtil.closeTransparentDialog();
            }
        });

    }

    /**
     * Adds the station as a favourite by parkId and reads the new collection id from the response,
     * so a later tap can delete it.
     */
    private void doCollect(String id) {
        if (!NetworkUtil.checkNet(mContext)) {
            ToastUtil.showShortToast(mContext, "没网了，请检查网络");
            return;
        }
        Log.e(TAG, "doCollect");
        PromptUtil.showTransparentProgress(mContext, false);
        OkHttpUtils.post().tag(mContext).url(BaseURL.BASE_URL + "api/parking/addCollection")
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .addParams("parkId", id)
                .build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String response) {
                CollectVo vo = JSON.parseObject(response, CollectVo.class);
                // A null object at any step of response → collection → collection id, or an empty
                // id, is handled as "not a favourite" and resets the state rather than storing a
                // blank id.
                if (vo == null || vo.getCollection() == null || vo.getCollection().getCollectionid() == null || vo.getCollection().getCollectionid().equals("")) {
                    collectId = "";
                    collectStatus = 0;
                    ivCollect.setImageResource(R.mipmap.icon_collect_un);
                    tvCollect.setTextColor(Color.parseColor("#777777"));
                } else {
                    CollectInfo info = vo.getCollection();
                    collectId = info.getCollectionid();
                    ivCollect.setImageResource(R.mipmap.icon_collect);
                    tvCollect.setTextColor(Color.parseColor("#ff9d12"));
                    collectStatus = 1;
                }
            }

            @Override
            public void onFail(int code, String msg) {
                PromptUtil.closeTransparentDialog();
                ToastUtil.showShortToast(mContext, msg);
            }

            @Override
            public void onAfter(int code) {
                PromptUtil.closeTransparentDialog();
            }
        });

    }

    /**
     * Builds the bottom-sheet navigation chooser and shows only the map apps whose packages are
     * installed.
     */
    private void showDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_daohuang, null);
        boolean isBaidu = MapUtil.isAvilible(mContext, "com.baidu.BaiduMap");
        boolean isGaoDe = MapUtil.isAvilible(mContext, "com.autonavi.minimap");
        // With neither app installed the user gets a toast and no dialog is shown.
        if (!isBaidu && !isGaoDe) {
            ToastUtil.showShortToast(mContext, "您手机里一个导航软件都没有，快去下载一个吧");
            return;
        }
        // The divider view_one is hidden when either app is missing, so it only appears when both
        // options are shown.
        if (!isGaoDe) {
            view.findViewById(R.id.tv_gaode).setVisibility(View.GONE);
            view.findViewById(R.id.view_one).setVisibility(View.GONE);
        }
        if (!isBaidu) {
            view.findViewById(R.id.tv_baidu).setVisibility(View.GONE);
            view.findViewById(R.id.view_one).setVisibility(View.GONE);

        }
        CommentDialog.Builder builder = new CommentDialog.Builder(mContext);
        final CommentDialog dialog = builder.fromBottom(true).setView(view).fullWidth().setCancelable(true).show();
        dialog.setOnClickListener(R.id.tv_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnClickListener(R.id.tv_baidu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both map options receive the same latLng as strings built by concatenation, e.g.
                // 30.5 becomes "30.5".
                MapUtil.startNaviBaidu(mContext, latLng.latitude + "", latLng.longitude + "");
                dialog.dismiss();
            }
        });
        dialog.setOnClickListener(R.id.tv_gaode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapUtil.startNaviGao(mContext, latLng.latitude + "", latLng.longitude + "");
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the station details with a GET request; no login header is needed.
     */
    private void searchAddress(String parkId) {
        if (!NetworkUtil.checkNet(mContext)) {
            ToastUtil.showShortToast(mContext, "没网了，请检查网络");
            return;
        }
        PromptUtil.showTransparentProgress(mContext, false);
        OkHttpUtils.get().tag(mContext).url(BaseURL.BASE_URL + "api/parking/getDetailsPark")
                .addParams("parkId", parkId)
                .build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String response) {
                StubDtailsVo vo = JSON.parseObject(response, StubDtailsVo.class);
                // Views are filled only when both the response object and its parkInfo are
                // present; otherwise the layout keeps its default text with no message.
                if (vo != null) {
                    StubDetailsInfo info = vo.getParkInfo();
                    if (info != null) {
                        setData(info);
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                PromptUtil.closeTransparentDialog();
                ToastUtil.showShortToast(mContext, msg);
            }

            @Override
            public void onAfter(int code) {
                PromptUtil.closeTransparentDialog();
            }
        });

    }

    private void setData(StubDetailsInfo info) {
        // latLng is set first so the navigation dialog uses this station's converted position.
        latLng = getLatlgt(info.getLat(), info.getLgt());
        tvName.setText(info.getParkingname());
        tvAddress.setText(info.getAdress());
        // Distance runs from the position stored in MyApplication to the station, whose
        // coordinates are converted a second time here.
        setDistance(tvDistance, MyApplication.getApp().getLatLng(), getLatlgt(info.getLat(), info.getLgt()));

        tvTingfei.setText("停车费  " + info.getElectricitymoney() + "元");
        tvTime.setText(info.getOperationtime());
        tvPrice.setText("充电费  " + info.getdCchargingPilePrice() + "元/度");
        tvZhiliu.setText("直流空闲：" + info.getdCfreechargingPilesNum() + "个");
        tvJiaoliu.setText("交流空闲：" + info.getaCfreechargingPilesNum() + "个");
        // The total is free plus in-use piles, e.g. 3 free and 5 in use gives "总桩数：8个".
        tvTotle.setText("总桩数：" + (info.getFreeChargingPilesNum() + info.getUseChargingPilesNum()) + "个");
    }


    /**
     * Below 1000 m the value is cut to whole metres, e.g. 856.7 shows "  856m"; otherwise it is
     * shown in km with one decimal, e.g. 1234 becomes 1.234 and shows "  1.2km".
     */
    private void setDistance(TextView tv, LatLng latLng, LatLng latLng2) {
        double distance = DistanceUtil.getDistance(latLng, latLng2);
        if (distance < 1000) {
            tv.setText("  " + (int) distance + "m");
        } else {
            distance = distance / 1000;
            // String.format uses the device's default locale, so the decimal separator may be a
            // comma on some devices.
            tv.setText("  " + String.format("%.1f", distance) + "km");
        }
    }

    /**
     * Treats the server's lat/lgt as GPS coordinates and converts them with the Baidu map SDK's
     * CoordinateConverter into Baidu map coordinates, which setDistance and navigation then use.
     */
    private LatLng getLatlgt(double lat, double lgt) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(lat, lgt));
        return converter.convert();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any resultCode, so the status is queried again even when the login screen
        // closed without a login.
        if (requestCode == 111) {
            checkCollect(id);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the server whether this station is already a favourite and applies the same rule as
     * doCollect: a missing or empty collection id means not favourited, otherwise the id is stored
     * and the row is drawn orange.
     */
    private void checkCollect(String id) {
        if (!NetworkUtil.checkNet(mContext)) {
            ToastUtil.showShortToast(mContext, "没网了，请检查网络");
            return;
        }
        PromptUtil.showTransparentProgress(mContext, false);
        // Uses POST with the bearer token from the saved login, so it only gives a meaningful
        // result once a token exists.
        OkHttpUtils.post().tag(mContext).url(BaseURL.BASE_URL + "api/parking/selCollectionById")
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .addParams("parkId", id)
                .build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String response) {
                CollectVo vo = JSON.parseObject(response, CollectVo.class);
                if (vo == null || vo.getCollection() == null || vo.getCollection().getCollectionid() == null || vo.getCollection().getCollectionid().equals("")) {
                    collectStatus = 0;
                    collectId = "";
                    ivCollect.setImageResource(R.mipmap.icon_collect_un);
                    tvCollect.setTextColor(Color.parseColor("#777777"));

                } else {
                    CollectInfo info = vo.getCollection();
                    collectId = info.getCollectionid();
                    ivCollect.setImageResource(R.mipmap.icon_collect);
                    tvCollect.setTextColor(Color.parseColor("#ff9d12"));
                    collectStatus = 1;
                }
            }

            @Override
            public void onFail(int code, String msg) {
                PromptUtil.closeTransparentDialog();
                ToastUtil.showShortToast(mContext, msg);
            }

            @Override
            public void onAfter(int code) {
                PromptUtil.closeTransparentDialog();
            }
        });
    }
}
