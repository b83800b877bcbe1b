/*
 * Lists places that a Baidu map city search finds for the city and address extras of the starting
 * intent, and sends the tapped place's coordinates to MainActivity. initData reads the extras,
 * binds the shared datas list to the adapter, then starts the search. The search listener fills
 * that same list, switches between the list and the empty view, and closes the progress dialog.
 * The click handler reads datas by position, so the adapter and the handler must index the same
 * list.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.pelnolia.cheza.chargingpile.MainActivity;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.adapter.AddressMoreAdapter;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.commtentAdapter.OnItemClickListener;
import com.pelnolia.cheza.chargingpile.utils.PromptUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressMoreActivity extends BaseActivity {

    private RelativeLayout rlEmpty;
    private RecyclerView rvList;
    private AddressMoreAdapter mAdapter;
    /**
     * Filled only by the search result and read by both the adapter and the click handler, so a
     * clicked position maps to the entry the adapter drew.
     */
    private List<PoiInfo> datas = new ArrayList<>();
    private String city;
    private String address;
    private LinearLayoutManager mManager;
    private PoiSearch poiSearch;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_address_more);
        new MyNavigationBar.Builder(this).setLeftDefaloutIcon().setTitle("更多").build();
    }

    @Override
    protected void initView() {
        rlEmpty = (RelativeLayout) viewById(R.id.rl_empty);
        rvList = (RecyclerView) viewById(R.id.rv_list);
    }

    @Override
    protected void initData() {
        // address becomes the search keyword and city limits the search to that city.
        city = getIntent().getStringExtra("city");
        address = getIntent().getStringExtra("address");
        Log.e(TAG, "initData: "+city+"       "+address );
        mManager = new LinearLayoutManager(mContext);
        mAdapter = new AddressMoreAdapter(mContext,datas);
        rvList.setLayoutManager(mManager);
        rvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(mContext,MainActivity.class);
                // lat and lgt carry the tapped place's latitude and longitude, taken from its
                // Baidu location.
                intent.putExtra("lat",datas.get(position).location.latitude);
                intent.putExtra("lgt",datas.get(position).location.longitude);
                startActivity(intent);
            }
        });
        jiansuoAddress(address);
    }

    private void jiansuoAddress(String key) {
        // The dialog opened here is closed in onGetPoiResult, whether or not places were found.
        PromptUtil.showTransparentProgress(mContext,false);
        // Built on first use, so a PoiSearch exists only once a search runs.
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
        }
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                final List<PoiInfo> allAddr = poiResult.getAllPoi();
                // A null or empty list shows the empty view in place of the list.
                if (allAddr != null && allAddr.size() > 0) {
                    // Results are appended, not swapped in; since only initData starts a search,
                    // the list holds just this one page.
                    datas.addAll(allAddr);
                    mAdapter.notifyDataSetChanged();
                    rlEmpty.setVisibility(View.GONE);
                    rvList.setVisibility(View.VISIBLE);
                } else {
                    rvList.setVisibility(View.GONE);
                    rlEmpty.setVisibility(View.VISIBLE);
                }
                PromptUtil.closeTransparentDialog();
                // The search object is released once the first page arrives, because no further
                // page is requested.
                poiSearch.destroy();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
        PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
        poiCitySearchOption.keyword(key.toString());
        poiCitySearchOption.city(city);
        // Requests page number 1 with at most 20 places on it.
        poiCitySearchOption.pageCapacity(20);
        poiCitySearchOption.pageNum(1);
        poiSearch.searchInCity(poiCitySearchOption);
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }
}
