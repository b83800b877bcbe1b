/*
 * Shows the signed-in user's collected stations in a pull-to-refresh list that is loaded page by
 * page from the selCollection endpoint, and lets a row open its detail screen or start navigation
 * to it. initView builds the adapter over datas and ends with autoRefresh, which switches the
 * layout into its refreshing state and relies on the layout to report that through onRefresh.
 * onRefresh waits 200 ms, then getDataByNet reloads page 1; onLoadMore does the same for more,
 * which appends page pageNo + 1. Both requests send the stored token as a Bearer header. A 401
 * error wipes the stored user and posts logout events.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.content.Intent;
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
import com.pelnolia.cheza.chargingpile.adapter.CollectAdapter;
import com.pelnolia.cheza.chargingpile.application.MyApplication;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.commtentAdapter.OnItemClickListener;
import com.pelnolia.cheza.chargingpile.requestutils.RequestParams;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.utils.maputil.MapUtil;
import com.pelnolia.cheza.chargingpile.vo.AccountVo;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.vo.RigestVo;
import com.pelnolia.cheza.chargingpile.vo.StubAddInfo;
import com.pelnolia.cheza.chargingpile.vo.StubAddItem;
import com.pelnolia.cheza.chargingpile.vo.StubAddVo;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class CollectActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener,
        CollectAdapter.OnLocationListener,OnItemClickListener{
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView rvList;
    private CollectAdapter mAdapter;
    private LinearLayoutManager mManager;
    private RelativeLayout rlEmpty;
    /**
     * Rows the adapter was given when it was built. The list is never reassigned, only cleared and
     * appended to, and every change is followed by notifyDataSetChanged so the adapter redraws.
     */
    private List<StubAddItem> datas = new ArrayList<>();
    /**
     * Number of the last page merged into datas. A refresh that returns rows resets it to 1, and a
     * load-more increments it only when its page has rows. Example: after a refresh pageNo is 1,
     * load-more asks for page 2, and on success pageNo becomes 2, so the next request asks for
     * page 3.
     */
    private int pageNo=1;
    /**
     * Sent as pageSize by both the refresh and the load-more request.
     */
    public static final int PAGE_SIZE = 10;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_collect);
        // Navigation bar with the default back icon on the left and the collected-stations title.
        new MyNavigationBar.Builder(this)
                .setLeftDefaloutIcon()
                .setTitle("收藏站点")
                .build();
    }

    @Override
    protected void initView() {
        swipeToLoadLayout = viewById(R.id.refresh_layout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        rvList = viewById(R.id.swipe_target);
        rlEmpty = viewById(R.id.rl_empty);

        mManager = new LinearLayoutManager(mContext);
        rvList.setLayoutManager(mManager);
        // The adapter gets the application's LatLng once, at creation; reloading the list does not
        // pass a new location.
        mAdapter = new CollectAdapter(mContext,datas, MyApplication.getApp().getLatLng());
        rvList.setAdapter(mAdapter);
        mAdapter.setOnLocationListener(this);
        mAdapter.setOnItemClickListener(this);
        // Called last, once the listeners and adapter are attached, so the first load has an
        // adapter to fill.
        autoRefresh();
    }

    /**
     * Always requests page 1, whatever pageNo holds. Without a network it only shows a toast and
     * stops the refresh spinner.
     */
    private void getDataByNet() {
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(this, "没网啦，请检查网络");
            swipeToLoadLayout.setRefreshing(false);
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.add("pageNo", 1);
            requestParams.add("pageSize", PAGE_SIZE);
            OkHttpUtils.post()
                    .tag(mContext)
                    .url(BaseURL.BASE_URL + "api/parking/selCollection")
                    .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                    .params(requestParams.getMap())
                    .build()
                    .execute(new ResultCallBack() {
                        @Override
                        public void onFail(int status, String Message) {
                            ToastUtil.showShortToast(mContext, Message);
                        }

                        @Override
                        public void onSuccess(String result) {
                            // The list is emptied before the reply is parsed. A reply whose body
                            // or page is null therefore leaves an empty list instead of the
                            // previous rows.
                            datas.clear();
                            datas.clear();
                            mAdapter.notifyDataSetChanged();
                            StubAddVo stubAddVo = JSON.parseObject(result, StubAddVo.class);
                            if (stubAddVo != null ) {
                                StubAddInfo infoPage = stubAddVo.getParkInfoPage();
                                if(infoPage!=null) {
                                    List<StubAddItem> data = infoPage.getData();
                                    // A non-empty page fills the list and hides the empty view. An
                                    // empty or null data list shows rlEmpty. If the parsed object
                                    // or its page is null, rlEmpty keeps its current visibility.
                                    if (data != null && data.size() > 0) {
                                        datas.addAll(data);
                                        mAdapter.notifyDataSetChanged();
                                        // Resets paging so the next load-more asks for page 2.
                                        pageNo = 1;
                                        rlEmpty.setVisibility(View.GONE);
                                    } else {
                                        mAdapter.notifyDataSetChanged();
                                        swipeToLoadLayout.setRefreshing(false);
                                        rlEmpty.setVisibility(View.VISIBLE);
                                    }
                                }

                            }

                        }

                        @Override
                        public void onAfter(int id) {
                            // Stops the refresh spinner here; the branch that finds rows does not
                            // stop it itself and relies on this callback.
                            swipeToLoadLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            super.onError(call, e, i);
                            // The status is taken as the text after the first colon of the
                            // exception message. Example: "code: 401" splits into "code" and "
                            // 401", which trims to "401"; a message "a:b:c" yields "b".
                            if (e.getMessage() != null && e.getMessage().contains(":")) {
                                String status = e.getMessage().split(":")[1];
                                Log.e("tag", "onError: " + status);
                                if (status.trim().equals("401")) {
                                    // For 401, "appOut" is posted first. The stored login is then
                                    // overwritten with an empty user (blank nickname, token,
                                    // avatar and username) and a zero balance, and "logout" is
                                    // posted last. Later requests therefore send an empty Bearer
                                    // token.
                                    EventBus.getDefault().post("appOut");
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
                                    //发出登出广播
                                    EventBus.getDefault().post("logout");
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected void initClick() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onRefresh() {
        // Delays the load by 200 ms on the layout's own handler, so it runs on the main thread.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDataByNet();
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                more();
            }
        }, 200);
    }

    private void autoRefresh() {
        // Posted rather than called directly, so the refreshing state is set on a later pass of
        // the main thread's queue, after initView returns.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Appends page pageNo + 1. With no network, or while datas is empty, it only stops the
     * load-more indicator, so load-more does nothing until a refresh has put rows in the list.
     */
    private void more(){
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(this, "没网了，请检查网络");
            swipeToLoadLayout.setLoadingMore(false);
        } else {
            if (datas.isEmpty()) {
                swipeToLoadLayout.setLoadingMore(false);
            } else {
                RequestParams requestParams = new RequestParams();
                requestParams.add("pageNo", pageNo + 1);
                requestParams.add("pageSize", PAGE_SIZE);
                OkHttpUtils.post()
                        .tag(mContext)
                        .url(BaseURL.BASE_URL + "api/parking/selCollection")
                        .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                        .params(requestParams.getMap()).build()
                        .execute(new ResultCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                StubAddVo stubAddVo = JSON.parseObject(result, StubAddVo.class);
                                if(stubAddVo!=null){
                                    StubAddInfo infoPage = stubAddVo.getParkInfoPage();
                                    if(infoPage!=null){
                                        List<StubAddItem> data = infoPage.getData();
                                        if (data != null && data.size() > 0) {
                                            datas.addAll(data);
                                            mAdapter.notifyDataSetChanged();
                                            // pageNo advances only after a non-empty page. An
                                            // empty page shows the no-more toast and leaves pageNo
                                            // as it was, so the next pull asks for the same page
                                            // again.
                                            pageNo++;
                                        } else {
                                            ToastUtil.showShortToast(mContext, "没有更多了...");
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFail(int status, String Message) {
                                ToastUtil.showShortToast(mContext, Message);
                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // Same 401 handling as the refresh request: post "appOut", store
                                // an empty login, then post "logout".
                                super.onError(call, e, i);
                                if (e.getMessage() != null && e.getMessage().contains(":")) {
                                    String status = e.getMessage().split(":")[1];
                                    Log.e("tag", "onError: " + status);
                                    if (status.trim().equals("401")) {
                                        EventBus.getDefault().post("appOut");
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
                                        //发出登出广播
                                        EventBus.getDefault().post("logout");
                                    }
                                }
                            }

                            @Override
                            public void onAfter(int id) {
                                // Stops the load-more indicator, whether the page had rows or not.
                                swipeToLoadLayout.setLoadingMore(false);
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void locationClick(int pos) {
        // pos is used directly as an index into datas, so it must match the adapter's row order.
        final StubAddItem stubAddItem = datas.get(pos);
        // The station's coordinates are treated as GPS and converted by the Baidu map SDK before
        // they are handed to a navigation app.
        final LatLng latlgt = getLatlgt(stubAddItem.getLat(), stubAddItem.getLgt());
        final View inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_daohuang, null);
        // Two navigation apps are checked by package name. If neither is installed, a toast is
        // shown and no dialog opens. If only one is installed, the other's row and the shared
        // divider view_one are hidden, so the divider shows only when both are present.
        boolean baidu = MapUtil.isAvilible(mContext, "com.baidu.BaiduMap");
        boolean autoNav = MapUtil.isAvilible(mContext, "com.autonavi.minimap");
        if (!baidu && !autoNav) {
            ToastUtil.showShortToast(mContext, "您手机里一个导航软件都没有，快去下载一个吧");
            return;
        } else {
            if (!autoNav) {
                inflate.findViewById(R.id.tv_gaode).setVisibility(View.GONE);
                inflate.findViewById(R.id.view_one).setVisibility(View.GONE);
            }
            if (!baidu) {
                inflate.findViewById(R.id.tv_baidu).setVisibility(View.GONE);
                inflate.findViewById(R.id.view_one).setVisibility(View.GONE);
            }
        }

        // Full-width, cancelable dialog that opens from the bottom. Each navigation row launches
        // its app and then dismisses the dialog; the cancel row only dismisses it.
        final CommentDialog dialog = new CommentDialog.Builder(mContext)
                .fromBottom(true).setView(inflate)
                .fullWidth().setCancelable(true).show();
        dialog.setOnClickListener(R.id.tv_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnClickListener(R.id.tv_baidu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The converted latitude and longitude are passed as strings made by concatenating
                // each double with "".
                MapUtil.startNaviBaidu(mContext, latlgt.latitude + "",
                        latlgt.longitude + "");
                dialog.dismiss();
            }
        });
        dialog.setOnClickListener(R.id.tv_gaode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapUtil.startNaviGao(mContext, latlgt.latitude + "",
                        latlgt.longitude + "");
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(mContext, StubDetailActivity.class);
        // The detail screen receives the station id under the extra "id".
        intent.putExtra("id", datas.get(position).getId());
        startActivity(intent);
    }

    /**
     * Builds a LatLng from lat then lgt, marks the source as GPS and returns the converter's
     * result.
     */
    private LatLng getLatlgt(double lat, double lgt) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        LatLng sourceLatLng = new LatLng(lat, lgt);
        converter.coord(sourceLatLng);
        return converter.convert();
    }
}
