/*
 * Shows a Baidu map of nearby charging stations and drives the scan-to-charge flow. After layout,
 * initData measures the bottom station panel and starts a one-shot location fix, asking for
 * coarse-location permission first when needed. The fix centres the map, notifies the host
 * activity through MyCallBack and loads nearby stations, which are drawn as markers whose period
 * points back into parkInfo. Tapping a marker slides the panel up for that station, while the scan
 * button checks login, balance and camera permission before the scanner's result starts charging
 * on the server. On each resume a logged-in user's unfinished charge decides whether the scan or
 * the charging button shows, and permission results reach the annotated handlers through
 * Permissions4M by request code.
 */
package com.pelnolia.cheza.chargingpile.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.srdlibrary.dialog.CommentDialog;
import com.joker.annotation.PermissionsCustomRationale;
import com.joker.annotation.PermissionsDenied;
import com.joker.annotation.PermissionsGranted;
import com.joker.annotation.PermissionsNonRationale;
import com.joker.api.Permissions4M;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.active.ChargeEndActivity;
import com.pelnolia.cheza.chargingpile.active.ChargeingActivity;
import com.pelnolia.cheza.chargingpile.active.LoginActivity;
import com.pelnolia.cheza.chargingpile.active.MineActivity;
import com.pelnolia.cheza.chargingpile.active.RechargeActivity;
import com.pelnolia.cheza.chargingpile.active.ServiceActivity;
import com.pelnolia.cheza.chargingpile.active.StubDetailActivity;
import com.pelnolia.cheza.chargingpile.application.MyApplication;
import com.pelnolia.cheza.chargingpile.base.BaseFragment;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.requestutils.RequestParams;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.DisplayUtil;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.PromptUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.StringUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.utils.maputil.MapUtil;
import com.pelnolia.cheza.chargingpile.vo.AccountVo;
import com.pelnolia.cheza.chargingpile.vo.AccoutInfo;
import com.pelnolia.cheza.chargingpile.vo.ChargeInfo;
import com.pelnolia.cheza.chargingpile.vo.ChargeVo;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.vo.PackInfo;
import com.pelnolia.cheza.chargingpile.vo.PackVo;
import com.pelnolia.cheza.chargingpile.vo.RigestVo;
import com.pelnolia.cheza.chargingpile.vo.WalletVo;
import com.pelnolia.cheza.chargingpile.zxing.app.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Fills in BaseFragment's initView, initData and initClick hooks and its click handler; the map,
 * panel and lease fields below are shared by the map, network and permission callbacks.
 */
public class MapFragment extends BaseFragment {
    private TextureMapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;   // 声明LocationClient类
    private RelativeLayout rlZxing;
    private RelativeLayout rlCharging;
    private MapStatus ms;
    private RelativeLayout rlMine;
    private RelativeLayout rlService;
    private RelativeLayout rlMarker;
    /**
     * Measured height of the station panel in pixels, set by the runnable posted in initData; it
     * stays zero until then, so both panel animations move by nothing before the measurement.
     */
    private int markerLayoutHeight;
    /**
     * 1 while the station panel is shown and 0 while it is hidden; map taps and the locate button
     * call closeLayout only when it is 1.
     */
    public int rlMarkerStatus = 0;
    /**
     * Stations from the last nearbyPark reply; marker periods 1 to size refer into it, so it has
     * to change together with the drawn markers.
     */
    private List<PackInfo> parkInfo;
    /**
     * LOCATION_REQUEST (2) is the result code for returning from the settings screen, while
     * ACCESS_COARSE_LOCATION (1) and CAMERA_REQUEST (3) are the Permissions4M request codes that
     * the annotated handlers switch on.
     */
    public static final int LOCATION_REQUEST = 2;
    public static final int ACCESS_COARSE_LOCATION = 1;
    public static final int CAMERA_REQUEST = 3;
    /**
     * The host activity, taken in onAttach; each successful fix reports its position to it.
     */
    public MyCallBack callBack;
    private String statusId = "";
    private ImageView ivDaohang;
    private TextView tvDaohangName;
    private TextView tvDaohangDistance;
    private TextView tvDaohangFree;
    private TextView tvDaohangAll;
    private TextView tvDaohangPrice;
    private TextView tvDaohangAddress;
    /**
     * Centre of the latest station search: either the current position or the first POI of a city
     * search.
     */
    double lat = 0;
    double lgt = 0;
    /**
     * Geographic coordinates of the visible map's top-left and bottom-right corners, refreshed
     * each time a map move finishes.
     */
    private LatLng latLng0, latLng1;
    private String city;

    /**
     * The getters below return the last successful fix; the doubles stay 0 and the city stays null
     * until the first fix arrives.
     */
    public double getCurrentLatitude() {
        return currentLatitude;
    }

    public double getCurrentLongitude() {
        return currentLongitude;
    }

    public String getCity() {
        return city;
    }

    private double currentLatitude;
    private double currentLongitude;


