/*
 * Shows nearby charging-pile parking spots in a pull-to-refresh list fetched from the server's
 * nearbyPark endpoint. The query state (lat, lgt, radius, isFree, isCharge) comes from the
 * fragment arguments at the first lazy load, or from setMessage, which may first turn a city into
 * coordinates through Baidu suggestion search. Each fetch takes the same path: autoRefresh sets
 * the layout refreshing, onRefresh posts getPointByNet, and its callback replaces datas and
 * switches between the list and the empty view. Tapping a row opens StubDetailActivity with the
 * spot id, and its location button offers a bottom dialog for navigating with an installed map
 * app.
 */
package com.pelnolia.cheza.chargingpile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.example.srdlibrary.dialog.CommentDialog;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.active.StubDetailActivity;
import com.pelnolia.cheza.chargingpile.adapter.StubList2Adapter;
import com.pelnolia.cheza.chargingpile.application.MyApplication;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.base.LazyFragment;
import com.pelnolia.cheza.chargingpile.commtentAdapter.OnItemClickListener;
import com.pelnolia.cheza.chargingpile.requestutils.RequestParams;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.StringUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.utils.maputil.MapUtil;
import com.pelnolia.cheza.chargingpile.vo.PackInfo;
import com.pelnolia.cheza.chargingpile.vo.PackVo;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class ListFragment extends LazyFragment implements OnRefreshListener {
    public final static int PAGE_SIZE = 10;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView rvList;
    private StubList2Adapter mAdapter;
    private LinearLayoutManager mManager;
    private int pageNo = 1;
    /**
     * Backing list shared with the adapter; it is changed in place with clear and addAll and the
     * adapter is then notified, so the adapter keeps holding this same instance.
     */
    private List<PackInfo> datas = new ArrayList<>();
    private RelativeLayout rlEmpty;
    /**
     * Current query centre and filters, read only when onRefresh builds the request; written by
     * lazyLoad from the arguments or by setMessage.
     */
    private double lat;
    private double lgt;
    private int radius;
    private int isFree;
    private int isCharge;

    /**
     * Becomes true after the first lazy load starts its automatic refresh; setMessage refreshes on
     * its own only once this is set.
     */
    private boolean isFirst = false;
    /**
     * Set by setMessage so that a later lazyLoad keeps the filter instead of reloading the
     * argument values.
     */
    private boolean isFilter = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_layout, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected void initView() {
        swipeToLoadLayout = (SwipeToLoadLayout) viewById(R.id.refresh_layout);
        swipeToLoadLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is used, and each fetch replaces the whole list rather than
        // appending a page.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        rvList = (RecyclerView) viewById(R.id.swipe_target);
        rlEmpty = (RelativeLayout) viewById(R.id.rl_empty);
    }


    @Override
    protected void initData() {
        Log.e("hahahah", "initData: ");
    }


    /**
     * 联网请求数据
     *
     * @param plat       纬度
     * @param plgt       经度
     * @param pradius    范围筛选多大半径
     * @param pisfree    是否免费
     * @param pischarger 是否有充电
     */
    private void getPointByNet(double plat, double plgt, int pradius, int pisfree, int pischarger) {
        // With no network no callback will run, so the refreshing state is cleared here before
        // returning.
        if (!NetworkUtil.checkNet(getActivity())) {
            ToastUtil.showShortToast(getActivity(), "没网啦，请检查网络");
            swipeToLoadLayout.setRefreshing(false);
            return;
        }
        RequestParams params = new RequestParams();
        params.add("lat", plat + "");
        params.add("lgt", plgt + "");
        // The radius is sent multiplied by 1000, so a filter radius of 5 goes out as 5000.
        params.add("radius", pradius * 1000 + "");
        params.add("ifFree", pisfree + "");
        params.add("ifCharge", pischarger + "");
        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "api/parking/nearbyPark")
                .params(params.getMap()).build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Parse errors are caught below and only printed, leaving the list as it was;
                    // a null PackVo likewise changes nothing.
                    PackVo packVo = JSON.parseObject(response, PackVo.class);
                    if (packVo != null) {
                        List<PackInfo> listData = packVo.getParkInfo();
                        if (listData != null && listData.size() > 0) {
                            datas.clear();
                            datas.addAll(listData);
                            mAdapter.notifyDataSetChanged();
                            rlEmpty.setVisibility(View.GONE);
                            rvList.setVisibility(View.VISIBLE);
                        } else {
                            // An empty or missing parkInfo clears the old results so they are not
                            // shown for the new query, swaps in the empty view and tells the user
                            // nothing was found nearby.
                            datas.clear();
                            mAdapter.notifyDataSetChanged();
                            rlEmpty.setVisibility(View.VISIBLE);
                            rvList.setVisibility(View.GONE);
                            ToastUtil.showShortToast(getActivity(), "您的附近没有找到充电桩");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(int code, String message) {
                // The failure message is shown as given and the list keeps its previous contents.
                ToastUtil.showShortToast(getActivity(), message);
            }

            @Override
            public void onAfter(int id) {
                // The refreshing state is cleared in this one place, not in onSuccess or onFail.
                swipeToLoadLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void lazyLoad() {
        Log.e("hahahah", "lazyLoad: ");
        // Without arguments nothing is set up, so the list gets no adapter or click handlers.
        if (getArguments() != null) {
            // A filter stored by setMessage before this first load keeps its values.
            if (!isFilter) {
                lat = getArguments().getDouble("lat");
                lgt = getArguments().getDouble("lgt");
                radius = getArguments().getInt("radius");
                isCharge = getArguments().getInt("isCharge");
                isFree = getArguments().getInt("isFree");
            }
            mManager = new LinearLayoutManager(getActivity());
            // The adapter gets the argument coordinates as its reference point, not the filtered
            // lat and lgt.
            mAdapter = new StubList2Adapter(getActivity(), datas, new LatLng(getArguments().getDouble("lat"), getArguments().getDouble("lgt")));
            rvList.setLayoutManager(mManager);
            rvList.setAdapter(mAdapter);
            mAdapter.setOnLocationListener(new StubList2Adapter.OnLocationListener() {
                @Override
                public void locationClick(int position) {
                    PackInfo packInfo = datas.get(position);
                    // The spot's coordinates are converted from GPS to Baidu coordinates before
                    // being handed to either navigation app.
                    final LatLng latlgt = getLatlgt(packInfo.getLat(), packInfo.getLgt());
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_daohuang, null);
                    // Map apps are detected by package name; each missing one hides its own entry
                    // and the shared divider view_one, so the divider stays only when both apps
                    // are installed.
                    boolean baidu = MapUtil.isAvilible(getActivity(), "com.baidu.BaiduMap");
                    boolean gaode = MapUtil.isAvilible(getActivity(), "com.autonavi.minimap");
                    if (!baidu && !gaode) {
                        ToastUtil.showShortToast(getActivity(), "您手机里一个导航软件都没有，快去下载一个吧");
                    } else {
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
                                MapUtil.startNaviBaidu(getActivity(), latlgt.latitude + "", latlgt.longitude + "");
                                dialog.dismiss();
                            }
                        });
                        dialog.setOnClickListener(R.id.tv_gaode, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MapUtil.startNaviGao(getActivity(), latlgt.latitude + "", latlgt.longitude + "");
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });

            mAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getActivity(), StubDetailActivity.class);
                    // The detail screen receives only the spot id, under the key id.
                    intent.putExtra("id", datas.get(position).getId());
                    startActivity(intent);
                }
            });

            // Only the first lazy load starts an automatic refresh; later calls rebuild the
            // adapter and listeners over the data already loaded.
            if (!isFirst) {
                autoRefresh();
                isFirst = true;
            }
        }
    }

    /**
     * Applies a filter given as one string that StringUtil.breakString must split into at least
     * four parts: city code, radius, free flag and charge flag. For example, parts 3, 5, 1, 0 look
     * up a point in Shanghai and set radius 5, isFree 1 and isCharge 0. Integer.valueOf throws on
     * a part that is not a number.
     */
    public void setMessage(String cityString) {
        ArrayList<String> arrayList = StringUtil.breakString(cityString);
        String city = "北京";
        String pcity = arrayList.get(0);
        String pradius = arrayList.get(1);
        String pisfree = arrayList.get(2);
        String pischarger = arrayList.get(3);
        // Codes 0 and 1 use the app's current location, so no lookup is needed.
        if (pcity.equals("0") || pcity.equals("1")) {
            lat = MyApplication.getApp().getLatLng().latitude;
            lgt = MyApplication.getApp().getLatLng().longitude;
        } else {
            // Codes other than 2 to 5 keep the default city set above.
            if (pcity.equals("2")) {
                city = "天津";
            }
            if (pcity.equals("3")) {
                city = "上海";
            }
            if (pcity.equals("4")) {
                city = "广州";
            }
            if (pcity.equals("5")) {
                city = "深圳";
            }
            // The suggestion result arrives asynchronously. lat and lgt change only when it comes
            // back, so the refresh for these cities starts there.
            final SuggestionSearch suggestionSearch = SuggestionSearch.newInstance();
            suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
                @Override
                public void onGetSuggestionResult(SuggestionResult res) {
                    // With no suggestion, lat and lgt stay unchanged, yet after the first load a
                    // refresh still runs so the new radius and flags take effect.
                    if (res == null || res.getAllSuggestions() == null || res.getAllSuggestions().isEmpty()) {
                        suggestionSearch.destroy();
                        if (isFirst) {
                            autoRefresh();
                        }
                        return;
                    }
                    // The point of the first suggestion becomes the query centre.
                    LatLng latLng = res.getAllSuggestions().get(0).pt;
                    lat = latLng.latitude;
                    lgt = latLng.longitude;
                    suggestionSearch.destroy();
                    if (isFirst) {
                        autoRefresh();
                    }
                }
            });
            suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword("市政府").city(city));
        }
        // Radius code 0 is mapped to 1000 before parsing.
        if (pradius.equals("0")) {
            pradius = "1000";
        }
        radius = Integer.valueOf(pradius);
        isFree = Integer.valueOf(pisfree);
        isCharge = Integer.valueOf(pischarger);
        isFilter = true;
        // Before the first lazy load the values are only stored. lazyLoad starts the first refresh
        // with them. After it, codes "0" and "1" refresh here, the others once the city is found.
        if (isFirst && (pcity.equals("0") || pcity.equals("1"))) {
            autoRefresh();
        }
    }

    /**
     * 经纬度转换（GPS坐标转百度坐标）
     */
    private LatLng getLatlgt(double latitude, double longitude) {
        // Treats the input as GPS (WGS84) coordinates and returns the same point in Baidu's
        // coordinate system.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(latitude, longitude));
        return converter.convert();
    }

    @Override
    public void onRefresh() {
        // The fetch starts 200 ms later and reads the fields only when it runs, so values set in
        // between are the ones sent.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPointByNet(lat, lgt, radius, isFree, isCharge);
            }
        }, 200);
    }

    /**
     * 设置自动刷新
     */
    private void autoRefresh() {
        // Posted to the layout's queue so it runs on the UI thread after pending layout work;
        // setting the refreshing state makes the layout call onRefresh, which starts the fetch.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }
}
