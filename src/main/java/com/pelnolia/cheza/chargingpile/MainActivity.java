/*
 * Main screen: a ViewPager with swiping turned off holds the map fragment at page 0 and the list
 * fragment at page 1. The exchange text toggles between them. The activity keeps the current
 * search filter (center lat/lgt, radius, isFree, isCharge). MapFragment updates it through
 * screenPoint, and a filter result from SelecteActivity updates it too. The filter is copied into
 * the list fragment's arguments when switching to the list. Search opens SearchActivity with the
 * map's location and city, and a new intent returns to the map and recenters it. It also listens
 * on EventBus for the "appOut" string. initData and initClick work on the views that initView
 * looks up.
 */
package com.pelnolia.cheza.chargingpile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.pelnolia.cheza.chargingpile.active.SearchActivity;
import com.pelnolia.cheza.chargingpile.active.SelecteActivity;
import com.pelnolia.cheza.chargingpile.adapter.ExchangeAdapter;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.custom.CanScrollViewPager;
import com.pelnolia.cheza.chargingpile.fragment.ListFragment;
import com.pelnolia.cheza.chargingpile.fragment.MapFragment;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.PromptUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.StringUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.vo.ChargeInfo;
import com.pelnolia.cheza.chargingpile.vo.ChargeVo;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements MapFragment.MyCallBack {

    /**
     * Request code for SelecteActivity. Its result is applied only when resultCode is 2.
     */
    public static final int SELECTE_CODE = 1;

    private ImageView mIvSelecte;
    private TextView mTvExchange;
    private CanScrollViewPager mVpAcMain;
    private TextView mTvSearch;
    private ExchangeAdapter mAdapter;
    private List<Fragment> datas = new ArrayList<>();
    private MapFragment mapFragment;
    private ListFragment listFragment;

    private int status = 0;
    private int mPosition = 0;//如果是搜索页面，点击切换页面前要返回地图页面。

    /**
     * Filter defaults until screenPoint or a filter result replaces them: radius 1000, both flags
     * 0, center (0, 0).
     */
    private int mRadius = 1000;
    private int isFree = 0;
    private int isCharge = 0;
    private double lat = 0;
    private double lgt = 0;

    private LatLng latLng0;
    private LatLng latLng1;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the list page needs switching back. The button label goes back to 列表 to match the
        // map page.
        if (mPosition != 0) {
            mVpAcMain.setCurrentItem(0);
            mTvExchange.setText("列表");
        }
        // Missing extras default to 0, so an intent without coordinates recenters the map at (0,
        // 0).
        double lat0 = intent.getDoubleExtra("lat", 0);
        double lgt0 = intent.getDoubleExtra("lgt", 0);
        mapFragment.resetCenter(new LatLng(lat0, lgt0));
    }

    @Override
    protected void initView() {
        mIvSelecte = (ImageView) viewById(R.id.iv_ac_main_selecte);
        mTvExchange = (TextView) viewById(R.id.tv_ac_main_exchange);
        mTvSearch = (TextView) viewById(R.id.tv_ac_main_search);
        mVpAcMain = (CanScrollViewPager) viewById(R.id.vp_ac_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 充电记录
     */
    private void chargeLog() {
        // Checked before the progress dialog is shown, so going offline never leaves a dialog
        // open.
        if (!NetworkUtil.checkNet(mContext)) {
            ToastUtil.showShortToast(mContext, "没有网了，请检查网络");
            return;
        }
        // 获取当前充电状态
        PromptUtil.showTransparentProgress(mContext, false);
        OkHttpUtils.get()
                .tag(this)
                .url(BaseURL.BASE_URL + "api/chargingpile/selChargingPile")
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        ChargeVo mVo = JSON.parseObject(result, ChargeVo.class);
                        if (mVo == null) return;
                        ChargeInfo vo = mVo.getLeaselog();
                        // Only a lease log whose finish value is 0 gets past this check.
                        if (vo == null || vo.getFinish() != 0) {
                            return;
                        }
                    }

                    @Override
                    public void onFail(int errCode, String msg) {
                        PromptUtil.closeTransparentDialog();
                        ToastUtil.showShortToast(mContext, msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        // onAfter closes the dialog on the success path too.
                        PromptUtil.closeTransparentDialog();
                    }
                });
    }

    @Override
    protected void initData() {
        // EventBus throws when the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // With swiping off, page changes come only from the buttons and onNewIntent.
        mVpAcMain.setEnable(false);//禁止滑动
        mapFragment = new MapFragment();
        listFragment = new ListFragment();
        datas.add(mapFragment);
        datas.add(listFragment);
        // The order of datas fixes the page indices: 0 is the map and 1 is the list. mPosition
        // checks and setCurrentItem calls rely on it.
        mAdapter = new ExchangeAdapter(getSupportFragmentManager(), datas);
        mVpAcMain.setAdapter(mAdapter);
        mVpAcMain.setCurrentItem(0);
        mVpAcMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tracks the shown page for the exchange toggle and for onNewIntent.
                mPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initClick() {
        mIvSelecte.setOnClickListener(this);
        mTvExchange.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ac_main_selecte:
                startActiveForResult(SelecteActivity.class, SELECTE_CODE);
                // rlMarkerStatus 1 means the map's marker layout is open. It is closed before
                // leaving the map.
                if (mapFragment.rlMarkerStatus == 1) {//点亮
                    mapFragment.closeLayout();
                }
                break;
            case R.id.tv_ac_main_exchange:
                if (mPosition == 0) {
                    // Switching to the list needs a location fix on the map, with both coordinates
                    // non-zero. The bundle carries the stored filter center lat/lgt, not the map's
                    // current position.
                    if (mapFragment.getCurrentLatitude() != 0 && mapFragment.getCurrentLongitude() != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putDouble("lat", lat);
                        bundle.putDouble("lgt", lgt);
                        bundle.putInt("radius", mRadius);
                        bundle.putInt("isFree", isFree);
                        bundle.putInt("isCharge", isCharge);
                        listFragment.setArguments(bundle);
                        mVpAcMain.setCurrentItem(1);
                        mTvExchange.setText("地图");
                        if (mapFragment.rlMarkerStatus == 1) {//点亮
                            mapFragment.closeLayout();
                        }
                    }
                } else {
                    // From the list page the toggle always goes back to the map, with no location
                    // check.
                    mVpAcMain.setCurrentItem(0);
                    mTvExchange.setText("列表");
                }
                break;
            case R.id.tv_ac_main_search:
                Intent intent = new Intent(mContext, SearchActivity.class);
                // Search is centered on the map's current location, not on the stored filter
                // center.
                intent.putExtra("lat", mapFragment.getCurrentLatitude());
                intent.putExtra("lgt", mapFragment.getCurrentLongitude());
                intent.putExtra("city", mapFragment.getCity());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void screenPoint(double lat, double lgt, int radius, int isFree, int isCharge) {
        this.lat = lat;
        this.lgt = lgt;
        mRadius = radius;
        this.isFree = isFree;
        this.isCharge = isCharge;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Filter results from SelecteActivity are applied only for request SELECTE_CODE,
        // resultCode 2 and non-null data.
        if (requestCode == SELECTE_CODE && resultCode == 2 && data != null) {
            String message = data.getStringExtra("value");
            mapFragment.setMessage(message);
            listFragment.setMessage(message);
            // The split list is read by position: 0 is a flag, 1 the radius, 2 isFree, 3 isCharge.
            // For example, [1, 2000, 0, 1] gives radius 2000, isFree 0 and isCharge 1. Because the
            // flag is "1", the center becomes the map's current location. Any other flag keeps the
            // previous lat/lgt. Non-numeric items make Integer.valueOf throw
            // NumberFormatException.
            ArrayList<String> list = StringUtil.breakString(message);
            mRadius = Integer.valueOf(list.get(1));
            isFree = Integer.valueOf(list.get(2));
            isCharge = Integer.valueOf(list.get(3));
            String flag = list.get(0);
            if (flag.equals("0") || flag.equals("1")) {
                lat = mapFragment.getCurrentLatitude();
                lgt = mapFragment.getCurrentLongitude();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the marker layout is open, a key press of any kind, not only Back, closes it and
        // is consumed.
        if (mapFragment.rlMarkerStatus == 1) {//点亮
            mapFragment.closeLayout();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appOut(String appOut) {
        // Every String posted on EventBus reaches this method, and only the exact text "appOut"
        // acts on the map.
        if (appOut.equals("appOut")) {
            mapFragment.appOut();
        }
    }

    @Override
    protected void onDestroy() {
        // Guarded the same way as registration, so unregistering is skipped when the activity
        // never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }
}