    //设置回调借口
    public interface MyCallBack {
        /**
         * After each successful fix it is called with the fix position, a radius of 1000 and 0 for
         * both filters.
         */
        public void screenPoint(double lat, double lgt, int radius, int isFree, int isCharge);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement MyCallBack, otherwise this cast throws
        // ClassCastException while the fragment attaches.
        callBack = (MyCallBack) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is stored in the inherited view field before the base implementation runs
        // with the same arguments.
        view = inflater.inflate(R.layout.fragment_map_layout, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected void initView() {
        rlCharging = (RelativeLayout) viewById(R.id.rl_fg_map_charging);
        rlMarker = (RelativeLayout) viewById(R.id.rl_fg_map_marker);
        rlMine = (RelativeLayout) viewById(R.id.rl_fg_map_mine);
        rlService = (RelativeLayout) viewById(R.id.rl_fg_map_service);
        rlZxing = (RelativeLayout) viewById(R.id.rl_fg_map_zxing);
        ivDaohang = (ImageView) viewById(R.id.iv_fg_map_daohang);
        tvDaohangName = (TextView) viewById(R.id.tv_fg_map_name);
        tvDaohangDistance = (TextView) viewById(R.id.tv_fg_map_distance);
        tvDaohangFree = (TextView) viewById(R.id.tv_fg_map_free);
        tvDaohangAll = (TextView) viewById(R.id.tv_fg_map_all);
        tvDaohangPrice = (TextView) viewById(R.id.tv_fg_map_price);
        tvDaohangAddress = (TextView) viewById(R.id.tv_fg_map_address);

        mapView = (TextureMapView) viewById(R.id.map_view);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        // Zoom is kept between levels 5 and 21, and the scale and zoom controls stay hidden until
        // onMapLoaded can place them using the map's real size.
        baiduMap.setMaxAndMinZoomLevel(21, 5);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Park markers carry list index + 1 as their period (see addMarkers), so period -
                // 1 indexes parkInfo; any other period (the search centre's) opens nothing.
                int period = marker.getPeriod();
                if (parkInfo != null) {
                    if (period >= 1 && period <= parkInfo.size()) {
                        openLayout(period - 1, parkInfo.get(period - 1));
                        // The station's coordinates go through getLatlgt before the map centres on
                        // them at zoom 15.
                        ms = new MapStatus.Builder()
                                .target(getLatlgt(parkInfo.get(period - 1).getLat(), parkInfo.get(period - 1).getLgt())).zoom(15).build();
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
                    }
                }
                return false;
            }
        });
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Points are pixels from the map's top-left, so each control sits a fixed dp
                // distance in from the right or bottom edge; for example, the scale bar is placed
                // 50dp from the right and 25dp from the bottom.
                mapView.setScaleControlPosition(new Point(mapView.getWidth() - DisplayUtil.dip2px(getActivity(), 50),
                        mapView.getHeight() - DisplayUtil.dip2px(getActivity(), 25)));
                mapView.setZoomControlsPosition(new Point(DisplayUtil.dip2px(getActivity(), 10),
                        mapView.getHeight() - DisplayUtil.dip2px(getActivity(), 300)));
                baiduMap.setCompassPosition(new Point(mapView.getWidth() - DisplayUtil.dip2px(getActivity(), 33),
                        mapView.getHeight() - DisplayUtil.dip2px(getActivity(), 50)));
                mapView.showScaleControl(true);
                mapView.showZoomControls(true);

