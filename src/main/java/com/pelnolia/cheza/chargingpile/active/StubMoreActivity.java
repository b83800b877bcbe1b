/*
 * Shows a paged list of nearby stations fetched from the parking query endpoint, with pull-down
 * refresh and pull-up load-more through SwipeToLoadLayout. initData reads the address and
 * coordinates from the launching Intent, builds the adapter over the shared datas list and calls
 * autoRefresh, which only puts the layout into its refreshing state; the requests themselves are
 * issued from onRefresh and onLoadMore after a 200 ms delay. refresh asks for page 1 and replaces
 * datas, while more asks for pageNo + 1 and appends to it, so pageNo always names the last page
 * shown. Tapping an item's location action opens a bottom sheet offering Baidu or Gaode navigation
 * to that item's converted coordinates.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.example.srdlibrary.dialog.CommentDialog;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.adapter.StubListAdapter;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.commtentAdapter.OnItemClickListener;
import com.pelnolia.cheza.chargingpile.requestutils.RequestParams;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.utils.maputil.MapUtil;
import com.pelnolia.cheza.chargingpile.vo.StubAddItem;
import com.pelnolia.cheza.chargingpile.vo.StubAddVo;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近 更多
 */
public class StubMoreActivity extends BaseActivity  implements  OnRefreshListener, OnLoadMoreListener{

    private RecyclerView rvList;
    private SwipeToLoadLayout swipeToLoadLayout;

    private StubListAdapter mAdapter;
    private LinearLayoutManager mManager;
    /**
     * The adapter is built over this same list, so every update clears or appends here and then
     * calls notifyDataSetChanged rather than handing the adapter a new list.
     */
    private List<StubAddItem> datas = new ArrayList<>();
    public static final int PAGE_SIZE = 10;
    /**
     * Number of the last page appended: set to 1 by a non-empty refresh and incremented only after
     * a non-empty load-more, so an empty page is asked for again on the next pull.
     */
    private int pageNo = 1;
    private RelativeLayout rlEmpty;
    private double lat;//纬度
    private double lgt;//经度
    /**
     * Sent as the "address" query parameter with every page request.
     */
    private String address;



    @Override
    protected void setContent() {
        setContentView(R.layout.activity_stub_more);
        new MyNavigationBar.Builder(this)
                .setLeftDefaloutIcon()
                .setTitle("更多")
                .build();
    }

