/*
 * Drives MainActivity's map and list views and the SelecteActivity filter, with
 * TestSupport.server() started, a simulated location fix and the main looper's clock advanced by
 * hand. The static helpers here grant location permissions, simulate a GPS fix, replay touch
 * gestures and run the looper, and MapRulesTest imports them. Expected names and counts are
 * fetched through TestSupport.call on the parking endpoints rather than written into the test.
 * Location and filter choices are read from the MyApplication singleton, which outlasts the
 * activities, so steps that reopen MainActivity reset what would otherwise carry over.
 */
package com.pelnolia.cheza.chargingpile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.pelnolia.cheza.chargingpile.active.*;
import com.pelnolia.cheza.chargingpile.application.MyApplication;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import java.time.Duration;
import java.util.concurrent.Callable;
import static com.pelnolia.cheza.chargingpile.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Map home, list page, filter. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    @After
    public void tearDown() {
        closeAll();
    }

    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static void fix(double lat, double lng) {
        // A new fix stamped with the current wall-clock time is pushed through the shadow
        // LocationManager; calling this again later, as the Shenzhen step does, replaces the
        // device position.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * Replays one gesture: DOWN at (x, y), then five MOVE events 20 ms apart stepping evenly to
     * toY, but only when toY differs from y, then UP at toY 150 ms after DOWN. With toY equal to y
     * the gesture is a plain tap. Example: y = 20 and toY = 300 give moves at 76, 132, 188, 244
     * and 300.
     */
    static void touch(View view, float x, float y, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5 && toY != y; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, toY, 0));
    }

    static LatLng bd(double lat, double lgt) {
        // Converts a GPS coordinate to the map SDK's own coordinate type, so that a point can be
        // projected to the screen pixels where the map draws it.
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lgt)).convert();
    }

    /** Waits with the looper's clock running. */
    static void waitRunning(final Callable<Boolean> condition) {
        // Each poll first advances the looper by 100 ms, so delayed posts and animations run
        // between checks of the condition.
        waitFor(() -> {
            run(100);
            return condition.call();
        });
    }

    /** MainActivity located at the Beijing fix. */
    static MainActivity mainAtFix() {
        // The fix is simulated before MainActivity opens, so its first location request has a
        // position to report; the wait ends once MyApplication holds a LatLng.
        server();
        grant();
        fix(39.9087, 116.3975);
        MainActivity main = open(MainActivity.class, null);
        waitRunning(() -> MyApplication.getApp().getLatLng() != null);
        return main;
    }

    @Test
    public void mapLocatesShowsStationsAndPanelOpensDetail() {
        MainActivity main = mainAtFix();
        assertEquals("北京市", MyApplication.getApp().getCity());
        assertNotNull(MyApplication.getApp().getAddStr());
        TextureMapView map = main.findViewById(R.id.map_view);
        LatLng here = MyApplication.getApp().getLatLng();
        MapStatus status = map.getMap().getMapStatus();
        assertEquals(here.latitude, status.target.latitude, 1e-9);
        assertEquals(15f, status.zoom, 0f);
        TextView name = main.findViewById(R.id.tv_fg_map_name);
        View panel = main.findViewById(R.id.rl_fg_map_marker);
        // tap the marker of BJ02, 640 m east of the fix
        Point p = map.getMap().getProjection().toScreenLocation(bd(39.908, 116.405));
        // The tap is repeated on every poll because the markers may not be on the map yet; the
        // loop ends once the panel's name label is filled.
        waitRunning(() -> {
            touch(map, p.x, p.y, p.y);
            return name.getText().length() > 0;
        });
        // 500 ms lets the panel's slide finish before its translation is read below.
        run(500);
        JSONObject park = call("api/parking/getDetailsPark", null, "parkId", "BJ02").getJSONObject("parkInfo");
        int free = park.getIntValue("freeChargingPilesNum");
        assertEquals("东方广场充电站", name.getText().toString());
        assertEquals(free + "个空闲桩", text(main, R.id.tv_fg_map_free));
        // Total piles are free plus in use. The two ints add before the string is appended, so 3
        // free and 5 in use read 8个充电桩, not 35.
        assertEquals(free + park.getIntValue("useChargingPilesNum") + "个充电桩", text(main, R.id.tv_fg_map_all));
        assertEquals(park.getString("dCchargingPilePrice") + "元/度", text(main, R.id.tv_fg_map_price));
        assertEquals(park.getString("adress"), text(main, R.id.tv_fg_map_address));
        // Two leading spaces, then 600 to 699 followed by m, which fits the marker's 640 m.
        assertTrue(text(main, R.id.tv_fg_map_distance).matches("  6\\d\\dm"));
        // Open means slid up by exactly its own height; closed, as checked later, is a translation
        // of 0.
        assertEquals(-panel.getHeight(), panel.getTranslationY(), 0.5f);

        panel.performClick();
        StubDetailActivity detail = next(main, StubDetailActivity.class);
        assertEquals("BJ02", detail.getIntent().getStringExtra("id"));

        // a map tap closes the panel, so does a key
        touch(map, 5, map.getHeight() / 2f, map.getHeight() / 2f);
        run(500);
        assertEquals(0f, panel.getTranslationY(), 0.5f);
        Point q = map.getMap().getProjection().toScreenLocation(bd(39.908, 116.405));
        touch(map, q.x, q.y, q.y);
        run(500);
        assertEquals(-panel.getHeight(), panel.getTranslationY(), 0.5f);
        // Volume-up is consumed while the panel is open (dispatchKeyEvent returns true), and it
        // closes the panel.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        run(500);
        assertEquals(0f, panel.getTranslationY(), 0.5f);

        // the device moves to Shenzhen and locate-me is tapped: the new stations replace the markers
        fix(22.544, 114.058);
        // The locate-me control is reached by clicking every ImageView child of the map view, so
        // any other image children are clicked too.
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView) map.getChildAt(i).performClick();
        }
        waitRunning(() -> MyApplication.getApp().getLatLng().latitude < 30);
        Point sz = map.getMap().getProjection().toScreenLocation(bd(22.544, 114.056));
        waitRunning(() -> {
            touch(map, sz.x, sz.y, sz.y);
            return name.getText().toString().equals("市民中心充电站");
        });
        run(500);
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        run(500);
        // The map is moved back to the Beijing marker's spot and tapped there; the panel staying
        // closed shows that the old markers were removed.
        map.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(bd(39.908, 116.405)).zoom(15).build()));
        Point old = map.getMap().getProjection().toScreenLocation(bd(39.908, 116.405));
        touch(map, old.x, old.y, old.y);
        run(500);
        assertEquals(0f, panel.getTranslationY(), 0.5f);
    }

    @Test
    public void noFixToastsAndNoPermissionAsksThenLocates() {
        server();
        grant();
        open(MainActivity.class, null);
        waitRunning(() -> ShadowToast.showedToast("定位失败，请重新定位或退出重试"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        fix(39.9087, 116.3975);
        MainActivity main = open(MainActivity.class, null);
        // With coarse location denied, opening MainActivity asks for it, and the coarse permission
        // is the first one in the request.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        grant();
        // Robolectric shows no system dialog, so the grant is made on the shadow and the result is
        // delivered to the activity by hand.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitRunning(() -> MyApplication.getApp().getLatLng() != null);
    }

    @Test
    public void listShowsNearbyAndFilterRecentresMapAndList() {
        MainActivity main = mainAtFix();
        TextView exchange = main.findViewById(R.id.tv_ac_main_exchange);
        RecyclerView list = main.findViewById(R.id.swipe_target);
        exchange.performClick();
        waitRunning(() -> list.isShown() && list.getAdapter().getItemCount() > 0);
        assertEquals("地图", exchange.getText().toString());
        assertEquals(9, list.getAdapter().getItemCount()); // Beijing and Tianjin lie within 1000 km
        assertEquals("东方广场充电站", row(list, 0, R.id.tv_layout_selecte_title));
        // metres below 1 km, else km (BJ01: 1.27 km)
        assertTrue(row(list, 0, R.id.tv_layout_selecte_licheng).matches("  6\\d\\dm"));
        // BJ01 at 1270 m is past 1 km, so it is shown in km to one decimal: 1.27 becomes 1.3.
        assertEquals("  1.3km", row(list, 1, R.id.tv_layout_selecte_licheng));
        final int[] reloads = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });
        // Row 0 is brought to the top, and the refresh layout is dragged from y = 20 down to y =
        // 300.
        pull(main, list, 0, 20, 300); // pull down: reloads
        waitRunning(() -> reloads[0] > 0 && list.getAdapter().getItemCount() == 9);
        // offline a pull only says so, and ends, so that the next pull tries again
        ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // The online NetworkInfo is kept so it can be restored afterwards; a null active network
        // is how offline is modelled.
        shadowOf(net).setActiveNetworkInfo(null);
        int toasts = ShadowToast.shownToastCount();
        pull(main, list, 0, 20, 300);
        pull(main, list, 0, 20, 300);
        // Two pulls give two toasts. Had the first pull left the refresh running, the second pull
        // would not have toasted.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("没网啦，请检查网络", ShadowToast.getTextOfLatestToast());
        shadowOf(net).setActiveNetworkInfo(online);
        // Child 1 is the second row, BJ01, because the pulls left the list scrolled to its top.
        list.getChildAt(1).performClick();
        assertEquals("BJ01", next(main, StubDetailActivity.class).getIntent().getStringExtra("id"));
        exchange.performClick();
        assertEquals("列表", exchange.getText().toString());
        assertTrue(main.findViewById(R.id.map_view).isShown());

        // Shanghai, free parking, free piles
        click(main, R.id.iv_ac_main_selecte);
        SelecteActivity filter = next(main, SelecteActivity.class);
        click(filter, R.id.tv_ac_selecte_sh);
        click(filter, R.id.tv_ac_selecte_mianfei);
        click(filter, R.id.iv_ac_selecte_status);
        click(filter, R.id.tv_ac_selecte_sure);
        // The filter string is city, range in km, free, pile status. Here it is 3 for
        // tv_ac_selecte_sh, range 0 because a city covers the whole city, 1 for the free choice
        // and 2 for the status.
        assertEquals("3,0,1,2", shadowOf(filter).getResultIntent().getStringExtra("value"));
        returnResult(main, filter);
        TextureMapView map = main.findViewById(R.id.map_view);
        // Returning the filter recentres the map on the chosen city's centre at zoom 12; the wait
        // covers a move that need not happen at once.
        waitRunning(() -> Math.abs(map.getMap().getMapStatus().target.latitude - 31.234211) < 1e-6);
        assertEquals(121.484781, map.getMap().getMapStatus().target.longitude, 1e-6);
        assertEquals(12f, map.getMap().getMapStatus().zoom, 0f);
        // the red search-centre marker opens no station
        LatLng centre = new LatLng(31.234211, 121.484781);
        map.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(centre).zoom(19).build()));
        Point c = map.getMap().getProjection().toScreenLocation(centre);
        touch(map, c.x, c.y, c.y);
        run(500);
        assertEquals(0f, main.findViewById(R.id.rl_fg_map_marker).getTranslationY(), 0.5f);
        // The filter's fields appear as query parameters: the city centre as lat/lgt, a city's
        // unlimited range as radius 1000000, free 1 as ifFree and status 2 as ifCharge.
        JSONObject expected = call("api/parking/nearbyPark", null, "lat", "31.234211", "lgt", "121.484781",
                "radius", "1000000", "ifFree", "1", "ifCharge", "2");
        int n = expected.getJSONArray("parkInfo").size();
        waitRunning(() -> list.getAdapter().getItemCount() == n); // the list reloads while hidden
        exchange.performClick();
        // Pulling reloads the list around the filter's centre rather than the device fix, so its
        // first row matches the expected first park.
        pull(main, list, 0, 20, 300); // the list shown again keeps the filter's centre
        waitRunning(() -> list.getAdapter().getItemCount() == n && list.getChildCount() == n);
        assertEquals(expected.getJSONArray("parkInfo").getJSONObject(0).getString("parkingname"),
                row(list, 0, R.id.tv_layout_selecte_title));

        // the choices survive reopening; 重置 clears them
        click(main, R.id.iv_ac_main_selecte);
        filter = next(main, SelecteActivity.class);
        assertEquals(filter.getResources().getColor(R.color.zhu_color), ((TextView) filter.findViewById(R.id.tv_ac_selecte_sh)).getCurrentTextColor());
        assertEquals(1, MyApplication.getApp().getFreeStatus());
        // right_text is the reset action; the three statuses summing to 0 shows that each of them
        // was cleared.
        click(filter, R.id.right_text);
        MyApplication app = MyApplication.getApp();
        assertEquals(0, app.getCityStatus() + app.getFreeStatus() + app.getMoneyStatus());

        // a filter chosen before the list is first shown: the list opens on the filter's city
        closeAll();
        // The location is cleared so that mainAtFix's wait needs a fresh fix instead of passing at
        // once on the stale one.
        app.setLatLng(null);
        MainActivity second = mainAtFix();
        RecyclerView rows = second.findViewById(R.id.swipe_target);
        click(second, R.id.iv_ac_main_selecte);
        filter = next(second, SelecteActivity.class);
        click(filter, R.id.tv_ac_selecte_sz);
        click(filter, R.id.tv_ac_selecte_sure);
        returnResult(second, filter);
        JSONArray shenzhen = call("api/parking/nearbyPark", null, "lat", "22.546042", "lgt", "114.069564",
                "radius", "1000000", "ifFree", "0", "ifCharge", "0").getJSONArray("parkInfo");
        click(second, R.id.tv_ac_main_exchange);
        // The adapter may still be null because this MainActivity has not shown its list before.
        waitRunning(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == shenzhen.size());
        pull(second, rows, 0, 20, 300);
        waitRunning(() -> rows.getAdapter().getItemCount() == shenzhen.size() && rows.getChildCount() > 0);
        assertEquals(shenzhen.getJSONObject(0).getString("parkingname"), row(rows, 0, R.id.tv_layout_selecte_title));
    }

    /** Drags the list at a row (-1: the last) from y to toY. */
    static void pull(Activity screen, RecyclerView rows, int at, float y, float toY) {
        // A negative at scrolls to the last item. The 100 ms run lets the scroll lay out before
        // the drag at x = 100, and the 300 ms run afterwards lets the refresh react.
        rows.scrollToPosition(at < 0 ? rows.getAdapter().getItemCount() - 1 : at);
        run(100);
        touch(screen.findViewById(R.id.refresh_layout), 100, y, toY);
        run(300);
    }

    static void run(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String row(RecyclerView list, int i, int id) {
        // getChildAt(i) is the i-th attached view, which equals adapter position i only while the
        // list sits at its top.
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
