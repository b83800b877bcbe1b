package com.pelnolia.cheza.chargingpile;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.pelnolia.cheza.chargingpile.active.CollectActivity;
import com.pelnolia.cheza.chargingpile.active.LoginActivity;
import com.pelnolia.cheza.chargingpile.active.MineActivity;
import com.pelnolia.cheza.chargingpile.active.StubDetailActivity;
import com.pelnolia.cheza.chargingpile.vo.Login;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 station detail and favourite, J18 favourites list, J7 navigation. */
@RunWith(RobolectricTestRunner.class)
public class StationJobsTest {

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    /** The detail of the list's first station (东方广场充电站, BJ02), opened from the list page. */
    private static StubDetailActivity detailFromList(MainActivity main) {
        final RecyclerView list = main.findViewById(R.id.swipe_target);
        main.findViewById(R.id.tv_ac_main_exchange).performClick();
        MapJobsTest.waitRunning(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        final StubDetailActivity detail = TestSupport.next(main, StubDetailActivity.class);
        MapJobsTest.waitRunning(() -> text(detail, R.id.tv_ac_detail_name).length() > 0);
        return detail;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String collectionOf(Login login, String parkId) {
        return TestSupport.call("api/parking/selCollectionById", "Bearer " + login.getUser().getToken(), "parkId", parkId)
                .getJSONObject("collection").getString("parkid");
    }

    @Test
    public void detailShowsStationAndFavouriteNeedsLoginThenToggles() {
        final MainActivity main = MapJobsTest.mainAtFix();
        final StubDetailActivity detail = detailFromList(main);
        assertEquals("BJ02", detail.getIntent().getStringExtra("id"));
        assertEquals("东方广场充电站", text(detail, R.id.tv_ac_detail_name));
        assertEquals("北京市东城区东长安街1号东方广场B3停车场", text(detail, R.id.tv_ac_detail_address));
        assertTrue(text(detail, R.id.tv_ac_detail_juli).matches("  6\\d\\dm"));
        assertEquals("停车费  0.0元", text(detail, R.id.tv_ac_detail_tingchefei));

        detail.findViewById(R.id.rl_ac_detail_collect).performClick();
        assertTrue(ShadowToast.showedToast("亲，您还没有登录"));
        LoginActivity loginScreen = TestSupport.next(detail, LoginActivity.class);
        final Login login = TestSupport.login(detail);
        TestSupport.returnResult(detail, loginScreen);
        final TextView label = detail.findViewById(R.id.tv_ac_detail_collect);
        MapJobsTest.waitRunning(() -> label.getCurrentTextColor() == Color.parseColor("#777777"));

        detail.findViewById(R.id.rl_ac_detail_collect).performClick();
        MapJobsTest.waitRunning(() -> label.getCurrentTextColor() == Color.parseColor("#ff9d12"));
        assertEquals("BJ02", collectionOf(login, "BJ02"));
        detail.findViewById(R.id.rl_ac_detail_collect).performClick();
        MapJobsTest.waitRunning(() -> label.getCurrentTextColor() == Color.parseColor("#777777"));
        assertNull(collectionOf(login, "BJ02"));
    }

    @Test
    public void favouritesListPagesAndOpensDetail() {
        final MainActivity main = MapJobsTest.mainAtFix();
        Login login = TestSupport.login(main);
        String[] ids = {"BJ01", "BJ02", "BJ03", "BJ04", "BJ05", "TJ01", "TJ02", "TJ03", "TJ04", "SH01", "SH02", "SH03"};
        for (String id : ids) {
            TestSupport.call("api/parking/addCollection", "Bearer " + login.getUser().getToken(), "parkId", id);
        }
        main.findViewById(R.id.rl_fg_map_mine).performClick();
        MineActivity mine = TestSupport.next(main, MineActivity.class);
        mine.findViewById(R.id.tv_ac_mine_collect).performClick();
        CollectActivity collect = TestSupport.next(mine, CollectActivity.class);
        final RecyclerView rows = collect.findViewById(R.id.swipe_target);
        MapJobsTest.waitRunning(() -> rows.getAdapter().getItemCount() == 10 && rows.getChildCount() > 0);
        rows.scrollToPosition(9);
        MapJobsTest.waitRunning(() -> !rows.canScrollVertically(1));
        MapJobsTest.touch(collect.findViewById(R.id.refresh_layout), 100, 300, 20);
        MapJobsTest.waitRunning(() -> rows.getAdapter().getItemCount() == 12);
        rows.scrollToPosition(11);
        MapJobsTest.waitRunning(() -> !rows.canScrollVertically(1));
        MapJobsTest.touch(collect.findViewById(R.id.refresh_layout), 100, 300, 20);
        MapJobsTest.waitRunning(() -> ShadowToast.showedToast("没有更多了..."));
        rows.scrollToPosition(0);
        MapJobsTest.waitRunning(() -> !rows.canScrollVertically(-1));
        String first = ((TextView) rows.getChildAt(0).findViewById(R.id.tv_layout_selecte_title)).getText().toString();
        rows.getChildAt(0).performClick();
        StubDetailActivity detail = TestSupport.next(collect, StubDetailActivity.class);
        MapJobsTest.waitRunning(() -> text(detail, R.id.tv_ac_detail_name).length() > 0);
        assertEquals(first, text(detail, R.id.tv_ac_detail_name));
    }

    @Test
    public void navigationStartsInstalledAppWithConvertedPointElseToastOnly() {
        final MainActivity main = MapJobsTest.mainAtFix();
        StubDetailActivity detail = detailFromList(main);
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.tv_ac_stubdetail_go).performClick();
        assertTrue(ShadowToast.showedToast("您手机里一个导航软件都没有，快去下载一个吧"));
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(detail).getNextStartedActivity());

        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        baidu.applicationInfo = new ApplicationInfo();
        baidu.applicationInfo.packageName = baidu.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
        detail.findViewById(R.id.tv_ac_stubdetail_go).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.findViewById(R.id.tv_gaode).isShown());
        dialog.findViewById(R.id.tv_baidu).performClick();
        Intent navi = shadowOf(detail).getNextStartedActivity();
        LatLng point = MapJobsTest.bd(39.908, 116.405);
        assertEquals("com.baidu.BaiduMap", navi.getPackage());
        assertTrue(navi.getDataString(), navi.getDataString().startsWith(
                "baidumap://map/navi?location=" + point.latitude + "," + point.longitude + "&coord_type=bd09ll"));
    }
}