    @Override
    protected void initView() {
        rlEmpty = (RelativeLayout) viewById(R.id.rl_empty);

        rvList = (RecyclerView) viewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        //获取用户当前位置的经纬度
        address = getIntent().getStringExtra("address");
        // Missing extras give 0 for both coordinates, so the adapter then receives LatLng(0, 0).
        lat = getIntent().getDoubleExtra("lat", 0);
        lgt = getIntent().getDoubleExtra("lgt", 0);


        mManager = new LinearLayoutManager(mContext);
        mAdapter = new StubListAdapter(mContext, datas,new LatLng(lat,lgt));


        rvList.setLayoutManager(mManager);
        rvList.setAdapter(mAdapter);

        mAdapter.setOnLocationListener(new StubListAdapter.OnLocationListener() {
            @Override
            public void locationClick(int position) {
                // The item's coordinates are converted from GPS to Baidu's coordinate system once
                // here; both navigation handlers below use this converted value.
                LatLng latlgt = getLatlgt(datas.get(position).getLat(), datas.get(position).getLgt());

                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_daohuang, null);
                // Each navigation app is looked up by its package name through MapUtil.isAvilible.
                boolean isBaidu = MapUtil.isAvilible(mContext, "com.baidu.BaiduMap");
                boolean isGaode = MapUtil.isAvilible(mContext, "com.autonavi.minimap");

                // With neither app present, only a toast is shown and no dialog is built.
                if (!isBaidu && !isGaode) {
                    ToastUtil.showShortToast(mContext, "您手机里一个导航软件都没有，快去下载一个吧");
                    return;
                }

                // Each missing app's row is hidden together with view_one, so view_one stays
                // visible only when both apps are present; e.g. with only Baidu installed,
                // tv_gaode and view_one are hidden and tv_baidu remains.
                if (!isGaode) {
                    view.findViewById(R.id.tv_gaode).setVisibility(View.GONE);
                    view.findViewById(R.id.view_one).setVisibility(View.GONE);
                }
                if (!isBaidu) {
                    view.findViewById(R.id.tv_baidu).setVisibility(View.GONE);
                    view.findViewById(R.id.view_one).setVisibility(View.GONE);
                }
                ToastUtil.showCenterShortToast(mContext, "" + position);
                // The inflated view is shown as a full-width, cancelable sheet rising from the
                // bottom; the click handlers are attached only after show().
                final CommentDialog dialog = new CommentDialog.Builder(mContext)
                        .fromBottom(true)
                        .setView(view)
                        .fullWidth()
                        .setCancelable(true)
                        .show();


                dialog.setOnClickListener(R.id.tv_cancle, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.setOnClickListener(R.id.tv_baidu, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // MapUtil takes the converted latitude and longitude as strings, built
                        // here by concatenating each double with an empty string.
                        MapUtil.startNaviBaidu(mContext, latlgt.latitude + "", latlgt.longitude + "");
                        dialog.dismiss();
                    }
                });
                dialog.setOnClickListener(R.id.tv_gaode, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MapUtil.startNaviGao(mContext, latlgt.latitude+"",latlgt.longitude+"");
                        dialog.dismiss();
                    }
                });
            }
        });

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ToastUtil.showCenterShortToast(mContext,"dianjiletiaomu");
            }
        });
        // 首次加载，执行自动刷新
        autoRefresh();
    }

    /**
     * Feeds one point into a Baidu CoordinateConverter set to GPS input and returns the converted
     * LatLng.
     */
    private LatLng getLatlgt(double lat,double lgt){
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(lat,lgt));

        return converter.convert();
    }


    @Override
    protected void initClick() {

    }

    @Override
    public void onRefresh() {
        // The request is posted on the layout with a 200 ms delay, so it runs on the UI thread
        // after the refresh gesture has been handled.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 200);
    }

    /**
     * 下拉刷新
     */
    private void refresh() {
        // Without a network no request is made, so onAfter never runs; the spinner must be stopped
        // here instead.
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(this, "没网啦，请检查网络");
            swipeToLoadLayout.setRefreshing(false);
            return;
        }


        RequestParams params = new RequestParams(this);
        // A refresh always restarts from page 1 with PAGE_SIZE (10) items.
        params.add("pageNo", 1);
        params.add("pageSize", PAGE_SIZE);
        params.add("address", address);

        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "api/parking/queryByPage")
                .params(params.getMap())
                .build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                // datas is cleared before parsing, so a response without parkInfoPage leaves the
                // list empty and rlEmpty unchanged.
                datas.clear();
                mAdapter.notifyDataSetChanged();
                StubAddVo vo = JSON.parseObject(result, StubAddVo.class);
                if (vo != null && vo.getParkInfoPage() != null) {
                    List<StubAddItem> list = vo.getParkInfoPage().getData();
                    if (list != null && list.size() > 0) {
                        datas.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        // Resetting to 1 makes the next load-more ask for page 2.
                        pageNo = 1;
                        rlEmpty.setVisibility(View.GONE);
                    } else {
                        swipeToLoadLayout.setRefreshing(false);
                        // An empty first page shows the empty-state layout in place of the list.
                        rlEmpty.setVisibility(View.VISIBLE);

                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (message.equals("未登录")) {
                    ToastUtil.showShortToast(mContext, "登录过期或未登录，请登录");
                } else {
                    Log.e(TAG, "onFail: " + message);
                    ToastUtil.showShortToast(mContext, message);
                }
            }

            @Override
            public void onAfter(int code) {
                // onAfter ends the refresh indicator once the request finishes, whether it
                // succeeded or failed.
                swipeToLoadLayout.setRefreshing(false);
            }
        });

    }


    @Override
    public void onLoadMore() {
        // Same 200 ms delayed post as onRefresh, here leading to more().
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMore();
            }
        }, 200);
    }

    /**
     * 上拉加载
     */
    private void loadMore() {
        more();
    }

    /**
     * 自动刷新
     */
    private void autoRefresh() {
        // Posted so setRefreshing(true) runs once the layout is attached, rather than during
        // initData.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    private void more() {
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(this, "没网了，请检查网络");
            swipeToLoadLayout.setLoadingMore(false);
            return;
        }


        // An empty list means no page 1 has been loaded, so load-more stops without sending a
        // request.
        if (datas.isEmpty()) {
            swipeToLoadLayout.setLoadingMore(false);
            return;
        }

        RequestParams params = new RequestParams(this);
        // Asks for the page after the last one shown; e.g. after a refresh pageNo is 1, so page 2
        // is requested, and pageNo becomes 2 only if that page has items.
        params.add("pageNo", pageNo + 1);
        params.add("pageSize", PAGE_SIZE);
        params.add("address", address);
        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "api/parking/queryByPage")
                .params(params.getMap())
                .build().execute(new ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                StubAddVo vo = JSON.parseObject(result, StubAddVo.class);
                if (vo != null && vo.getParkInfoPage() != null) {
                    List<StubAddItem> list = vo.getParkInfoPage().getData();
                    if (list != null && list.size() > 0) {
                        datas.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        pageNo++;
                    } else {
                        // An empty page leaves pageNo unchanged and only reports that nothing more
                        // was found.
                        ToastUtil.showShortToast(mContext, "没有更多了...");
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (message.equals("未登录")) {
                    ToastUtil.showShortToast(mContext, "登录过期或未登录，请登录");
                } else {
                    ToastUtil.showShortToast(mContext, message);
                }
            }

            @Override
            public void onAfter(int code) {
                // onAfter ends the load-more indicator once the request finishes, on success and
                // on failure alike.
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    @Override
    public void onClick(View view) {


    }
}
