/*
 * Shows the user's balance and a paged list of account log entries, driven by the pull-to-refresh
 * and load-more gestures of SwipeToLoadLayout. The balance first comes from the stored login; each
 * onResume then starts a refresh that reloads page 1 from api/account/queryByPage, writes the
 * server balance back to the stored login and posts it on EventBus. Load more asks for pageNo + 1
 * and advances pageNo only when that page has entries. A balance under 30 shows the hint text. A
 * 401 error on refresh resets the stored login to empty values and posts logout events.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.adapter.BalanceAdapter;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.requestutils.RequestParams;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.vo.AccountVo;
import com.pelnolia.cheza.chargingpile.vo.AccoutInfo;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.vo.RigestVo;
import com.pelnolia.cheza.chargingpile.vo.WalletInfo;
import com.pelnolia.cheza.chargingpile.vo.WalletItem;
import com.pelnolia.cheza.chargingpile.vo.WalletVo;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class BalanceActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Entries asked for per page, by both refresh and load more.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Backing list shared with BalanceAdapter: refresh clears and refills it, load more appends to
     * it.
     */
    private List<WalletItem> datas = new ArrayList<>();
    private BalanceAdapter mAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView rvList;
    private RelativeLayout rlEmpty;

    /**
     * Last page held in datas. Example: refresh sets it to 1, a non-empty load more then fetches
     * page 2 and sets it to 2.
     */
    private int pageNo = 1;
    private TextView tvYue;
    private TextView tvBalance;
    private TextView tvTishi;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_balance);
        new MyNavigationBar.Builder(this).setLeftDefaloutIcon().setTitle("我的余额").build();
    }


    @Override
    protected void initView() {
        tvBalance = (TextView) viewById(R.id.tv_ac_balance_recharge);
        tvYue = (TextView) viewById(R.id.tv_ac_balance_yue);
        tvTishi = (TextView) viewById(R.id.tv_ac_balance_tishi);
    }

    @Override
    protected void initData() {

        // Shows the balance cached in the stored login at once, before the network refresh
        // replaces it.
        float balance = SharePreUtil.getUserInfo(mContext).getAccount().getBalance();
        tvYue.setText("¥" + balance);
        // The hint shows only below 30; a balance of exactly 30 hides it.
        if (balance < 30) {
            tvTishi.setVisibility(View.VISIBLE);
        } else {
            tvTishi.setVisibility(View.GONE);
        }


        // 下拉列表
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        // This activity serves both gestures, so the layout calls its onRefresh and onLoadMore.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        // swipe_target is the content view id that SwipeToLoadLayout works with.
        rvList = (RecyclerView) findViewById(R.id.swipe_target);
        rlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);

        rvList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BalanceAdapter(this, datas);
        rvList.setAdapter(mAdapter);

    }

    @Override
    protected void initClick() {
        tvBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returning from RechargeActivity runs onResume, which refreshes the balance shown
                // here.
                startActive(RechargeActivity.class);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up a balance changed while this screen was hidden.
        autoRefresh();

    }

    @Override
    public void onRefresh() {
        // Runs refresh 200 ms after the gesture, posted through the layout's view so it runs on
        // the UI thread.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 200);
    }

    private void refresh() {
        // With no network no request is sent, so onAfter never runs and the indicator must be
        // stopped here.
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(BalanceActivity.this, "没网啦，请检查网络");
            swipeToLoadLayout.setRefreshing(false);
            return;
        }
        RequestParams mRequestParams = new RequestParams(this);
        // Refresh always asks for page 1, whatever pageNo holds.
        mRequestParams.add("pageNo", 1);
        mRequestParams.add("pageSize", PAGE_SIZE);
        mRequestParams.add("operateTypes", "1,2");
        OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "api/account/queryByPage")
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .params(mRequestParams.getMap())
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // The list is cleared before parsing, so a success reply that yields no
                        // entries still leaves it empty.
                        datas.clear();
                        mAdapter.notifyDataSetChanged();

                        WalletVo mVo = JSON.parseObject(result, WalletVo.class);
                        if (mVo != null) {
                            WalletInfo mInfo = mVo.getAccountLogPage();
                            AccoutInfo accout = mVo.getAccount();
                            tvYue.setText("¥" + accout.getBalance());
                            Login user = SharePreUtil.getUserInfo(mContext);

                            // The server balance is written into the stored login, so the next
                            // initData shows it instead of the old cached value.
                            AccountVo account = user.getAccount();
                            account.setBalance(accout.getBalance());

                            user.setAccount(account);
                            SharePreUtil.setUserInfo(mContext, user);
                            if (accout.getBalance() < 30) {
                                tvTishi.setVisibility(View.VISIBLE);
                            } else {
                                tvTishi.setVisibility(View.GONE);
                            }
                            //刷新保存在本地的余额
                            EventBus.getDefault().post(accout.getBalance());

                            // A missing page object or a null data list leaves the list cleared
                            // and the visibility of the list and empty view unchanged.
                            if (mInfo != null) {
                                List<WalletItem> data = mInfo.getData();

                                if (data != null) {
                                    if (data.size() > 0) {
                                        datas.addAll(data);
                                        mAdapter.notifyDataSetChanged();
                                        // Resets paging so the next load more asks for page 2.
                                        pageNo = 1;
                                        rlEmpty.setVisibility(View.GONE);
                                        rvList.setVisibility(View.VISIBLE);
                                    } else {
                                        swipeToLoadLayout.setRefreshing(false);
                                        rlEmpty.setVisibility(View.VISIBLE);
                                        rvList.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.showShortToast(mContext, msg);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // Takes the piece between the first and second colon of the message; for a
                        // message "code : 401" that piece is " 401", which trim turns into "401".
                        if (e.getMessage() != null && e.getMessage().contains(":")) {
                            String msg = e.getMessage().split(":")[1];
                            Log.e("tag", "onError: " + msg);
                            // On 401 the stored login is replaced by one with empty nickname,
                            // token, avatar and username and a 0 balance, so later requests send
                            // an empty Bearer token.
                            if (msg.trim().equals("401")) {
                                // "appOut" is posted before the reset login is saved, "logout"
                                // after it.
                                EventBus.getDefault().post("appOut");
                                Login user = new Login();
                                RigestVo rigestVo = new RigestVo();
                                AccountVo accountVo = new AccountVo();
                                rigestVo.setNickname("");
                                rigestVo.setToken("");
                                rigestVo.setHeadImg("");
                                rigestVo.setUsername("");
                                accountVo.setBalance(0f);
                                user.setAccount(accountVo);
                                user.setUser(rigestVo);
                                SharePreUtil.setUserInfo(mContext, user);
                                EventBus.getDefault().post("logout");
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        // Stops the refresh indicator once the request finishes.
                        swipeToLoadLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Same 200 ms posted delay as onRefresh, here before load more.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMore();
            }
        }, 200);
    }

    private void loadMore() {
        more();
    }

    private void autoRefresh() {
        // A refresh on resume goes through the layout: turning refreshing on here is what leads to
        // onRefresh and the request. Posting defers the call until the layout's view can run it.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    private void more() {
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(BalanceActivity.this, "没网了，请检查网络");
            swipeToLoadLayout.setLoadingMore(false);
            return;
        }
        // With nothing loaded, load more stops at once, so paging goes on only after a refresh has
        // filled the list.
        if (datas.isEmpty()) {
            swipeToLoadLayout.setLoadingMore(false);
            return;
        }
        RequestParams mRequestParams = new RequestParams(this);
        // Asks for the page after the last one loaded; since pageNo moves only on a non-empty
        // reply, a failed or empty load asks for the same page next time.
        mRequestParams.add("pageNo", pageNo + 1);
        mRequestParams.add("pageSize", PAGE_SIZE);
        mRequestParams.add("operateTypes", "1,2");
        OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "api/account/queryByPage")
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .params(mRequestParams.getMap())
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        WalletVo mVo = JSON.parseObject(result, WalletVo.class);
                        if (mVo != null) {
                            WalletInfo mInfo = mVo.getAccountLogPage();
                            if (mInfo != null) {
                                List<WalletItem> data = mInfo.getData();
                                if (data != null) {
                                    if (data.size() > 0) {
                                        datas.addAll(data);
                                        mAdapter.notifyDataSetChanged();
                                        pageNo++;
                                    } else {
                                        // An empty page ends the list; pageNo stays where it was.
                                        ToastUtil.showShortToast(mContext, "没有更多了...");
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.showShortToast(mContext, msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        // Stops the load-more indicator once the request finishes.
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }
}
