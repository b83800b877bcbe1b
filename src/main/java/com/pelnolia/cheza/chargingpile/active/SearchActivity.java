/*
 * Runs the charging-station search screen, which queries the app's backend for parking stations
 * and, when a city is known, the Baidu map SDK for places matching the same text. The start
 * position, city and saved search history come in through initData, and the history is shown as a
 * tappable, deletable list. Pressing search on the keyboard, or tapping a history entry, starts
 * searchAddress and, if a city is known, jiansuoAddress; each fills at most two fixed result rows.
 * The result handlers store station ids, place coordinates and the last query in fields, and
 * onClick later reads them to open detail, map or "more" screens.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.pelnolia.cheza.chargingpile.MainActivity;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.adapter.SearchHistoryAdapter;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.commtentAdapter.OnItemClickListener;
import com.pelnolia.cheza.chargingpile.requestutils.RequestParams;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.PromptUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.utils.maputil.MapUtil;
import com.pelnolia.cheza.chargingpile.vo.StubAddItem;
import com.pelnolia.cheza.chargingpile.vo.StubAddVo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.List;

/**
 * Result rows are fixed views rather than a list, so every search shows at most two stations and
 * two places.
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {

    /**
     * Start position from the launching intent; a missing extra becomes 0, and 0,0 is treated as
     * "no location" in onClick.
     */
    private double lat, lgt;
    /**
     * City for the place search; while it is null, place searches are skipped and the place "more"
     * screen is refused.
     */
    private String city;
    private TextView tvAddressMore, tvStubMore;
    private TextView tvFinish;
    private EditText etSearch;
    private RelativeLayout rlEmpty;
    private RecyclerView rvList;
    private SearchHistoryAdapter adapter;
    private LinearLayoutManager manager;
    /**
     * Search history, read from and written back to shared preferences, with the newest entry at
     * the end and at most 10 entries kept by onEditorAction.
     */
    private List<String> listByShare;
    private RelativeLayout rlMudidi, rlStub;
    private TextView tvSubName1, tvStubAdd1, tvStuFree1, tvStubTotle1, tvStubPrice1, tvStubDistance1;
    private TextView tvSubName2, tvStubAdd2, tvStuFree2, tvStubTotle2, tvStubPrice2, tvStubDistance2;
    private TextView tvMuName1, tvMuAddress1, tvMuName2, tvMuAddress2;
    private LinearLayout llMudidi, llStub, llHistory;
    private LinearLayout llMu1, llMu2, llStub1, llStub2;
    /**
     * Station ids of the two shown result rows, set by setData and read when a row is tapped.
     */
    private String parkId1, parkId2;
    /**
     * Coordinates of the two shown place rows, set by setAddData and sent to the map screen when a
     * row is tapped.
     */
    private LatLng latLng1, latLng2;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initView() {
        tvAddressMore = (TextView) viewById(R.id.tv_ac_search_address_more);
        tvStubMore = (TextView) viewById(R.id.tv_ac_search_stub_more);
        tvFinish = (TextView) viewById(R.id.tv_finish);
        etSearch = (EditText) viewById(R.id.et_ac_search);
        rlEmpty = (RelativeLayout) viewById(R.id.rl_empty);
        rvList = (RecyclerView) viewById(R.id.rv_list);
        rlMudidi = (RelativeLayout) viewById(R.id.rl_mudidi);
        rlStub = (RelativeLayout) viewById(R.id.rl_stub);
        llMudidi = (LinearLayout) viewById(R.id.ll_mudidi);
        llStub = (LinearLayout) viewById(R.id.ll_stub);
        llHistory = (LinearLayout) viewById(R.id.ll_history);
        tvSubName1 = (TextView) viewById(R.id.tv_ac_search_stub_name1);
        tvStubAdd1 = (TextView) viewById(R.id.tv_ac_search_stub_address1);
        tvStuFree1 = (TextView) viewById(R.id.tv_ac_search_stub_freenumber1);
        tvStubTotle1 = (TextView) viewById(R.id.tv_ac_search_stub_totlenumber1);
        tvStubPrice1 = (TextView) viewById(R.id.tv_ac_search_stub__price1);
        tvStubDistance1 = (TextView) viewById(R.id.tv_ac_search_stub__licheng1);
        tvSubName2 = (TextView) viewById(R.id.tv_ac_search_stub_name2);
        tvStubAdd2 = (TextView) viewById(R.id.tv_ac_search_stub_address2);
        tvStuFree2 = (TextView) viewById(R.id.tv_ac_search_stub_freenumber2);
        tvStubTotle2 = (TextView) viewById(R.id.tv_ac_search_stub_totlenumber2);
        tvStubPrice2 = (TextView) viewById(R.id.tv_ac_search_stub__price2);
        tvStubDistance2 = (TextView) viewById(R.id.tv_ac_search_stub__licheng2);
        tvMuName1 = (TextView) viewById(R.id.tv_ac_search_mudidi_name1);
        tvMuAddress1 = (TextView) viewById(R.id.tv_ac_search_mudidi_address1);
        tvMuName2 = (TextView) viewById(R.id.tv_ac_search_mudidi_name2);
        tvMuAddress2 = (TextView) viewById(R.id.tv_ac_search_mudidi_address2);
        llMu1 = (LinearLayout) viewById(R.id.ll_ac_mudidi1);
        llMu2 = (LinearLayout) viewById(R.id.ll_ac_mudidi2);
        llStub1 = (LinearLayout) viewById(R.id.ll_ac_stub1);
        // The second station row has the id ll2, which is also the id that onClick and setData use
        // for it.
        llStub2 = (LinearLayout) viewById(R.id.ll2);
    }

    /**
     * Must run after initView, because it fills and configures the list view bound there.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        // getDoubleExtra returns 0 when the caller passed no position, which is the value onClick
        // checks for.
        lat = intent.getDoubleExtra("lat", 0);
        lgt = intent.getDoubleExtra("lgt", 0);
        city = intent.getStringExtra("city");
        // The same list object is handed to the adapter below, so later add and remove calls only
        // need notifyDataSetChanged to appear on screen.
        listByShare = SharePreUtil.getListByShare(this);
        for (String s : listByShare) {
            Log.e(TAG, "initData: " + s);
        }
        // Exactly one of the history list and the empty placeholder is visible, depending on
        // whether any saved query exists.
        if (listByShare != null && listByShare.size() > 0) {
            rvList.setVisibility(View.VISIBLE);
            rlEmpty.setVisibility(View.INVISIBLE);
        } else {
            rvList.setVisibility(View.INVISIBLE);
            rlEmpty.setVisibility(View.VISIBLE);
        }
        manager = new LinearLayoutManager(this);
        adapter = new SearchHistoryAdapter(this, listByShare);
        rvList.setLayoutManager(manager);
        rvList.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tapped entry runs the same searches as typing it; the address field, used by
                // the "more" buttons, is only updated when the place search also runs.
                searchAddress(listByShare.get(position));
                if (city != null) {
                    address = listByShare.get(position);
                    jiansuoAddress(listByShare.get(position));
                }

            }
        });
        // Deleting removes the entry from the shared list, saves the shortened list at once and
        // swaps in the placeholder when the last entry goes.
        adapter.setOnDeleteClickListener(new SearchHistoryAdapter.onDeleteClickListener() {
            @Override
            public void onDelete(int position) {
                listByShare.remove(position);
                SharePreUtil.putListToShare(mContext, listByShare);
                adapter.notifyDataSetChanged();
                if (listByShare.size() == 0) {
                    rvList.setVisibility(View.INVISIBLE);
                    rlEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initClick() {
        // Every listener here is the activity itself, so all taps on these views end up in the
        // single onClick switch below.
        tvAddressMore.setOnClickListener(this);
        tvStubMore.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        etSearch.setOnEditorActionListener(this);
        llStub1.setOnClickListener(this);
        llStub2.setOnClickListener(this);
        llMu1.setOnClickListener(this);
        llMu2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (null == v) {
            return;
        }
        switch (v.getId()) {
            // The place "more" screen receives the city and the last query text.
            case R.id.tv_ac_search_address_more:
                //搜索结果更多
                if (city == null)
                    ToastUtil.showShortToast(mContext, "无法定位您所在的位置，请稍后重试");
                else {
                    Intent intent = new Intent(mContext, AddressMoreActivity.class);
                    intent.putExtra("city",city);
                    intent.putExtra("address",address);
                    startActivity(intent);
                }
                break;
            // Only the case where both coordinates are exactly 0 is rejected; the station "more"
            // screen receives the query and the start position.
            case R.id.tv_ac_search_stub_more:
                //桩更多
                if (lat == 0 && lgt == 0) {
                    ToastUtil.showShortToast(mContext, "无法定位您所在的位置，请稍后重试");
                } else {
                    Intent intent = new Intent(mContext, StubMoreActivity.class);
                    intent.putExtra("address", address);
                    intent.putExtra("lat", lat);
                    intent.putExtra("lgt", lgt);
                    startActivity(intent);
                }
                break;
            case R.id.tv_finish:
                finish();
                break;
            // Station rows open the detail screen with the id stored by the most recent station
            // search.
            case R.id.ll_ac_stub1:
                //第一个桩详情
                startAcById(parkId1);
                break;
            case R.id.ll2:
                //第二个桩详情
                startAcById(parkId2);
                break;
            case R.id.ll_ac_mudidi1:
                //第一个目的地
                startAcByLatlgt(latLng1);
                break;
            case R.id.ll_ac_mudidi2:
                //第二个目的地
                startAcByLatlgt(latLng2);
                break;
        }
    }

    /**
     * Opens the station detail screen, passing the id under the key "id".
     */
    private void startAcById(String parkId) {
        Intent intent = new Intent(mContext, StubDetailActivity.class);
        intent.putExtra("id", parkId);
        startActivity(intent);
    }

    /**
     * Sends the place to the main screen under the same "lat" and "lgt" keys that this screen
     * reads in initData.
     */
    private void startAcByLatlgt(LatLng ll) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("lat", ll.latitude);
        intent.putExtra("lgt", ll.longitude);
        startActivity(intent);
    }

    /**
     * Last submitted query; it stays "" until a search is made and is what the "more" screens
     * search again.
     */
    private String address = "";

    /**
     * Only the keyboard's search action is handled; true marks it as consumed, and false lets
     * other actions and blank input fall through.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The input is trimmed and the box is cleared before the blank check, so an all-space
            // entry empties the box and only shows a toast.
            address = etSearch.getText().toString().trim();
            etSearch.setText("");
            if (TextUtils.isEmpty(address)) {
                ToastUtil.showShortToast(this, "搜索内容不能为空");
                return false;
            }
            // Hides the keyboard after a valid query so the result rows are not covered.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            // The station search always runs, while the place search needs a known city.
            searchAddress(address);
            if (city != null) {
                jiansuoAddress(address);
            }
            // History update: duplicates are never added again or moved, and new entries go to the
            // end.
            if (listByShare != null) {
                // At 10 or more entries a new query evicts the oldest one. For example, [a..j]
                // plus "k" becomes [b..j, k], while searching "c" leaves the list unchanged.
                if (listByShare.size() >= 10) {
                    boolean inHistory = false;
                    for (int i = 0; i < listByShare.size(); i++) {
                        if (listByShare.get(i).equals(address)) {
                            inHistory = true;
                        }
                    }
                    if (!inHistory) {
                        // Index 0 holds the oldest entry because new entries are always appended.
                        listByShare.remove(0);
                        listByShare.add(address);
                    }
                } else {
                    // The first entry replaces the placeholder with the list, the opposite of what
                    // onDelete does when the list empties.
                    if (listByShare.size() <= 0) {
                        listByShare.add(address);
                        rvList.setVisibility(View.VISIBLE);
                        rlEmpty.setVisibility(View.INVISIBLE);
                    } else {
                        boolean inHistory = false;
                        for (int i = 0; i < listByShare.size(); i++) {
                            if (listByShare.get(i).equals(address)) {
                                inHistory = true;
                            }
                        }
                        if (!inHistory) {
                            listByShare.add(address);
                        }
                    }
                }
                // The list is refreshed and saved after every search, even when nothing in it
                // changed.
                adapter.notifyDataSetChanged();
                SharePreUtil.putListToShare(this, listByShare);
            }
            // Returning true keeps the editor from running its default handling for the search
            // key.
            return true;
        }
        return false;
    }

    /**
     * Searches for places in the current city with a new PoiSearch for each call, asking for one
     * page of at most two results for setAddData.
     */
    private void jiansuoAddress(String address) {
        // 创建POI检索实例
        final PoiSearch poiSearch = PoiSearch.newInstance();
        // 设置检索监听器
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            // The result comes back through this callback; the instance is released here once the
            // result has been handed to setAddData.
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
//                获取POI检索结果
                List<PoiInfo> poiData = poiResult.getAllPoi();
                setAddData(poiData);
                poiSearch.destroy();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
//                获取Place详情页检索结果
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
//        城市内检索
        PoiCitySearchOption option = new PoiCitySearchOption();
        option.keyword(address);
        option.city(city);
        // Two results per page match the two place rows that setAddData can fill.
        option.pageCapacity(2);
        option.pageNum(1);
        poiSearch.searchInCity(option);
    }

    /**
     * An empty or null result hides the whole place section, so rows from an earlier search are
     * not left on screen.
     */
    private void setAddData(List<PoiInfo> list) {
        if (list != null && list.size() != 0) {
            rlMudidi.setVisibility(View.VISIBLE);
            llMudidi.setVisibility(View.VISIBLE);
            // The tap target is copied from the first result; its name and address fill the first
            // row.
            latLng1 = new LatLng(list.get(0).location.latitude, list.get(0).location.longitude);
            tvMuName1.setText(list.get(0).name);
            tvMuAddress1.setText(list.get(0).address);
            // With a single result the second destination row is hidden and can't be tapped, so
            // the latLng2 of an earlier search is not opened.
            if (list.size() < 2) {
                llMu2.setVisibility(View.GONE);
                tvMuName2.setVisibility(View.GONE);
                tvMuAddress2.setVisibility(View.GONE);
                viewById(R.id.view_mu).setVisibility(View.INVISIBLE);
            } else {
                llMu2.setVisibility(View.VISIBLE);
                tvMuName2.setVisibility(View.VISIBLE);
                tvMuAddress2.setVisibility(View.VISIBLE);
                viewById(R.id.view_mu).setVisibility(View.VISIBLE);
                latLng2 = new LatLng(list.get(1).location.latitude, list.get(1).location.longitude);
                tvMuName2.setText(list.get(1).name);
                tvMuAddress2.setText(list.get(1).address);
            }
        } else {
            rlMudidi.setVisibility(View.GONE);
            llMudidi.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the backend for the first page of at most two stations whose address matches the text;
     * without a network it only shows a toast and sends nothing.
     */
    private void searchAddress(String txt) {
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(mContext, "没网了，请检查网络");
            return;
        }
        // The progress overlay is closed both in onAfter and in onFail, so it goes away on either
        // outcome.
        PromptUtil.showTransparentProgress(mContext, false);
        RequestParams params = new RequestParams();
        params.add("pageNo", 1);
        params.add("pageSize", 2);
        params.add("address", txt);
        // The request is tagged with this screen's context.
        GetBuilder builder = OkHttpUtils.get().tag(mContext).url(BaseURL.BASE_URL + "api/parking/queryByPage");
        builder.params(params.getMap()).build().execute(new ResultCallBack() {

            @Override
            public void onAfter(int id) {
                PromptUtil.closeTransparentDialog();
            }

            @Override
            public void onFail(int id, String error) {
                PromptUtil.closeTransparentDialog();
                ToastUtil.showShortToast(mContext, error);
            }

            @Override
            public void onSuccess(String response) {

                // A missing object at any level of the parsed response ends the handler without
                // changing the rows already on screen.
                StubAddVo stubAddVo = JSON.parseObject(response, StubAddVo.class);
                if (stubAddVo == null) return;
                if (stubAddVo.getParkInfoPage() == null) return;
                List<StubAddItem> list = stubAddVo.getParkInfoPage().getData();
                if (list == null) return;
                if (list.size() > 0) {
                    // Found stations show the search results and hide the history block; the
                    // history is not shown again on this screen afterwards.
                    viewById(R.id.ll_search).setVisibility(View.VISIBLE);
                    rlStub.setVisibility(View.VISIBLE);
                    llStub.setVisibility(View.VISIBLE);
                    llHistory.setVisibility(View.GONE);
                    setData(list);
                } else {
                    // The rows of an earlier search go, as the place rows do.
                    rlStub.setVisibility(View.GONE);
                    llStub.setVisibility(View.GONE);
                    ToastUtil.showShortToast(mContext, "什么都没有找到哦");
                }
            }
        });

    }

    /**
     * Called only with a non-empty list, so index 0 always exists; index 1 is filled only when
     * size is 2 or more.
     */
    private void setData(final List<StubAddItem> data) {
        int size = data.size();
        tvSubName1.setText(data.get(0).getParkingname());
        tvStubAdd1.setText(data.get(0).getAdress());
        // The total is free plus in-use piles. For example, 3 free and 5 in use shows "3个空闲桩" and
        // "8个充电桩".
        tvStuFree1.setText(data.get(0).getFreeChargingPilesNum() + "个空闲桩");
        tvStubTotle1.setText((data.get(0).getFreeChargingPilesNum() + data.get(0).getUseChargingPilesNum()) + "个充电桩");
        tvStubPrice1.setText(data.get(0).getaCchargingPilePrice() + "元/度");
        // The distance runs from the unconverted start position to the station point after GPS
        // conversion.
        setDistance(tvStubDistance1, new LatLng(lat, lgt), getLatlgt(data.get(0).getLat(), data.get(0).getLgt()));
        tvStubDistance1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The station is read from the captured list when the label is tapped, not when
                // the row is filled.
                double latitude = data.get(0).getLat();
                double longitude = data.get(0).getLgt();
                final LatLng latlgt = getLatlgt(latitude, longitude);
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_daohuang, null);
                // Installed navigation apps are found by package name; with neither installed the
                // dialog is not built.
                boolean baidu = MapUtil.isAvilible(mContext, "com.baidu.BaiduMap");
                boolean gaode = MapUtil.isAvilible(mContext, "com.autonavi.minimap");
                if (!baidu && !gaode) {
                    ToastUtil.showShortToast(mContext, "您手机里一个导航软件都没有，快去下载一个吧");
                    return;
                }
                // The shared divider goes away whenever either option is hidden, so it only shows
                // between two visible choices.
                if (!gaode) {
                    view.findViewById(R.id.tv_gaode).setVisibility(View.GONE);
                    view.findViewById(R.id.view_one).setVisibility(View.GONE);
                }
                if (!baidu) {
                    view.findViewById(R.id.tv_baidu).setVisibility(View.GONE);
                    view.findViewById(R.id.view_one).setVisibility(View.GONE);
                }
                // A bottom sheet the full width of the screen; each option passes the converted
                // coordinates to MapUtil as strings and then dismisses the dialog.
                final CommentDialog dialog = new CommentDialog.Builder(mContext).fromBottom(true).setView(view).fullWidth().setCancelable(true).show();
                dialog.setOnClickListener(R.id.tv_cancle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setOnClickListener(R.id.tv_baidu, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The coordinates are turned into strings by concatenation, so they carry
                        // Java's default double text form.
                        MapUtil.startNaviBaidu(mContext, latlgt.latitude + "", latlgt.longitude + "");
                        dialog.dismiss();
                    }
                });
                dialog.setOnClickListener(R.id.tv_gaode, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MapUtil.startNaviGao(mContext, latlgt.latitude + "", latlgt.longitude + "");
                        dialog.dismiss();
                    }
                });
            }
        });
        // Stored for onClick so that tapping the first row opens this station's detail screen.
        parkId1 = data.get(0).getId();
        // With one result the second row and its divider are hidden, so it can't be tapped and the
        // parkId2 of an earlier search is not opened.
        if (size < 2) {
            viewById(R.id.view_ac_search).setVisibility(View.INVISIBLE);
            viewById(R.id.ll2).setVisibility(View.GONE);
        } else {
            viewById(R.id.view_ac_search).setVisibility(View.VISIBLE);
            viewById(R.id.ll2).setVisibility(View.VISIBLE);
            tvSubName2.setText(data.get(1).getParkingname());
            tvStubAdd2.setText(data.get(1).getAdress());
            tvStuFree2.setText(data.get(1).getFreeChargingPilesNum() + "个空闲桩");
            tvStubTotle2.setText((data.get(1).getFreeChargingPilesNum() + data.get(1).getUseChargingPilesNum()) + "个充电桩");
            tvStubPrice2.setText(data.get(1).getaCchargingPilePrice() + "元/度");
            // The second row uses the same distance and conversion steps as the first.
            setDistance(tvStubDistance2, new LatLng(lat, lgt), getLatlgt(data.get(1).getLat(), data.get(1).getLgt()));
            parkId2 = data.get(1).getId();
            // The same navigation dialog as the first row, built for the station at index 1.
            tvStubDistance2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double latitude = data.get(1).getLat();
                    double longitude = data.get(1).getLgt();
                    final LatLng latlgt = getLatlgt(latitude, longitude);
                    View view = LayoutInflater.from(mContext).inflate(R.layout.layout_daohuang, null);
                    boolean baidu = MapUtil.isAvilible(mContext, "com.baidu.BaiduMap");
                    boolean gaode = MapUtil.isAvilible(mContext, "com.autonavi.minimap");
                    if (!baidu && !gaode) {
                        ToastUtil.showShortToast(mContext, "您手机里一个导航软件都没有，快去下载一个吧");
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
                    final CommentDialog dialog = new CommentDialog.Builder(mContext).fromBottom(true).setView(view).fullWidth().setCancelable(true).show();
                    dialog.setOnClickListener(R.id.tv_cancle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnClickListener(R.id.tv_baidu, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MapUtil.startNaviBaidu(mContext, latlgt.latitude + "", latlgt.longitude + "");
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnClickListener(R.id.tv_gaode, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MapUtil.startNaviGao(mContext, latlgt.latitude + "", latlgt.longitude + "");
                            dialog.dismiss();
                        }
                    });
                }
            });
        }

    }

    /**
     * Writes the straight-line distance between two points in metres or kilometres, with two
     * leading spaces.
     */
    private void setDistance(TextView tv, LatLng la1, LatLng la2) {
        double distance = DistanceUtil.getDistance(la1, la2);
        // From 1000 m upward the value is shown in km with one decimal, so 1534 m gives "1.5km";
        // below that the cast truncates, so 999.8 m gives "999m".
        if (distance >= 1000) {
            tv.setText("  " + String.format("%.1f", distance / 1000) + "km");
        } else
            tv.setText("  " + ((int) distance) + "m");
    }

    /**
     * Converts a GPS coordinate into the Baidu SDK's coordinate system with a new converter each
     * time, and returns the converted point.
     */
    private LatLng getLatlgt(double lat, double lgt) {
        CoordinateConverter converter = new CoordinateConverter();
        // The input is declared as GPS, so station coordinates from the backend are treated as GPS
        // values before distances are measured or navigation starts.
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(lat, lgt));
        return converter.convert();
    }
}