                // Adds a 38dp square locate button over the map, 30dp from the left edge and 175dp
                // above the bottom edge.
                ImageView view = new ImageView(getActivity());
                view.setBackground(getResources().getDrawable(R.mipmap.icon_position));
                MapViewLayoutParams lp = new MapViewLayoutParams.Builder()
                        .point(new Point(DisplayUtil.dip2px(getActivity(), 30),
                                mapView.getHeight() - DisplayUtil.dip2px(getActivity(), 175)))
                        .width(DisplayUtil.dip2px(getActivity(), 38)).height(DisplayUtil.dip2px(getActivity(), 38)).build();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any open station panel is closed first; the position is then fixed
                        // again, or the permission is requested when it is missing.
                        if (rlMarkerStatus == 1) {
                            closeLayout();
                        }
                        if (ActivityCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            locate();
                        } else {
                            requestLocationPermissions();
                        }
                    }
                });
                mapView.addView(view, lp);
            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                try {
                    // Converts the map view's corner pixels to coordinates; an exception from the
                    // projection is only logged, and the previous corners are kept.
                    Projection projection = baiduMap.getProjection();
                    latLng0 = projection.fromScreenLocation(new Point(mapView.getLeft(), mapView.getTop()));
                    latLng1 = projection.fromScreenLocation(new Point(mapView.getRight(), mapView.getBottom()));
                } catch (Exception e) {
                    Log.e("TAG", "onMapStatusChangeFinish: " + e.getMessage());
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The panel's height is known only after layout, so it is read in a posted runnable. A
        // negative bottom margin of that height places the panel just below the edge, and
        // openLayout later slides it up by the same amount.
        rlMarker.post(new Runnable() {
            @Override
            public void run() {
                markerLayoutHeight = rlMarker.getMeasuredHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMarker.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, -markerLayoutHeight);
            }
        });

        // Locates at once when coarse location is already granted; otherwise Permissions4M asks,
        // and locationGranted starts the fix if the user grants it.
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            requestLocationPermissions();
        }
    }

    @Override
    protected void initClick() {
        // These views all share this fragment's onClick; chargeLog can later swap the scan
        // button's listener, and openLayout swaps the navigate icon's.
        rlMarker.setOnClickListener(this);
        rlZxing.setOnClickListener(this);
        rlService.setOnClickListener(this);
        rlMine.setOnClickListener(this);
        ivDaohang.setOnClickListener(this);
        rlCharging.setOnClickListener(this);
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Log.e("TAG", "onMapClick: ");
                // closeLayout always animates from -height to 0, so it is called only while the
                // panel is open.
                if (rlMarkerStatus == 1) {
                    closeLayout();
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
    }

    /**
     * Lease id, pile id and pile type of the unfinished charge that chargeLog reported; they stay
     * null or 0 until such a reply arrives, and the charging button passes them on.
     */
    private String chargingpileId;
    private int chargingpiletype;
    private String id;

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_fg_map_charging:
                Intent i = new Intent(getActivity(), ChargeingActivity.class);
                i.putExtra("id", id);
                i.putExtra("chargingpileId", chargingpileId);
                i.putExtra("type", chargingpiletype);
                startActivity(i);
                break;
            case R.id.rl_fg_map_marker:
                Intent intent = new Intent(getActivity(), StubDetailActivity.class);
                // Uses the station whose index openLayout stored for the open panel; that index is
                // -1 while no panel is open.
                intent.putExtra("id", parkInfo.get(currentMarkerIndex).getId());
                startActivity(intent);
                break;
            case R.id.rl_fg_map_mine:
                startActive(MineActivity.class);
                break;
            case R.id.rl_fg_map_service:
                startActive(ServiceActivity.class);
                break;
            case R.id.rl_fg_map_zxing:
                // The checks run in order. A blank token sends the user to login. A stored balance
                // below 30 opens recharge with code 200, whose return refreshes the balance. Only
                // after both checks does camera permission decide between opening the scanner with
                // code 100 and asking for the permission.
                if (SharePreUtil.getUserInfo(getActivity()).getUser().getToken().equals("")) {
                    ToastUtil.showShortToast(getActivity(), "您还没有登录哦");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }

                if (SharePreUtil.getUserInfo(getActivity()).getAccount().getBalance() < 30) {
                    startActivityForResult(RechargeActivity.class, 200);
                    ToastUtil.showShortToast(getActivity(), "账户余额不足30元，请先充值");
                    return;
                }
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(CaptureActivity.class, 100);
                } else {
                    requestCameraPermissinos();
                }
                break;
        }
    }

    /**
     * Offers navigation to latLng in whichever of two map apps is installed, checked by package
     * name; with neither app installed it only shows a toast. Hiding either app's row also hides
     * the shared divider, so the divider stays only when both apps are present.
     */
    private void showDaohangDialog(final LatLng latLng) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_daohuang, null);
        boolean baidu = MapUtil.isAvilible(getActivity(), "com.baidu.BaiduMap");
        boolean gaode = MapUtil.isAvilible(getActivity(), "com.autonavi.minimap");
        if (!baidu && !gaode) {
            ToastUtil.showShortToast(getActivity(), "您手机里一个导航软件都没有，快去下载一个吧");
            return;
        }

        if (!gaode) {
            view.findViewById(R.id.tv_gaode).setVisibility(View.GONE);
            view.findViewById(R.id.view_one).setVisibility(View.GONE);
        }
        if (!baidu) {
            view.findViewById(R.id.tv_baidu).setVisibility(View.GONE);
            view.findViewById(R.id.view_one).setVisibility(View.GONE);
        }
        final CommentDialog dialog = new CommentDialog.Builder(getActivity()).fromBottom(true).setView(view).fullWidth().setCancelable(true).show();
        dialog.setOnClickListener(R.id.tv_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnClickListener(R.id.tv_baidu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinates are handed over as decimal strings built by concatenation, and
                // the dialog closes after the launch.
                MapUtil.startNaviBaidu(getActivity(), latLng.latitude + "", latLng.longitude + "");
                dialog.dismiss();
            }
        });
        dialog.setOnClickListener(R.id.tv_gaode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapUtil.startNaviGao(getActivity(), latLng.latitude + "", latLng.longitude + "");
                dialog.dismiss();
            }
        });
    }

    /**
     * Applies a filter string that StringUtil.breakString splits into at least four parts: a city
     * code, a radius in km, then the ifFree and ifCharge flags. Fewer parts throw
     * IndexOutOfBoundsException, and a non-numeric radius or flag throws NumberFormatException.
     * All overlays are cleared first.
     */
    public void setMessage(String m) {
        baiduMap.clear();
        String city = "北京";
        ArrayList<String> list = StringUtil.breakString(m);
        String callCity = list.get(0);
        String yuangli = list.get(1);
        String zx = list.get(2);
        String mf = list.get(3);
        int juli = 0;
        // A radius of "0" means the user chose none. The zoom is then computed for 50 km, so
        // getLevel(50000) gives 12, while "1000" is sent and getPointByNet turns it into a radius
        // parameter of 1000000. Any other value serves both purposes; for example, "3" gives
        // getLevel(3000) = 14 and a radius parameter of 3000.
        if (yuangli.equals("0")) {
            juli = 50;
            yuangli = "1000";
        } else {
            juli = Integer.valueOf(yuangli);
        }
        // Codes "0" and "1" search around the last fixed position, and codes "2" to "5" choose a
        // city name; any other code keeps the default city and still runs the city search.
        if ((!callCity.equals("0") && !callCity.equals("1"))) {
            if (callCity.equals("2")) {
                city = "天津";
            }
            if (callCity.equals("3")) {
                city = "上海";
            }
            if (callCity.equals("4")) {
                city = "广州";
            }
            if (callCity.equals("5")) {
                city = "深圳";
            }
            jiansuoAddress("市政府", city, juli, yuangli, zx, mf);
        } else {
            // This branch uses currentLatitude and currentLongitude, which are both 0 before the
            // first successful fix.
            lat = currentLatitude;
            lgt = currentLongitude;
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(new LatLng(lat, lgt)).zoom(getLevel(juli * 1000));
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            getPointByNet(lat, lgt, Integer.valueOf(yuangli), Integer.valueOf(zx), Integer.valueOf(mf));
        }
    }

    /**
     * Runs an asynchronous city POI search for address, asking for at most two results on page
     * number 1. The first hit becomes the search centre: it gets a plain location marker and a
     * zoom fitted to juli kilometres, and goes to getPointByNet with the string filters parsed as
     * integers. The search object is destroyed on both the empty path and the found path.
     */
    private void jiansuoAddress(String address, String city, final int juli, final String yuangli, final String zx, final String mf) {
        final PoiSearch search = PoiSearch.newInstance();
        search.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                List<PoiInfo> nodelist = poiResult.getAllPoi();
                if (nodelist == null || nodelist.size() == 0) {
                    search.destroy();
                    return;
                }
                lat = nodelist.get(0).location.latitude;
                lgt = nodelist.get(0).location.longitude;
                setMarker(baiduMap, R.mipmap.icon_location, new LatLng(lat, lgt));
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(new LatLng(lat, lgt)).zoom(getLevel(juli * 1000));
                baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                getPointByNet(lat, lgt, Integer.valueOf(yuangli), Integer.valueOf(zx), Integer.valueOf(mf));
                search.destroy();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
        PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
        poiCitySearchOption.keyword(address);
        poiCitySearchOption.city(city);
        poiCitySearchOption.pageCapacity(2);
        poiCitySearchOption.pageNum(1);
        search.searchInCity(poiCitySearchOption);
    }

    /**
     * Draws a marker with no period, used for the search centre; anchor 0.5, 0.5 puts the image's
     * centre on the point.
     */
    public void setMarker(BaiduMap baiduMap, int id, LatLng latLng) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(id);
        MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmap).anchor(0.5f, 0.5f);
        baiduMap.addOverlay(option);
    }

    /**
     * Index into parkInfo of the station shown in the panel, or -1 while the panel is closed;
     * openLayout and closeLayout keep it paired with rlMarkerStatus.
     */
    private int currentMarkerIndex = -1;

    /**
     * Fills the panel with one station's details and shows it. Clicking the station already shown
     * returns early, and the slide-up runs only when coming from closed (-1), so moving from one
     * marker to another just refreshes the texts.
     */
    private void openLayout(int index, final PackInfo info) {
        if (index == currentMarkerIndex) return;
        if (currentMarkerIndex == -1) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rlMarker, "translationY", 0, -markerLayoutHeight);
            objectAnimator.setDuration(400);
            objectAnimator.start();
        }
        currentMarkerIndex = index;
        rlMarkerStatus = 1;
        Log.e("tag", "openLayout: " + info.toString());
        tvDaohangName.setText(info.getParkingname());
        tvDaohangFree.setText(info.getFreeChargingPilesNum() + "个空闲桩");
        // If both counts are numbers, Java adds them before appending the text; for example, 3
        // free and 5 in use give 8.
        tvDaohangAll.setText(info.getFreeChargingPilesNum() + info.getUseChargingPilesNum() + "个充电桩");
        tvDaohangPrice.setText(info.getdCchargingPilePrice() + "元/度");
        tvDaohangAddress.setText(info.getAdress());
        // Measures from the last fixed position to the station's converted coordinates, so before
        // any fix the distance is taken from 0, 0.
        setDistance(tvDaohangDistance, new LatLng(currentLatitude, currentLongitude), getLatlgt(info.getLat(), info.getLgt()));
        // The navigate icon's listener is replaced on each open, so it always targets the station
        // currently shown.
        ivDaohang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDaohangDialog(getLatlgt(info.getLat(), info.getLgt()));
            }
        });
    }

    public void closeLayout() {
        // Slides the panel back down by its measured height over 300 ms, then marks it closed and
        // clears the shown index.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rlMarker, "translationY", -markerLayoutHeight, 0);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        rlMarkerStatus = 0;
        currentMarkerIndex = -1;
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        Log.e("tag", "onResume: ");
        // For a logged-in user, meaning a non-empty stored token, each resume asks the server
        // whether a charge is still running.
        if (!SharePreUtil.getUserInfo(getActivity()).getUser().getToken().equals("")) {
            chargeLog();
        }
    }

    /**
     * Posts to ifFinish with the bearer token. The reply's leaselog sets the lease fields used by
     * the charging button, and its finish value decides which of the scan and charging buttons is
     * visible. A missing reply or leaselog changes nothing, and finish values other than 0, 1 and
     * 2 only update the lease fields.
     */
    private void chargeLog() {
        if (!NetworkUtil.checkNet(getActivity())) {
            ToastUtil.showShortToast(getActivity(), "没有网了，请检查网络");
            return;
        }
        OkHttpUtils.post().tag(this)
                .url(BaseURL.BASE_URL + "api/chargingpile/ifFinish")
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(getActivity()).getUser().getToken())
                .build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                ChargeVo charge = JSON.parseObject(result, ChargeVo.class);
                if (charge != null) {
                    final ChargeInfo leaselog = charge.getLeaselog();
                    if (leaselog != null) {
                        chargingpiletype = leaselog.getChargingpiletype();
                        id = leaselog.getId();
                        chargingpileId = leaselog.getChargingpileId();
                        int finish = leaselog.getFinish();
                        // finish 0 means charging is under way, so only the charging button is
                        // offered.
                        if (finish == 0) {
                            rlZxing.setVisibility(View.GONE);
                            rlCharging.setVisibility(View.VISIBLE);
                        } else if (finish == 1) {
                            rlZxing.setVisibility(View.VISIBLE);
                            rlCharging.setVisibility(View.GONE);
                            rlZxing.setOnClickListener(MapFragment.this);
                        } else if (finish == 2) {
                            rlZxing.setVisibility(View.GONE);
                            rlCharging.setVisibility(View.VISIBLE);
                            // From here on a scan-button tap opens the charge-end screen with
                            // status "2". A later response with finish 1 shows the button again
                            // with its own listener.
                            rlZxing.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getActivity(), ChargeEndActivity.class);
                                    i.putExtra("id", leaselog.getId());
                                    i.putExtra("status", "2");
                                    i.putExtra("chargingpileId", leaselog.getChargingpileId());
                                    startActivity(i);
                                    rlZxing.setVisibility(View.VISIBLE);
                                    rlCharging.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                ToastUtil.showShortToast(getActivity(), message);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                Log.e("tag", "onError: " + e.getMessage() + " " + id);
                // The status is the text between the first and second colon; for example, "failed:
                // 401" gives " 401", which trims to "401". A message without a colon is ignored.
                if (e.getMessage() != null && e.getMessage().contains(":")) {
                    String[] split = e.getMessage().split(":");
                    String status = split[1];
                    Log.e("tag", "onError: " + status);
                    // A 401 overwrites the stored login with a blank user and zero balance, so the
                    // empty-token checks elsewhere treat the user as logged out; "appOut" is
                    // posted before the reset and "logout" after it.
                    if (status.trim().equals("401")) {
                        EventBus.getDefault().post("appOut");
                        Login login = new Login();
                        RigestVo userInfo = new RigestVo();
                        AccountVo accountInfo = new AccountVo();
                        userInfo.setNickname("");
                        userInfo.setToken("");
                        userInfo.setHeadImg("");
                        userInfo.setUsername("");
                        accountInfo.setBalance(0);
                        login.setAccount(accountInfo);
                        login.setUser(userInfo);
                        SharePreUtil.setUserInfo(getActivity(), login);
                        EventBus.getDefault().post("logout");
                    }
                }
            }

            @Override
            public void onAfter(int id) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // A location client that is still waiting for a fix is stopped together with the map view.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    private void requestCameraPermissinos() {
        // Both request helpers go through Permissions4M with the codes that the annotated handlers
        // switch on, and page type 0.
        Permissions4M.get(this).requestPermissions(Manifest.permission.CAMERA)
                .requestCodes(CAMERA_REQUEST)
                .requestPageType(0)
                .request();
    }

    private void requestLocationPermissions() {
        Permissions4M.get(this).requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                .requestCodes(ACCESS_COARSE_LOCATION)
                .requestPageType(0)
                .request();
    }

    /**
     * Starts a one-shot fix with a new client on every call; the client is configured before its
     * listener is registered and started, and MyLocationListener stops it after the first usable
     * fix.
     */
    private void locate() {
        // A client still waiting for a fix is stopped before it is replaced.
        if (locationClient != null) {
            locationClient.stop();
        }
        //创建一个百度定位的实例
        locationClient = new LocationClient(getActivity().getApplicationContext());
        //声明定位参数
        initLocationOptions();
        //注册监听函数
        locationClient.registerLocationListener(new MyLocationListener());
        //开启
        locationClient.start();
    }

    /**
     * Asks for a single high-accuracy fix with GPS and the address included; the address supplies
     * the city that the listener stores.
     */
    private void initLocationOptions() {
        //进行一系列的设置
        LocationClientOption locationOption = new LocationClientOption();
//可选，设置定位模式，高精度、低功耗、仅设备 默认高精度
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        // bd09ll is the Baidu map's own coordinate type, so the fix is drawn as is, while station
        // coordinates go through getLatlgt.
        locationOption.setCoorType("bd09ll");

//可选，0，即仅定位一次
        locationOption.setScanSpan(0);

//可选，设置是否需要地址信息
        locationOption.setIsNeedAddress(true);

//可选，设置是否使用gps
        locationOption.setOpenGps(true);

        locationOption.setLocationNotify(true);

        locationOption.setIsNeedLocationDescribe(false);

        locationOption.setIsNeedLocationPoiList(false);

//可选，设置是否在stop的时候杀死进程
        locationOption.setIgnoreKillProcess(false);

        locationOption.SetIgnoreCacheException(false);

        locationOption.setEnableSimulateGps(false);

        locationClient.setLocOption(locationOption);
    }

    //注册监听函数
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Any longitude below 1e-10, zero and negative values included, counts as a failed
            // fix: a toast is shown and the method returns before the client is stopped.
            if (bdLocation.getLongitude() < 0.0000000001) {
                Toast.makeText(getActivity(), "定位失败，请重新定位或退出重试", Toast.LENGTH_LONG).show();
                return;
            }
            String address = bdLocation.getAddrStr();
            String city = bdLocation.getCity();

            // A usable fix updates the app-wide address and city, moves the own-location dot and
            // the map centre, notifies the host, then reloads stations and stops the client.
            MyApplication.getApp().setAddStr(address);
            MyApplication.getApp().setCity(city);
            setMyLocation(bdLocation);
            callBack.screenPoint(bdLocation.getLatitude(), bdLocation.getLongitude(), 1000, 0, 0);
            // The stations of this fix replace the earlier markers.
            baiduMap.clear();
            // getPointByNet multiplies this 1000 by 1000, so the request carries a radius
            // parameter of 1000000.
            getPointByNet(bdLocation.getLatitude(), bdLocation.getLongitude(), 1000, 0, 0);
            locationClient.stop();
        }
    }

    /**
     * Records the fix as the current position in the fields, the application's LatLng and the
     * city. It then shows the fix as the own-location dot in NORMAL mode with no custom icon and
     * animates to it at zoom 15. For a null location, or before the map view exists, nothing
     * happens.
     */
    private void setMyLocation(BDLocation bdLocation) {
        if (bdLocation == null || mapView == null) {
            return;
        }
        MyLocationData data = new MyLocationData.Builder().latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude()).build();
        currentLatitude = bdLocation.getLatitude();
        currentLongitude = bdLocation.getLongitude();
        MyApplication.getApp().setLatLng(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
        city = bdLocation.getCity();

        if (baiduMap != null) {
            baiduMap.setMyLocationData(data);

            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, false,
                    null
            );
            baiduMap.setMyLocationConfigeration(config);
            ms = new MapStatus.Builder().target(new LatLng(currentLatitude, currentLongitude)).zoom(15).build();
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
        }
    }

    /**
     * Permissions4M calls this on a grant: code 1 starts the fix, and code 3 opens the scanner
     * with result code 100, which onActivityResult handles.
     */
    @PermissionsGranted({ACCESS_COARSE_LOCATION, CAMERA_REQUEST})
    public void locationGranted(int requestCode) {
        switch (requestCode) {
            case ACCESS_COARSE_LOCATION:
                locate();
                break;
            case CAMERA_REQUEST:
                startActivityForResult(CaptureActivity.class, 100);
                break;
        }
    }

    /**
     * On a denial, a dialog explains the need, and its confirm button asks again with the same
     * code, without requestOnRationale or a page type.
     */
    @PermissionsDenied({ACCESS_COARSE_LOCATION, CAMERA_REQUEST})
    public void denied(int requestCode) {
        switch (requestCode) {
            case ACCESS_COARSE_LOCATION:
                new AlertDialog.Builder(getActivity())
                        .setMessage("定位权限申请：\n我们需要您开启定位权限，来给您提供更好的服务")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Permissions4M.get(MapFragment.this).requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                                        .requestCodes(ACCESS_COARSE_LOCATION).request();
                            }
                        }).show();
                break;
            case CAMERA_REQUEST:
                new AlertDialog.Builder(getActivity())
                        .setMessage("相机权限申请：\n我们需要您开启相机权限，来给您提供更好的服务")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Permissions4M.get(MapFragment.this).requestPermissions(Manifest.permission.CAMERA)
                                        .requestCodes(CAMERA_REQUEST).request();
                            }
                        }).show();
                break;
        }
    }

    /**
     * Reached through the proxy's customRationale for codes 1 and 3; confirming asks again through
     * requestOnRationale and dismisses the dialog.
     */
    @PermissionsCustomRationale({ACCESS_COARSE_LOCATION, CAMERA_REQUEST})
    public void customRationale(int requestCode) {
        switch (requestCode) {
            case ACCESS_COARSE_LOCATION:
                new AlertDialog.Builder(getActivity())
                        .setMessage("定位权限申请：\n我们需要您开启定位权限，来给您提供更好的服务")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Permissions4M.get(MapFragment.this).requestOnRationale()
                                        .requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                                        .requestCodes(ACCESS_COARSE_LOCATION).request();
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case CAMERA_REQUEST:
                new AlertDialog.Builder(getActivity())
                        .setMessage("相机权限申请：\n我们需要您开启相机权限，来给您提供更好的服务")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Permissions4M.get(MapFragment.this).requestOnRationale()
                                        .requestPermissions(Manifest.permission.CAMERA)
                                        .requestCodes(CAMERA_REQUEST).request();
                                dialog.dismiss();
                            }
                        }).show();
                break;
        }
    }

    @PermissionsNonRationale({ACCESS_COARSE_LOCATION})
    public void nonRationale(int requestCode, final Intent intent) {
        switch (requestCode) {
            case ACCESS_COARSE_LOCATION:
                new AlertDialog.Builder(getActivity())
                        .setMessage("用户您好，我们需要您开启定位权限\n请点击前往设置页面，来给您提供更好的服务")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(intent, LOCATION_REQUEST);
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
                break;
            case CAMERA_REQUEST:
                new AlertDialog.Builder(getActivity())
                        .setMessage("用户您好，我们需要您开启相机权限\n请点击前往设置页面，来给您提供更好的服务")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This branch also starts the intent with LOCATION_REQUEST, so its
                                // return goes through the location check in onActivityResult.
                                startActivityForResult(intent, LOCATION_REQUEST);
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
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results go to Permissions4M before the base class, and it dispatches them to the
        // annotated handlers by request code.
        Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The checks are independent ifs. Code 2 returns from the settings screen and rechecks
        // location, 3 rechecks the camera, 100 with RESULT_OK carries the scanned equipment id to
        // charging, and 200 returns from recharge and refreshes the stored balance.
        if (requestCode == LOCATION_REQUEST) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locate();
            } else {
                requestLocationPermissions();
            }
        }
        if (requestCode == CAMERA_REQUEST) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermissinos();
            }
        }
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String scanResult = data.getStringExtra(CaptureActivity.SCAN_RESULT);
            // A missing or empty scan result shows an error toast, and no charge request is sent.
            if (scanResult == null || scanResult.equals("")) {
                ToastUtil.showShortToast(getActivity(), "出错了，请稍后重试");
            } else {
                charging(scanResult);
            }
        }
        if (requestCode == 200) {
            refresh();
        }
    }

    /**
     * Posts the scanned id as equipmentId to noChargingPile while a modal progress dialog shows. A
     * reply with a leaselog switches to the charging button and opens the charging screen with
     * that lease's id, pile id and type. onAfter closes the dialog, and so does onFail.
     */
    private void charging(String equipmentId) {
        if (!NetworkUtil.checkNet(getActivity())) {
            ToastUtil.showShortToast(getActivity(), "没有网了，请检查网络");
            return;
        }
        PromptUtil.showTransparentProgress(getActivity(), false);
        OkHttpUtils.post().tag(this)
                .url(BaseURL.BASE_URL + "api/chargingpile/noChargingPile")
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(getActivity()).getUser().getToken())
                .addParams("equipmentId", equipmentId).build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                ChargeVo charge = JSON.parseObject(result, ChargeVo.class);
                if (charge != null) {
                    ChargeInfo leaselog = charge.getLeaselog();
                    if (leaselog != null) {
                        rlCharging.setVisibility(View.VISIBLE);
                        rlZxing.setVisibility(View.GONE);
                        Intent i = new Intent(getActivity(), ChargeingActivity.class);
                        i.putExtra("id", leaselog.getId());
                        Log.e("srdtag", "onSuccess: id = " + leaselog.getId() + "   chargingpileid=" + leaselog.getChargingpileId());
                        i.putExtra("chargingpileId", leaselog.getChargingpileId());
                        i.putExtra("type", leaselog.getChargingpiletype());
                        startActivity(i);
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                PromptUtil.closeTransparentDialog();
                ToastUtil.showShortToast(getActivity(), message);
            }

            @Override
            public void onAfter(int id) {
                PromptUtil.closeTransparentDialog();
            }
        });
    }

    /**
     * Fetches stations around (lat, lgt). juli is multiplied by 1000 for the radius parameter, so
     * 5 gives "5000", and isFree and isCharge are sent as ifFree and ifCharge. parkInfo takes
     * whatever list arrives, and only a non-empty list is drawn; markers are not cleared here, so
     * callers clear the map first.
     */
    private void getPointByNet(double lat, double lgt, int juli, int isFree, int isCharge) {
        if (!NetworkUtil.checkNet(getActivity())) {
            ToastUtil.showShortToast(getActivity(), "没网啦，请检查网络");
            return;
        }
        PromptUtil.showTransparentProgress(getActivity(), false);
        RequestParams params = new RequestParams();
        params.add("lat", lat + "");
        params.add("lgt", lgt + "");
        params.add("radius", juli * 1000 + "");
        params.add("ifFree", isFree + "");
        params.add("ifCharge", isCharge + "");
        // A progress dialog opens before this request and closes in onAfter.
        OkHttpUtils.get().tag(this)
                .url(BaseURL.BASE_URL + "api/parking/nearbyPark").params(params.getMap()).build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                PackVo packVo = JSON.parseObject(result, PackVo.class);
                if (packVo != null) {
                    parkInfo = packVo.getParkInfo();
                    if (parkInfo != null && parkInfo.size() > 0) {
                        addMarkers(parkInfo);
                    } else {
                        ToastUtil.showShortToast(getActivity(), "您的附近没有找到充电桩");
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                ToastUtil.showShortToast(getActivity(), message);
            }

            @Override
            public void onAfter(int id) {
                PromptUtil.closeTransparentDialog();
            }
        });
    }

    /**
     * The station at index i gets period i + 1 through setMarker; for example, index 2 gets period
     * 3, which the click listener maps back to parkInfo.get(2).
     */
    private void addMarkers(List<PackInfo> parkInfo) {
        for (int i = 0; i < parkInfo.size(); i++) {
            PackInfo infoPack = parkInfo.get(i);
            setMarker(baiduMap, R.drawable.icon_map_marker, getLatlgt(infoPack.getLat(), infoPack.getLgt()), i);
        }
    }

    public void resetCenter(LatLng latLng) {
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }

    public void setMarker(BaiduMap baiduMap, int id, LatLng latLng, int period) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(id);
        // The stored period is the given index plus one, so the first station gets period 1.
        MarkerOptions option = new MarkerOptions().position(latLng).period(period + 1).icon(bitmap).anchor(0.5f, 0.5f);
        baiduMap.addOverlay(option);
    }

    /**
     * Treats server station coordinates as GPS and converts them to the map's coordinate type;
     * every station position is converted here before it is drawn, centred on or measured.
     */
    private LatLng getLatlgt(double lat, double lgt) {
        // 将GPS设备采集的原始GPS坐标转换成百度坐标
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(lat, lgt));
        return converter.convert();
    }

    /**
     * Straight-line distance in metres. At 1000 or more it shows kilometres with one decimal, so
     * 1500 gives "  1.5km"; below that it is cut to whole metres, so 850.7 gives "  850m".
     */
    private void setDistance(TextView view, LatLng conversion, final LatLng latLng) {
        //通过经纬度的转换获取两点间的距离
        double distance = DistanceUtil.getDistance(conversion, latLng);
        if (distance >= 1000) {
            view.setText("  " + String.format("%.1f", distance / 1000) + "km");
        } else {
            view.setText("  " + (int) distance + "m");
        }

    }


    public void appOut() {
        // Shows the scan button again and hides the charging button.
        rlZxing.setVisibility(View.VISIBLE);
        rlCharging.setVisibility(View.GONE);
    }

    /**
     * Reads one account-log entry (page 1, size 1) from queryByPage with the bearer token. The
     * reply's account balance is then written into the stored login, so the balance check in
     * onClick sees money added by a recharge.
     */
    private void refresh() {
        if (!NetworkUtil.checkNet(getActivity())) {
            ToastUtil.showShortToast(getActivity(), "没网啦，请检查网络");
            return;
        }
        RequestParams params = new RequestParams(getActivity());
        params.add("pageNo", 1);
        params.add("pageSize", 1);
        OkHttpUtils.post().tag(this)
                .url(BaseURL.BASE_URL + "api/account/queryByPage")
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(getActivity()).getUser().getToken()).params(params.getMap()).build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                WalletVo walletVo = JSON.parseObject(result, WalletVo.class);
                if (walletVo != null) {
                    walletVo.getAccountLogPage();
                    AccoutInfo accoutInfo = walletVo.getAccount();
                    Login login = SharePreUtil.getUserInfo(getActivity());
                    AccountVo account = login.getAccount();
                    account.setBalance(accoutInfo.getBalance());
                    login.setAccount(account);
                    SharePreUtil.setUserInfo(getActivity(),login);
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                ToastUtil.showShortToast(getActivity(), message);
            }

            @Override
            public void onAfter(int id) {

            }
        });
    }

    /**
     * Maps a radius in metres to a zoom level, with larger radii giving a lower zoom. Above 10000
     * gives 12, above 5000 gives 13, above 2000 gives 14, above 1000 gives 15, above 500 gives 16,
     * and anything up to 500 gives 19. The bounds are exclusive, so exactly 1000 gives 16.
     */
    private int getLevel(float juli) {
        if (juli > 10000) {
            return 12;
        }
        if (juli > 5000) {
            return 13;
        }
        if (juli > 2000) {
            return 14;
        }
        if (juli > 1000) {
            return 15;
        }
        if (juli > 500) {
            return 16;
        }
        return 19;
    }

}
