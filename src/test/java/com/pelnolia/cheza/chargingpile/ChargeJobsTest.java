/*
 * Robolectric tests that drive the app's charging screens against the stub server that
 * TestSupport.server() starts. Each test logs in, funds the account with a recharge order that the
 * server then marks paid, and opens or closes leases through API calls or through the UI. It then
 * checks what the activities show against the server's lease and account records. The static
 * helpers (bearer, topUp, lease, click, text, takePhoto, views, labels, drawnLabels) are also
 * imported by ChargeRulesTest. TestSupport.closeAll runs after every test.
 */
package com.pelnolia.cheza.chargingpile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jzxiang.pickerview.TimePickerDialog;
import com.pelnolia.cheza.chargingpile.active.ChargeEndActivity;
import com.pelnolia.cheza.chargingpile.active.ChargeingActivity;
import com.pelnolia.cheza.chargingpile.active.ChartActivity;
import com.pelnolia.cheza.chargingpile.active.LoginActivity;
import com.pelnolia.cheza.chargingpile.active.MineActivity;
import com.pelnolia.cheza.chargingpile.active.OrderActivity;
import com.pelnolia.cheza.chargingpile.active.RechargeActivity;
import com.pelnolia.cheza.chargingpile.active.StubDetailActivity;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.zxing.app.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan to charge, charging, orders, statistics. */
@RunWith(RobolectricTestRunner.class)
public class ChargeJobsTest {
    /**
     * Robolectric's application for the current test; it is used to grant permissions, build
     * intents and read stored user info.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, including failed ones, so TestSupport's cleanup never depends on a
     * test finishing.
     */
    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    /**
     * Builds the authorization value from the login's token: a token "abc" gives "Bearer abc".
     */
    static String bearer(Login login) {
        return "Bearer " + login.getUser().getToken();
    }

    /** A paid Alipay recharge. */
    static void topUp(Login login, String amount) {
        // Asks the server for an Alipay recharge order of the given amount, then settles that
        // order on the stub server; a false result from markPaid fails the test at once.
        String order = TestSupport.call("api/alipay/recharge", bearer(login), "amount", amount).getString("orderId");
        assertTrue(TestSupport.server().markPaid(order));
    }

    static JSONObject lease(Login login) {
        // Returns the leaselog of the user's latest lease, or null when the user has none
        // (unreadableOrUnknownScanStartsNothing asserts the null). Its finish field is 0 while the
        // lease runs and 1 once it is closed.
        return TestSupport.call("api/chargingpile/ifFinish", bearer(login)).getJSONObject("leaselog");
    }

