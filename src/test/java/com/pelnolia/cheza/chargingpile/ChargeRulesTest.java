/*
 * Tests narrow charging rules: ChargingService's 10-second poll, the map's buttons for each lease
 * finish state, the chart's axis labels, and unreadable or unknown scans. Posts records the
 * ChargeInfo events the service posts on EventBus. The map lives in a single ActivityController
 * that resumeMap reuses, so each pause and resume drives the same activity. tearDown unregisters
 * Posts, destroys any map that was built, then calls TestSupport.closeAll.
 */
package com.pelnolia.cheza.chargingpile;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.pelnolia.cheza.chargingpile.active.ChargeEndActivity;
import com.pelnolia.cheza.chargingpile.active.ChargeingActivity;
import com.pelnolia.cheza.chargingpile.adapter.IndexAxisValueFormatter;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.vo.ChargeInfo;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.zxing.app.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelnolia.cheza.chargingpile.ChargeJobsTest.bearer;
import static com.pelnolia.cheza.chargingpile.ChargeJobsTest.click;
import static com.pelnolia.cheza.chargingpile.ChargeJobsTest.lease;
import static com.pelnolia.cheza.chargingpile.ChargeJobsTest.takePhoto;
import static com.pelnolia.cheza.chargingpile.ChargeJobsTest.text;
import static com.pelnolia.cheza.chargingpile.ChargeJobsTest.topUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules under scan to charge and charging: the poll, the map's finish states, axis labels, bad scans. */
@RunWith(RobolectricTestRunner.class)
public class ChargeRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects the polls' events; only servicePollsEveryTenSecondsAndStopsOnFailure registers it.
     */
    private final Posts posts = new Posts();
    /**
     * Null until the first resumeMap call; tearDown destroys it only when it was built.
     */
    private ActivityController<MainActivity> map;

    public static class Posts {
        /**
         * ThreadMode.MAIN delivers events on the main thread, so entries arrive only as the main
         * looper runs.
         */
        final List<ChargeInfo> got = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onLease(ChargeInfo info) {
            got.add(info);
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(posts);
        if (map != null) {
            map.pause().stop().destroy();
        }
        TestSupport.closeAll();
    }

    /**
     * Waits for exactly count events; any count other than that never satisfies the wait.
     */
    private void waitPosts(final int count) {
        TestSupport.waitFor(() -> posts.got.size() == count);
    }

    @Test
    public void servicePollsEveryTenSecondsAndStopsOnFailure() {
        TestSupport.server();
        Login login = TestSupport.login(app);
        topUp(login, "100");
        JSONObject lease = TestSupport.call("api/chargingpile/noChargingPile", bearer(login), "equipmentId", "EQ-BJ-9")
                .getJSONObject("leaselog");
        EventBus.getDefault().register(posts);
        Intent start = new Intent(app, ChargingService.class)
                .putExtra("id", lease.getString("id")).putExtra("chargingpileId", lease.getString("chargingpileId"));
        ServiceController<ChargingService> service = Robolectric.buildService(ChargingService.class, start).create().startCommand(0, 1);
        long started = SystemClock.uptimeMillis();
        // After startCommand, the main looper's next task is due exactly 10000 ms later: the first
        // poll.
        assertEquals(started + 10000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitPosts(1);
        assertEquals(lease.getString("id"), posts.got.get(0).getId());
        // The first event carries the running lease's id with finish 0.
        assertEquals(0, posts.got.get(0).getFinish());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitPosts(2);
        // After the second poll the service is still running, because both polls succeeded.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        TestSupport.call("api/chargingpile/offChargingPile", bearer(login));

        // a lease the server doesn't know: the first failed poll stops the service
        start.putExtra("id", "999999");
        // Start id 2 distinguishes this start from the earlier service's start id 1.
        final ServiceController<ChargingService> lost = Robolectric.buildService(ChargingService.class, start).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.waitFor(() -> shadowOf(lost.get()).isStoppedBySelf());
        // The failed poll posts no event, so the count stays at the two earlier events.
        assertEquals(2, posts.got.size());
        lost.destroy();
    }

    /** Resumes the map (again) and waits for the buttons of the user's lease state. */
    private void resumeMap(final boolean charging) {
        // The first call builds and sets up the map; later calls pause and resume it so it checks
        // the lease state again.
        if (map == null) {
            map = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        } else {
            map.pause().resume();
        }
        int shown = charging ? R.id.rl_fg_map_charging : R.id.rl_fg_map_zxing;
        int hidden = charging ? R.id.rl_fg_map_zxing : R.id.rl_fg_map_charging;
        // Waits until the expected button is shown and the other is GONE.
        TestSupport.waitFor(() -> map.get().findViewById(shown).isShown() && map.get().findViewById(hidden).getVisibility() == View.GONE);
    }

    @Test
    public void mapShowsFinishStates() {
        TestSupport.server();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // B's lease runs until the pile stops it at B's balance of 30 (finish 2), some 8 s on
        final Login b = TestSupport.login(app);
        topUp(b, "30");
        TestSupport.call("api/chargingpile/noChargingPile", bearer(b), "equipmentId", "EQ-SH-1");

        Login a = TestSupport.login(app);
        topUp(a, "100");
        TestSupport.call("api/chargingpile/noChargingPile", bearer(a), "equipmentId", "EQ-SZ-1");
        // A's running lease shows the charging button; closing it on the server brings back the
        // scan button after the next resume.
        resumeMap(true);
        TestSupport.call("api/chargingpile/offChargingPile", bearer(a));
        resumeMap(false);

        // Makes B the stored user, so the map now checks B's lease.
        SharePreUtil.setUserInfo(app, b);
        TestSupport.waitFor(() -> lease(b).getIntValue("finish") == 2);
        resumeMap(true);
        // For a lease the pile stopped (finish 2), the charging screen opens the end screen at
        // once. The end screen shows the stopped status and the whole 30 as the charge, which
        // empties B's balance.
        click(map.get(), R.id.rl_fg_map_charging);
        final ChargeingActivity charging = TestSupport.next(map.get(), ChargeingActivity.class);
        TestSupport.waitFor(() -> shadowOf(charging).peekNextStartedActivity() != null);
        final ChargeEndActivity end = TestSupport.next(charging, ChargeEndActivity.class);
        TestSupport.waitFor(() -> !text(end, R.id.tv_ac_charge_end_money).isEmpty());
        assertEquals("充电桩已停止充电", text(end, R.id.tv_ac_charge_end_status));
        assertEquals("30.00元", text(end, R.id.tv_ac_charge_end_money));
        JSONObject account = TestSupport.call("api/account/queryByPage", bearer(b)).getJSONObject("account");
        assertEquals(0, account.getDoubleValue("balance"), 0.001);

        // the end screen closes the stopped lease: back on the map the scan button scans again
        assertEquals(1, lease(b).getIntValue("finish"));
        click(end, R.id.tv_ac_charge_end_ok);
        assertTrue(end.isFinishing());
        resumeMap(false);
        // Sets the stored balance to 100, so the map's 30-yuan check passes without a server
        // refresh; with CAMERA granted, the scan button opens the scanner directly.
        b.getAccount().setBalance(100);
        SharePreUtil.setUserInfo(app, b);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(map.get(), R.id.rl_fg_map_zxing);
        TestSupport.next(map.get(), CaptureActivity.class);
    }

    @Test
    public void axisLabelsOnlyAtWholeIndexes() {
        IndexAxisValueFormatter labels = new IndexAxisValueFormatter(Arrays.asList("7月", "8月", "9月"));
        // These values pin the formatter's rules: 0 and 1.4 give labels 0 and 1, while 1.6 is
        // blank. Indexes outside the list (3 and -1) are blank, and a null array is blank too.
        assertEquals("7月", labels.getFormattedValue(0f, null));
        assertEquals("8月", labels.getFormattedValue(1.4f, null));
        assertEquals("", labels.getFormattedValue(1.6f, null));
        assertEquals("9月", labels.getFormattedValue(2f, null));
        assertEquals("", labels.getFormattedValue(3f, null));
        assertEquals("", labels.getFormattedValue(-1f, null));
        assertEquals("", new IndexAxisValueFormatter((String[]) null).getFormattedValue(0f, null));
    }

    @Test
    public void unreadableOrUnknownScanStartsNothing() throws Exception {
        TestSupport.server();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        Login login = TestSupport.login(app);
        topUp(login, "100");
        // Updates the stored balance along with the server top-up, so the map's balance check
        // passes.
        login.getAccount().setBalance(100);
        SharePreUtil.setUserInfo(app, login);
        MainActivity main = TestSupport.open(MainActivity.class, new Intent(app, MainActivity.class));

        click(main, R.id.rl_fg_map_zxing);
        CaptureActivity blank = TestSupport.next(main, CaptureActivity.class);
        takePhoto(blank, null);
        // A blank photo decodes to an empty SCAN_RESULT, and the map answers it with its generic
        // error toast.
        assertEquals("", shadowOf(blank).getResultIntent().getStringExtra("SCAN_RESULT"));
        TestSupport.returnResult(main, blank);
        assertTrue(ShadowToast.showedToast("出错了，请稍后重试"));

        click(main, R.id.rl_fg_map_zxing);
        CaptureActivity unknown = TestSupport.next(main, CaptureActivity.class);
        takePhoto(unknown, "EQ-NONE-1");
        TestSupport.returnResult(main, unknown);
        // An unknown equipment code gets its own toast. No activity opens, no lease is created,
        // and the scan button stays visible.
        TestSupport.waitForToast("未识别的充电桩，请扫描充电桩上的二维码");
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertNull(lease(login));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_fg_map_zxing).getVisibility());
    }
}
