/*
 * Tests the station detail screen, the favourite toggle, the favourites list and the choice of
 * navigation app, each starting from main at a fix. A station is opened from the first row of
 * main's list page. Favourite state is checked both by the colour of the detail label and by
 * asking the server directly with the stored user's token. Every activity opened through
 * TestSupport is destroyed after each test.
 */
package com.pelnolia.cheza.chargingpile;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.baidu.mapapi.model.LatLng;
import com.pelnolia.cheza.chargingpile.active.*;
import com.pelnolia.cheza.chargingpile.vo.Login;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static com.pelnolia.cheza.chargingpile.MapJobsTest.*;
import static com.pelnolia.cheza.chargingpile.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Station detail and favourite, favourites list, navigation. */
@RunWith(RobolectricTestRunner.class)
public class StationJobsTest {

    @After
    public void tearDown() {
        // This destroys the activities opened through TestSupport.
        closeAll();
    }

    /** The list's first station (BJ02) opened from the list page. */
    private static StubDetailActivity detailFromList(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.swipe_target);
        // This switches main to its list page, then waits for rows before clicking the first one.
        click(main, R.id.tv_ac_main_exchange);
        waitRunning(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        StubDetailActivity detail = next(main, StubDetailActivity.class);
        // The detail name loads asynchronously, so the caller receives the screen only after it is
        // filled in.
        waitRunning(() -> text(detail, R.id.tv_ac_detail_name).length() > 0);
        return detail;
    }

    private static String collectionOf(Login login, String parkId) {
        // The server's collection object has a parkid only when the station is a favourite, and
        // otherwise this returns null, as the last check of the toggle test relies on.
        return call("api/parking/selCollectionById", "Bearer " + login.getUser().getToken(), "parkId", parkId)
                .getJSONObject("collection").getString("parkid");
    }

    @Test
    public void detailShowsStationAndFavouriteNeedsLoginThenToggles() {
        MainActivity main = mainAtFix();
        StubDetailActivity detail = detailFromList(main);
        assertEquals("BJ02", detail.getIntent().getStringExtra("id"));
        assertEquals("东方广场充电站", text(detail, R.id.tv_ac_detail_name));
        // The distance shows as two spaces and three digits starting with 6, so it must be between
        // 600 and 699 m from the fix.
        assertTrue(text(detail, R.id.tv_ac_detail_juli).matches("  6\\d\\dm"));
        assertEquals("停车费  0.0元", text(detail, R.id.tv_ac_detail_tingchefei));

        click(detail, R.id.rl_ac_detail_collect);
        // With no stored user, the favourite button shows a toast and opens the login screen
        // instead of toggling.
        assertTrue(ShadowToast.showedToast("亲，您还没有登录"));
        LoginActivity loginScreen = next(detail, LoginActivity.class);
        Login login = login(detail);
        // The user is stored first and the login result is then handed back, so that the detail
        // screen reloads the favourite state as logged in.
        returnResult(detail, loginScreen);
        TextView label = detail.findViewById(R.id.tv_ac_detail_collect);
        // Grey is the label colour when the station is not a favourite.
        waitRunning(() -> label.getCurrentTextColor() == Color.parseColor("#777777"));

        click(detail, R.id.rl_ac_detail_collect);
        waitRunning(() -> label.getCurrentTextColor() == Color.parseColor("#ff9d12"));
        // The orange label must match the server, which now lists BJ02 as a favourite.
        assertEquals("BJ02", collectionOf(login, "BJ02"));
        click(detail, R.id.rl_ac_detail_collect);
        waitRunning(() -> label.getCurrentTextColor() == Color.parseColor("#777777"));
        assertNull(collectionOf(login, "BJ02"));
    }

    @Test
    public void favouritesListPagesAndOpensDetail() {
        MainActivity main = mainAtFix();
        Login login = login(main);
        // Twelve favourites are added straight on the server, so the list shows a page of 10
        // followed by a page of 2.
        for (String id : "BJ01 BJ02 BJ03 BJ04 BJ05 TJ01 TJ02 TJ03 TJ04 SH01 SH02 SH03".split(" ")) {
            call("api/parking/addCollection", "Bearer " + login.getUser().getToken(), "parkId", id);
        }
        click(main, R.id.rl_fg_map_mine);
        MineActivity mine = next(main, MineActivity.class);
        click(mine, R.id.tv_ac_mine_collect);
        CollectActivity collect = next(mine, CollectActivity.class);
        RecyclerView rows = collect.findViewById(R.id.swipe_target);
        waitRunning(() -> rows.getAdapter().getItemCount() == 10 && rows.getChildCount() > 0);
        pull(collect, rows, -1, 300, 20);
        waitRunning(() -> rows.getAdapter().getItemCount() == 12);
        pull(collect, rows, -1, 300, 20);
        waitRunning(() -> ShadowToast.showedToast("没有更多了..."));
        // A downward pull reloads only the first page, which leaves 10 rows.
        pull(collect, rows, 0, 20, 300);
        waitRunning(() -> rows.getAdapter().getItemCount() == 10);
        String first = row(rows, 0, R.id.tv_layout_selecte_title);
        rows.getChildAt(0).performClick();
        StubDetailActivity detail = next(collect, StubDetailActivity.class);
        waitRunning(() -> text(detail, R.id.tv_ac_detail_name).length() > 0);
        // The detail screen opened from a favourite row shows the same station name as that row.
        assertEquals(first, text(detail, R.id.tv_ac_detail_name));
    }

    @Test
    public void navigationStartsInstalledAppWithConvertedPointElseToastOnly() {
        MainActivity main = mainAtFix();
        StubDetailActivity detail = detailFromList(main);
        // The latest dialog is kept so the test can prove that no chooser dialog opens when no
        // navigation app is installed.
        Dialog before = ShadowDialog.getLatestDialog();
        click(detail, R.id.tv_ac_stubdetail_go);
        assertTrue(ShadowToast.showedToast("您手机里一个导航软件都没有，快去下载一个吧"));
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(detail).getNextStartedActivity());

        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        baidu.applicationInfo = new ApplicationInfo();
        baidu.applicationInfo.packageName = baidu.packageName;
        // Only this package is installed, so the chooser must hide the other app's row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
        click(detail, R.id.tv_ac_stubdetail_go);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.findViewById(R.id.tv_gaode).isShown());
        dialog.findViewById(R.id.tv_baidu).performClick();
        Intent navi = shadowOf(detail).getNextStartedActivity();
        LatLng point = bd(39.908, 116.405);
        assertEquals("com.baidu.BaiduMap", navi.getPackage());
        // Only the prefix is checked: the converted point and the coordinate type, not whatever
        // the app appends after them.
        assertTrue(navi.getDataString(), navi.getDataString().startsWith(
                "baidumap://map/navi?location=" + point.latitude + "," + point.longitude + "&coord_type=bd09ll"));
    }
}