    static void click(Activity activity, int id) {
        // The assertion fails if the view has no click listener; idling the main looper then runs
        // whatever the click posted, before the caller checks the result.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Plays the camera app: its thumbnail of a QR code of the text (a blank page for null). */
    static void takePhoto(CaptureActivity capture, String qrText) throws Exception {
        // The scanner must have asked for a camera photo with startActivityForResult; otherwise
        // camera is null and the test fails here.
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Consumes the same start from the plain started-activity queue, so a later
        // TestSupport.next or peek does not find the camera intent.
        shadowOf(capture).getNextStartedActivity();
        // Builds a 300x300 image row by row: pixel i sits at x = i % 300, y = i / 300, so i = 301
        // is (1, 1). QR modules become black and everything else white, and a null text leaves the
        // whole page white.
        int[] pixels = new int[300 * 300];
        BitMatrix matrix = qrText == null ? null : new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix != null && matrix.get(i % 300, i / 300) ? 0xFF000000 : 0xFFFFFFFF;
        }
        // The bitmap goes in the "data" extra, where a camera app puts the thumbnail of an
        // ACTION_IMAGE_CAPTURE result.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888));
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, data);
        // Once it has the photo, the scanner is expected to finish itself and hand its result
        // back.
        assertTrue(capture.isFinishing());
    }

    /**
     * Collects the view and all its descendants depth-first, parent before children, into found,
     * and returns that same list.
     */
    static List<View> views(View view, List<View> found) {
        found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    @Test
    public void scanToCharge() throws Exception {
        // Starts the stub server first, because every step below talks to it.
        TestSupport.server();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        final MainActivity main = TestSupport.open(MainActivity.class, new Intent(app, MainActivity.class));
        // Not logged in: the scan button must show a toast and open the login screen.
        click(main, R.id.rl_fg_map_zxing);
        assertTrue(ShadowToast.showedToast("您还没有登录哦"));
        TestSupport.next(main, LoginActivity.class);

        Login login = TestSupport.login(app);
        // Logged in with a zero balance: the 30-yuan minimum sends the user to the recharge
        // screen.
        click(main, R.id.rl_fg_map_zxing);
        assertTrue(ShadowToast.showedToast("账户余额不足30元，请先充值"));
        RechargeActivity recharge = TestSupport.next(main, RechargeActivity.class);
        topUp(login, "100");
        recharge.finish();
        TestSupport.returnResult(main, recharge);
        // Returning the recharge result makes the map refresh the stored user from the server; the
        // wait ends once the stored balance reads 100.
        TestSupport.waitFor(() -> SharePreUtil.getUserInfo(app).getAccount().getBalance() == 100f);

        // no camera permission yet: the map asks for it, and the grant opens the scanner
        click(main, R.id.rl_fg_map_zxing);
        // The scan asks for CAMERA, and Robolectric records it as a started permission activity;
        // answering with a grant must open CaptureActivity with no second click.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        CaptureActivity capture = TestSupport.next(main, CaptureActivity.class);
        takePhoto(capture, "EQ-BJ-1");
        // The QR text comes back unchanged as SCAN_RESULT, which the map then uses to start a
        // lease.
        assertEquals("EQ-BJ-1", shadowOf(capture).getResultIntent().getStringExtra("SCAN_RESULT"));
        TestSupport.returnResult(main, capture);

        // Starting the lease goes through the server, so the charging screen opens asynchronously.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ChargeingActivity charging = TestSupport.next(main, ChargeingActivity.class);
        JSONObject lease = lease(login);
        assertEquals(0, lease.getIntValue("finish"));
        // Equipment EQ-BJ-1 maps to pile BJ01-1 on the stub server, and the charging screen
        // receives the new lease's id.
        assertEquals("BJ01-1", lease.getString("chargingpileId"));
        assertEquals(lease.getString("id"), charging.getIntent().getStringExtra("id"));
        // While a lease runs, the map swaps the scan button for the charging button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_fg_map_charging).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_fg_map_zxing).getVisibility());
        // Closes the lease on the server once every check has passed.
        TestSupport.call("api/chargingpile/offChargingPile", bearer(login));
    }

    @Test
    public void chargingShowsProgressAndEnds() {
        TestSupport.server();
        final Login login = TestSupport.login(app);
        topUp(login, "100");
        // Opens the lease before the map exists, so the map must find the running lease on its own
        // when it starts.
        TestSupport.call("api/chargingpile/noChargingPile", bearer(login), "equipmentId", "EQ-BJ-2");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        final MainActivity main = TestSupport.open(MainActivity.class, new Intent(app, MainActivity.class));
        TestSupport.waitFor(() -> main.findViewById(R.id.rl_fg_map_charging).getVisibility() == View.VISIBLE);
        click(main, R.id.rl_fg_map_charging);
        final ChargeingActivity charging = TestSupport.next(main, ChargeingActivity.class);

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ChargingService.class.getName(), start.getComponent().getClassName());
        assertEquals("BJ01-2", start.getStringExtra("chargingpileId"));
        // Robolectric does not run started services, so the test builds ChargingService itself
        // from the recorded start intent, and that start brings up the "正在充电" notification.
        ServiceController<ChargingService> service = Robolectric.buildService(ChargingService.class, start).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("正在充电", shadowOf(shadowOf(notifications).getNotification(ChargingService.MY_CHARGE_SERVICE_NOTIFY_ID))
                .getContentText().toString());

        TestSupport.waitFor(() -> text(charging, R.id.tv_ac_chargeing_soc).endsWith("%"));
        final String firstEnergy = text(charging, R.id.tv_ac_chargeing_electric);
        // Waits until the server's energy figure has moved past the one on screen, so the
        // service's next poll is bound to bring a different value.
        TestSupport.waitFor(() -> !lease(login).getString("electric").equals(firstEnergy));
        // the service's poll, ten seconds on, brings the figures up to date
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.waitFor(() -> !text(charging, R.id.tv_ac_chargeing_electric).equals(firstEnergy));
        assertTrue(text(charging, R.id.tv_ac_chargeing_time).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(charging, R.id.tv_ac_chargeing_start).startsWith("开始时间："));

        // Empties the stopped-service queue, so the read after the end click sees only the stop
        // caused by ending the charge.
        while (shadowOf(app).getNextStoppedService() != null) {
            // the restart before startService
        }
        // Ending the charge stops the service and opens the end screen once the server has closed
        // the lease.
        click(charging, R.id.tv_ac_chargeing_end);
        TestSupport.waitFor(() -> shadowOf(charging).peekNextStartedActivity() != null);
        assertEquals(ChargingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Destroying the service removes its notification.
        assertEquals(null, shadowOf(notifications).getNotification(ChargingService.MY_CHARGE_SERVICE_NOTIFY_ID));
        final ChargeEndActivity end = TestSupport.next(charging, ChargeEndActivity.class);
        TestSupport.waitFor(() -> !text(end, R.id.tv_ac_charge_end_money).isEmpty());
        JSONObject lease = lease(login);
        assertEquals(1, lease.getIntValue("finish"));
        assertEquals("本次充电已完成", text(end, R.id.tv_ac_charge_end_status));
        assertEquals(lease.getString("profit") + "元", text(end, R.id.tv_ac_charge_end_money));
        assertEquals(lease.getString("electric") + "度", text(end, R.id.tv_ac_charge_end_electric));
        JSONObject account = TestSupport.call("api/account/queryByPage", bearer(login)).getJSONObject("account");
        // The charge is deducted from the 100 top-up: a profit of 12.5 leaves a balance of 87.5.
        assertEquals(100 - lease.getDoubleValue("profit"), account.getDoubleValue("balance"), 0.001);
    }

    @Test
    public void ordersOpenChargingDetailAndChart() {
        TestSupport.server();
        Login login = TestSupport.login(app);
        // Leaves one closed lease on EQ-BJ-4 and one running lease on EQ-TJ-1, so the order list
        // holds exactly two rows.
        topUp(login, "100");
        TestSupport.call("api/chargingpile/noChargingPile", bearer(login), "equipmentId", "EQ-BJ-4");
        TestSupport.call("api/chargingpile/offChargingPile", bearer(login));
        String running = TestSupport.call("api/chargingpile/noChargingPile", bearer(login), "equipmentId", "EQ-TJ-1")
                .getJSONObject("leaselog").getString("id");

        MineActivity mine = TestSupport.open(MineActivity.class, new Intent(app, MineActivity.class));
        click(mine, R.id.tv_ac_mine_order);
        final OrderActivity orders = TestSupport.next(mine, OrderActivity.class);
        // Runs main-looper work scheduled within the next 300 ms before waiting for the list rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        final RecyclerView list = orders.findViewById(R.id.swipe_target);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.tv_layout_order_name)).getText().toString().contains("王府井"));
        // Row 0 is the running lease and opens the charging screen for it; row 1 is the finished
        // 王府井 lease and opens the detail page of station BJ01.
        list.getChildAt(0).performClick();
        assertEquals(running, TestSupport.next(orders, ChargeingActivity.class).getIntent().getStringExtra("id"));
        list.getChildAt(1).performClick();
        assertEquals("BJ01", TestSupport.next(orders, StubDetailActivity.class).getIntent().getStringExtra("id"));
        // The title bar's right text opens the statistics chart.
        click(orders, R.id.right_text);
        TestSupport.next(orders, ChartActivity.class);
        TestSupport.call("api/chargingpile/offChargingPile", bearer(login));
    }

    @Test
    public void statisticsByMonth() {
        TestSupport.server();
        Login login = TestSupport.login(app);
        topUp(login, "100");
        TestSupport.call("api/chargingpile/noChargingPile", bearer(login), "equipmentId", "EQ-TJ-2");
        // One closed lease leaves its cost as profit; that cost must appear as this month's bar.
        String cost = TestSupport.call("api/chargingpile/offChargingPile", bearer(login)).getJSONObject("leaselog").getString("profit");

        final ChartActivity chart = TestSupport.open(ChartActivity.class, new Intent(app, ChartActivity.class));
        // Alipay total 100, WeChat 0, grand total 100: the figures of the one paid top-up.
        TestSupport.waitFor(() -> text(chart, R.id.tv_ac_chart_ali).equals("¥100.0"));
        assertEquals("¥0.0", text(chart, R.id.tv_ac_chart_wx));
        assertEquals("¥100.0", text(chart, R.id.tv_ac_chart_totle));
        Calendar now = Calendar.getInstance();
        BarChart bars = chart.findViewById(R.id.bar_chart);
        // Two data sets, one bar each per month; index 5 is the current month, the last of six.
        // Its bars sit at x 5.3 and 5.7, on either side of label 5. The first set holds 1 and the
        // second the lease's cost.
        assertEquals(2, bars.getBarData().getDataSetCount());
        assertEquals(5.3f, bars.getBarData().getDataSetByIndex(0).getEntryForIndex(5).getX(), 0.001f);
        assertEquals(5.7f, bars.getBarData().getDataSetByIndex(1).getEntryForIndex(5).getX(), 0.001f);
        assertEquals(1f, bars.getBarData().getDataSetByIndex(0).getEntryForIndex(5).getY(), 0.001f);
        assertEquals(Float.parseFloat(cost), bars.getBarData().getDataSetByIndex(1).getEntryForIndex(5).getY(), 0.001f);
        assertEquals(labels(now), drawnLabels(bars));

        // the picker reaches back one year; picking the earliest month reloads that month's half-year
        click(chart, R.id.tv_ac_chart_date);
        TimePickerDialog picker = (TimePickerDialog) chart.getSupportFragmentManager().findFragmentByTag("YEAR_MONTH");
        List<View> dialog = views(picker.getDialog().getWindow().getDecorView(), new ArrayList<View>());
        List<NumberPicker> wheels = new ArrayList<>();
        View sure = null;
        for (View v : dialog) {
            if (v instanceof NumberPicker) wheels.add((NumberPicker) v);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals("确定")) sure = v;
        }
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.DAY_OF_YEAR, -365);
        NumberPicker year = wheels.get(0);
        // The year wheel spans from the year 365 days ago to the current year.
        assertEquals(earliest.get(Calendar.YEAR), year.getMinValue());
        assertEquals(now.get(Calendar.YEAR), year.getMaxValue());
        int old = year.getValue();
        year.setValue(year.getMinValue());
        // setValue does not fire the listener, so the test calls it by hand; that is what narrows
        // the month wheel to the chosen year.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, old, year.getMinValue());
        NumberPicker month = wheels.get(1);
        assertEquals(earliest.get(Calendar.MONTH) + 1, month.getMinValue());
        month.setValue(month.getMinValue());
        assertTrue(sure.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Formats the expected title with a two-digit month: month 3 shows as 03.
        final String picked = String.format("%d-%02d", earliest.get(Calendar.YEAR), earliest.get(Calendar.MONTH) + 1);
        assertEquals(picked, text(chart, R.id.tv_ac_chart_date));
        final List<String> expected = labels(earliest);
        // Confirming reloads the chart for the six months ending at the picked month, drawn
        // asynchronously.
        TestSupport.waitFor(() -> expected.equals(drawnLabels(chart.findViewById(R.id.bar_chart))));
    }

    /** "N月" of the six months up to the given one, oldest first. */
    static List<String> labels(Calendar last) {
        // For a last month of 2 (February) the list is 9月, 10月, 11月, 12月, 1月, 2月: Calendar rolls
        // the year back when months are subtracted.
        List<String> labels = new ArrayList<>();
        for (int i = 5; i >= 0; i--) {
            Calendar c = (Calendar) last.clone();
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, -i);
            labels.add((c.get(Calendar.MONTH) + 1) + "月");
        }
        return labels;
    }

    /** The x labels the chart draws. */
    static List<String> drawnLabels(BarChart bars) {
        // Lays out and draws the chart on a 320x300 bitmap so it computes its x-axis entries
        // before they are read.
        bars.layout(0, 0, 320, 300);
        bars.draw(new Canvas(Bitmap.createBitmap(320, 300, Bitmap.Config.ARGB_8888)));
        XAxis axis = bars.getXAxis();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < axis.getEntryCount(); i++) {
            // Formats the label for entry index i.
            labels.add(axis.getFormattedLabel(i));
        }
        return labels;
    }
}
