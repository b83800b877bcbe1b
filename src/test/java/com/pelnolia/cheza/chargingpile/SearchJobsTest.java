/*
 * Covers the search screen against the stub server: station and place results, the two paging
 * "more" lists, and the search history kept in shared preferences. openSearch starts the server,
 * builds main after setting a fix, waits until the application holds a city, and opens search from
 * main's search button. Queries are typed into the search field and sent by the keyboard's search
 * action. Main is built with Robolectric directly rather than through TestSupport.open, so
 * closeAll does not see it and tearDown destroys it separately.
 */
package com.pelnolia.cheza.chargingpile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.map.TextureMapView;
import com.pelnolia.cheza.chargingpile.active.*;
import com.pelnolia.cheza.chargingpile.application.MyApplication;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import java.util.Arrays;
import java.util.List;
import static com.pelnolia.cheza.chargingpile.MapJobsTest.*;
import static com.pelnolia.cheza.chargingpile.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Search for stations and places, history, the two "more" screens. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * This controller is kept because main is not registered with TestSupport, and because the
     * place screen's return is delivered to it as a new intent.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        closeAll();
        if (main != null) {
            // This runs only when openSearch has run, as main stays null otherwise.
            main.pause().stop().destroy();
        }
    }

    private SearchActivity openSearch() {
        server();
        grant();
        fix(39.9087, 116.3975);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = main.get();
        // The search screen is opened only once the application has a city.
        waitRunning(() -> MyApplication.getApp().getCity() != null);
        click(m, R.id.tv_ac_main_search);
        return next(m, SearchActivity.class);
    }

    private static void search(SearchActivity search, String text) {
        EditText field = search.findViewById(R.id.et_ac_search);
        field.setText(text);
        // This fires the field's editor-action handling as the keyboard's search key would, with
        // the query typed beforehand.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchShowsStationsAndPlacesAndMoreScreens() {
        SearchActivity search = openSearch();
        search(search, "市");
        waitRunning(() -> text(search, R.id.tv_ac_search_stub_name1).length() > 0);
        // The expected stations come from the same query sent straight to the server with pageSize
        // 2, so the names are not fixed in the test.
        JSONArray page = call("api/parking/queryByPage", null, "pageNo", "1", "pageSize", "2", "address", "市")
                .getJSONObject("parkInfoPage").getJSONArray("data");
        assertEquals(page.getJSONObject(0).getString("parkingname"), text(search, R.id.tv_ac_search_stub_name1));
        assertEquals(page.getJSONObject(1).getString("parkingname"), text(search, R.id.tv_ac_search_stub_name2));
        assertEquals("北京市政府", text(search, R.id.tv_ac_search_mudidi_name1));
        assertEquals("天安门广场", text(search, R.id.tv_ac_search_mudidi_name2));
        // A successful query is stored in the history, and only once.
        assertEquals(Arrays.asList("市"), history(search));

        // one station and one place hide the second rows, which take no room; two bring them back
        search(search, "王府井");
        // isShown is false when the view or any parent is hidden, so hidden second rows fail it.
        waitRunning(() -> !search.findViewById(R.id.ll2).isShown() && text(search, R.id.tv_ac_search_stub_name1).equals("王府井充电站")
                && text(search, R.id.tv_ac_search_mudidi_name1).equals("王府井步行街"));
        assertFalse(search.findViewById(R.id.ll_ac_mudidi2).isShown());
        search(search, "市");
        waitRunning(() -> search.findViewById(R.id.ll2).isShown() && search.findViewById(R.id.tv_ac_search_mudidi_name2).isShown());
        click(search, R.id.ll_ac_stub1);
        // The first station row opens the detail screen with that station's id as the "id" extra.
        assertEquals(page.getJSONObject(0).getString("id"), next(search, StubDetailActivity.class).getIntent().getStringExtra("id"));

        // 更多 stations: pages of 10, load more, end, reload
        click(search, R.id.tv_ac_search_stub_more);
        StubMoreActivity more = next(search, StubMoreActivity.class);
        RecyclerView rows = more.findViewById(R.id.swipe_target);
        // The child count is checked as well as the item count, so that row views exist before
        // they are read.
        waitRunning(() -> rows.getAdapter().getItemCount() == 10 && rows.getChildCount() > 0);
        // distances from the device, as on the search rows
        assertEquals(text(search, R.id.tv_ac_search_stub__licheng1), row(rows, 0, R.id.tv_layout_selecte_licheng));
        // Each upward pull loads the next page: 10, then 20, then 21 rows, so 21 stations match
        // the query.
        for (int n : new int[]{20, 21}) {
            pull(more, rows, -1, 300, 20);
            waitRunning(() -> rows.getAdapter().getItemCount() == n);
        }
        pull(more, rows, -1, 300, 20);
        waitRunning(() -> ShadowToast.showedToast("没有更多了..."));
        // A downward pull reloads from the first page, which leaves 10 rows.
        pull(more, rows, 0, 20, 300);
        waitRunning(() -> rows.getAdapter().getItemCount() == 10);

        // 更多 places: a row re-centres the map (onNewIntent)
        click(search, R.id.tv_ac_search_address_more);
        AddressMoreActivity places = next(search, AddressMoreActivity.class);
        RecyclerView placeRows = places.findViewById(R.id.rv_list);
        // There are 7 places, and more than one child must be laid out because row 1 is read and
        // clicked.
        waitRunning(() -> placeRows.getAdapter().getItemCount() == 7 && placeRows.getChildCount() > 1);
        assertEquals("天安门广场", row(placeRows, 1, R.id.tv_ac_search_mudidi_name));
        placeRows.getChildAt(1).performClick();
        Intent back = shadowOf(places).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The intent is delivered to the running main through its controller, so onNewIntent runs
        // on the same map rather than on a new activity.
        main.newIntent(back);
        run(0);
        TextureMapView map = main.get().findViewById(R.id.map_view);
        assertEquals(39.913243, map.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(116.410219, map.getMap().getMapStatus().target.longitude, 1e-9);

        // a search that finds nothing leaves no rows of the one before
        search(search, "xyzq");
        waitRunning(() -> ShadowToast.showedToast("什么都没有找到哦"));
        // The first station row is hidden, not left showing the result of the previous query.
        assertFalse(search.findViewById(R.id.ll_ac_stub1).isShown());
    }

    private static List<String> history(SearchActivity search) {
        return SharePreUtil.getListByShare(search);
    }

    @Test
    public void historyKeepsTenWithoutRepeatsDropsOldestAndDeletes() {
        SearchActivity search = openSearch();
        // A query of spaces only is refused with a toast and is not stored.
        search(search, "  ");
        assertTrue(ShadowToast.showedToast("搜索内容不能为空"));
        assertEquals(0, history(search).size());
        for (int i = 0; i < 10; i++) {
            search(search, "q" + i);
        }
        // A repeated query is neither added again nor moved: the size stays at 10 and q0 stays
        // first.
        search(search, "q3");
        assertEquals(10, history(search).size());
        assertEquals("q0", history(search).get(0));
        search(search, "q10");
        // With the list full, the eleventh distinct query drops the oldest entry, q0, from the
        // front, while q3 keeps its place.
        assertEquals(Arrays.asList("q1", "q2", "q3", "q4", "q5", "q6", "q7", "q8", "q9", "q10"), history(search));
        RecyclerView history = search.findViewById(R.id.rv_list);
        run(0);
        // The delete icon on the first row removes q1, so q2 moves to the front and the list shows
        // 9 rows.
        history.getChildAt(0).findViewById(R.id.iv_layout_history).performClick();
        assertEquals("q2", history(search).get(0));
        assertEquals(9, history.getAdapter().getItemCount());
    }
}
