package com.pelnolia.cheza.chargingpile;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.map.TextureMapView;
import com.pelnolia.cheza.chargingpile.active.AddressMoreActivity;
import com.pelnolia.cheza.chargingpile.active.SearchActivity;
import com.pelnolia.cheza.chargingpile.active.StubDetailActivity;
import com.pelnolia.cheza.chargingpile.active.StubMoreActivity;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: search for stations and places, history, the two "more" screens. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        TestSupport.closeAll();
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private SearchActivity openSearch() {
        TestSupport.server();
        MapJobsTest.grant();
        MapJobsTest.fix(39.9087, 116.3975);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity m = main.get();
        MapJobsTest.waitRunning(() -> m.findViewById(R.id.tv_fg_map_name) != null
                && com.pelnolia.cheza.chargingpile.application.MyApplication.getApp().getCity() != null);
        m.findViewById(R.id.tv_ac_main_search).performClick();
        return TestSupport.next(m, SearchActivity.class);
    }

    private static void search(SearchActivity search, String text) {
        EditText field = search.findViewById(R.id.et_ac_search);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void searchShowsStationsAndPlacesAndMoreScreens() {
        final SearchActivity search = openSearch();
        search(search, "市");
        MapJobsTest.waitRunning(() -> text(search.getWindow().getDecorView(), R.id.tv_ac_search_stub_name1).length() > 0);
        JSONArray page = TestSupport.call("api/parking/queryByPage", null, "pageNo", "1", "pageSize", "2", "address", "市")
                .getJSONObject("parkInfoPage").getJSONArray("data");
        assertEquals(page.getJSONObject(0).getString("parkingname"), text(search.getWindow().getDecorView(), R.id.tv_ac_search_stub_name1));
        assertEquals(page.getJSONObject(1).getString("parkingname"), text(search.getWindow().getDecorView(), R.id.tv_ac_search_stub_name2));
        assertEquals("北京市政府", text(search.getWindow().getDecorView(), R.id.tv_ac_search_mudidi_name1));
        assertEquals("天安门广场", text(search.getWindow().getDecorView(), R.id.tv_ac_search_mudidi_name2));
        assertEquals(Arrays.asList("市"), SharePreUtil.getListByShare(search));
        search.findViewById(R.id.ll_ac_stub1).performClick();
        assertEquals(page.getJSONObject(0).getString("id"), TestSupport.next(search, StubDetailActivity.class).getIntent().getStringExtra("id"));

        // 更多 stations: pages of 10, pull up for more, "没有更多了" at the end, pull down for page 1
        search.findViewById(R.id.tv_ac_search_stub_more).performClick();
        StubMoreActivity more = TestSupport.next(search, StubMoreActivity.class);
        final RecyclerView rows = more.findViewById(R.id.swipe_target);
        MapJobsTest.waitRunning(() -> rows.getAdapter().getItemCount() == 10);
        for (int total : new int[]{20, 21}) {
            pullUp(more, rows);
            final int n = total;
            MapJobsTest.waitRunning(() -> rows.getAdapter().getItemCount() == n);
        }
        pullUp(more, rows);
        MapJobsTest.waitRunning(() -> ShadowToast.showedToast("没有更多了..."));
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MapJobsTest.touch(more.findViewById(R.id.refresh_layout), 100, 20, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MapJobsTest.waitRunning(() -> rows.getAdapter().getItemCount() == 10);

        // 更多 places: a row re-centres the map through MainActivity.onNewIntent
        search.findViewById(R.id.tv_ac_search_address_more).performClick();
        AddressMoreActivity places = TestSupport.next(search, AddressMoreActivity.class);
        final RecyclerView placeRows = places.findViewById(R.id.rv_list);
        MapJobsTest.waitRunning(() -> placeRows.getAdapter().getItemCount() == 7 && placeRows.getChildCount() > 1);
        assertEquals("天安门广场", text(placeRows.getChildAt(1), R.id.tv_ac_search_mudidi_name));
        placeRows.getChildAt(1).performClick();
        Intent back = shadowOf(places).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        main.newIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
        TextureMapView map = main.get().findViewById(R.id.map_view);
        assertEquals(39.913243, map.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(116.410219, map.getMap().getMapStatus().target.longitude, 1e-9);
    }

    private static void pullUp(StubMoreActivity more, RecyclerView rows) {
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MapJobsTest.touch(more.findViewById(R.id.refresh_layout), 100, 300, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void historyKeepsTenWithoutRepeatsDropsOldestAndDeletes() {
        final SearchActivity search = openSearch();
        search(search, "  ");
        assertTrue(ShadowToast.showedToast("搜索内容不能为空"));
        assertEquals(0, SharePreUtil.getListByShare(search).size());
        for (int i = 0; i < 10; i++) {
            search(search, "q" + i);
        }
        search(search, "q3");
        assertEquals(10, SharePreUtil.getListByShare(search).size());
        assertEquals("q0", SharePreUtil.getListByShare(search).get(0));
        search(search, "q10");
        assertEquals(Arrays.asList("q1", "q2", "q3", "q4", "q5", "q6", "q7", "q8", "q9", "q10"), SharePreUtil.getListByShare(search));
        RecyclerView history = search.findViewById(R.id.rv_list);
        shadowOf(Looper.getMainLooper()).idle();
        history.getChildAt(0).findViewById(R.id.iv_layout_history).performClick();
        assertEquals("q2", SharePreUtil.getListByShare(search).get(0));
        assertEquals(9, history.getAdapter().getItemCount());
    }
}
