/*
 * Shows the user's orders as a paged list with pull-to-refresh and load-more. initData wires the
 * swipe layout and a RecyclerView whose adapter is built over the datas list, then starts a
 * refresh. Refresh requests page 1 and replaces the list; load more requests pageNo + 1 and
 * appends to it, with pageNo counting the pages loaded. Both requests send the stored bearer
 * token. On an error whose message carries a 401 status they post "appOut", overwrite the stored
 * login with blank values, then post "logout". Tapping an order opens one of two screens depending
 * on its finish flag.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.adapter.OrderAdapter;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.commtentAdapter.OnItemClickListener;
import com.pelnolia.cheza.chargingpile.requestutils.RequestParams;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.vo.AccountVo;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.vo.OrderInfo;
import com.pelnolia.cheza.chargingpile.vo.OrderItem;
import com.pelnolia.cheza.chargingpile.vo.OrderVo;
import com.pelnolia.cheza.chargingpile.vo.RigestVo;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class OrderActivity extends BaseActivity implements OnRefreshListener,OnLoadMoreListener{

    private RecyclerView rvList;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RelativeLayout rlEmpty;
    /**
     * List passed to mAdapter; every change to it is followed by notifyDataSetChanged so the
     * RecyclerView shows the same rows.
     */
    private List<OrderItem> datas = new ArrayList<>();
    private OrderAdapter mAdapter;
    /**
     * Rows asked for per page, used by both the refresh and the load-more requests.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Pages held in datas; a refresh that returns rows resets it to 1, and each load-more page
     * that returns rows adds one.
     */
    private int pageNo = 1;//已加载的页数

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_order);
        new MyNavigationBar.Builder(this)
                .setLeftDefaloutIcon()
                .setTitle("我的订单")
                .setRightIcon(R.mipmap.icon_tubiao)
                .setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The right-hand icon opens ChartActivity.
                        startActive(ChartActivity.class);
                    }
                })
                .build();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Views are looked up here rather than in initView, and this has to happen before
        // autoRefresh, which posts to swipeToLoadLayout.
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        rvList = (RecyclerView) findViewById(R.id.swipe_target);
        rlEmpty= (RelativeLayout) findViewById(R.id.rl_empty);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OrderAdapter(this,datas);
        rvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A finish value of 0 opens ChargeingActivity with the order id; any other value
                // opens StubDetailActivity with the order's park id, e.g. finish 1 passes
                // getParkid().
                if (datas.get(position).getFinish() == 0){
                    Intent intent = new Intent(mContext, ChargeingActivity.class);
                    intent.putExtra("id",datas.get(position).getId());
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(mContext,StubDetailActivity.class);
                    intent.putExtra("id",datas.get(position).getParkid());
                    startActivity(intent);
                }
            }
        });
        // First load: no request is made directly here, only the refresh indicator is turned on.
        autoRefresh();
    }


    //刷新
    @Override
    public void onRefresh() {
        // The request starts 200 ms later, run from the layout's message queue.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 200);
    }

    /**
     * 执行刷新任务
     */
    private void refresh() {
        // No request is sent, so the spinner is stopped here instead of in onAfter.
        if (!NetworkUtil.checkNet(this)){
            ToastUtil.showShortToast(this, "没网啦，请检查网络");
            swipeToLoadLayout.setRefreshing(false);
            return;
        }

        RequestParams params = new RequestParams(this);
        // Always page 1, so a refresh throws away any pages loaded earlier.
        params.add("pageNo",1);
        params.add("pageSize",PAGE_SIZE);

        OkHttpUtils
                .post()
                .tag(this)
                .url(BaseURL.BASE_URL+"api/order/queryByPage")
                .addHeader("Authorization","Bearer "+ SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .params(params.getMap())
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        // The list is cleared as soon as a success response arrives, before
                        // parsing. If the parse gives no order page or null data, the list stays
                        // empty and the empty view is left as it was.
                        datas.clear();
                        mAdapter.notifyDataSetChanged();
                        OrderVo orderVo = JSON.parseObject(s,OrderVo.class);
                        if (orderVo != null){
                            OrderInfo orderInfoPage = orderVo.getOrderInfoPage();
                            if (orderInfoPage != null){
                                List<OrderItem> data = orderInfoPage.getData();
                                if (data != null){
                                    if (data.size()>0){
                                        datas.addAll(data);
                                        mAdapter.notifyDataSetChanged();
                                        // pageNo goes back to 1 only when rows came back, matching
                                        // the single page now in datas.
                                        pageNo = 1;
                                        rlEmpty.setVisibility(View.GONE);
                                    }else {
                                        swipeToLoadLayout.setRefreshing(false);
                                        // An empty first page shows the empty view; onAfter also
                                        // stops the spinner.
                                        rlEmpty.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.showShortToast(mContext,msg);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        String message = e.getMessage();
                        // The status is the second colon-separated piece of the message. For
                        // example "HTTP: 401" splits into "HTTP" and " 401", and the trimmed "401"
                        // matches. Messages without a colon are skipped.
                        if (message != null && message.contains(":")){
                            String[] split = message.split(":");
                            String status = split[1];
                            Log.e("tag", "onError: "+status );
                            if (status.trim().equals("401")){
                                // Events go out in this order: "appOut" first, then the stored
                                // login is replaced, then "logout", so "logout" handlers read the
                                // already blanked record.
                                EventBus.getDefault().post("appOut");
                                //登陆状态 置为是退出
                                Login login = new Login();
                                // A blank nickname, token, avatar and username with a zero balance
                                // make up the signed-out record, saved in place of the current
                                // one.
                                RigestVo rigestVo = new RigestVo();
                                AccountVo account = new AccountVo();
                                rigestVo.setNickname("");
                                rigestVo.setToken("");
                                rigestVo.setHeadImg("");
                                rigestVo.setUsername("");
                                account.setBalance(0);
                                login.setAccount(account);
                                login.setUser(rigestVo);
                                SharePreUtil.setUserInfo(mContext,login);
                                EventBus.getDefault().post("logout");

                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        // The refresh spinner is stopped here whatever the outcome.
                        swipeToLoadLayout.setRefreshing(false);
                    }
                });

    }


    //加载更多
    @Override
    public void onLoadMore() {
        // Uses the same 200 ms delay as refresh before the request.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMore();
            }
        }, 200);

    }

    /**
     * 加载更多
     */
    private void loadMore(){
        // Only delegates to more.
        more();
    }

    /**
     * 自动刷新
     */
    private void autoRefresh(){
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                // Turning the indicator on is this screen's only trigger for the first load; it
                // relies on the layout reporting the refresh to the onRefresh listener set in
                // initData.
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }


    /**
     * 加载更多
     */
    private void more(){
        //若没有网，提示并不请求数据
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(this, "没网了，请检查网络");
            // No request is sent, so the loading indicator is stopped here instead of in onAfter.
            swipeToLoadLayout.setLoadingMore(false);//停止加载
            return;
        }

        //若没有数据，停止加载
        if (datas.isEmpty()) {
            //没有数据
            swipeToLoadLayout.setLoadingMore(false);
            // With nothing loaded there is no page to continue from, so load more stops; a refresh
            // has to fill the list first.
            return;
        }


        RequestParams params = new RequestParams(this);
        // Example: after a refresh pageNo is 1, so this asks for page 2. If rows come back pageNo
        // becomes 2, and the next load asks for page 3.
        params.add("pageNo", pageNo + 1);
        params.add("pageSize", PAGE_SIZE);
        OkHttpUtils
                .post()
                .tag(this)
                .url(BaseURL.BASE_URL+"api/order/queryByPage")
                .addHeader("Authorization","Bearer "+ SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .params(params.getMap())
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        OrderVo orderVo = JSON.parseObject(s,OrderVo.class);
                        if (orderVo != null){
                            OrderInfo orderInfoPage = orderVo.getOrderInfoPage();
                            if (orderInfoPage != null){
                                List<OrderItem> data = orderInfoPage.getData();
                                if (data != null){
                                    if (data.size()>0){
                                        datas.addAll(data);
                                        mAdapter.notifyDataSetChanged();
                                        // An empty page leaves pageNo unchanged, so the next load
                                        // more asks for the same page again.
                                        pageNo++;
                                    }else {
                                        ToastUtil.showShortToast(mContext,"没有更多了...");
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.showShortToast(mContext,msg);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        String message = e.getMessage();
                        if (message != null && message.contains(":")){
                            String[] split = message.split(":");
                            String status = split[1];
                            Log.e("tag", "onError: "+status );
                            // Same 401 handling as the refresh path: "appOut", blanked stored
                            // login, then "logout".
                            if (status.trim().equals("401")){
                                EventBus.getDefault().post("appOut");
                                //登陆状态 置为是退出
                                Login login = new Login();
                                RigestVo rigestVo = new RigestVo();
                                AccountVo account = new AccountVo();
                                rigestVo.setNickname("");
                                rigestVo.setToken("");
                                rigestVo.setHeadImg("");
                                rigestVo.setUsername("");
                                account.setBalance(0);
                                login.setAccount(account);
                                login.setUser(rigestVo);
                                SharePreUtil.setUserInfo(mContext,login);
                                EventBus.getDefault().post("logout");
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        // The load-more indicator is stopped here whatever the outcome.
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                });

    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }
}
