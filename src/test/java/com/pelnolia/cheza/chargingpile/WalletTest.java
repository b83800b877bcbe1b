/*
 * Covers the balance screen and its account log, recharge by Alipay and WeChat, the WeChat pay
 * response entry screen, and the parsing of Alipay's result string. State is first built on the
 * stub server with direct calls and marked payments. Screens are then opened with TestSupport.open
 * and next and driven by clicks and finger drags, with the main looper idled after each step. The
 * Alipay test switch and RechargeActivity.isRecharge are static, so tearDown resets both, along
 * with closing every opened activity, after each test.
 */
package com.pelnolia.cheza.chargingpile;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pelnolia.cheza.chargingpile.active.BalanceActivity;
import com.pelnolia.cheza.chargingpile.active.MineActivity;
import com.pelnolia.cheza.chargingpile.active.RechargeActivity;
import com.pelnolia.cheza.chargingpile.aliapi.AlibabaPayResult;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static com.pelnolia.cheza.chargingpile.TestSupport.call;
import static com.pelnolia.cheza.chargingpile.TestSupport.next;
import static com.pelnolia.cheza.chargingpile.TestSupport.open;
import static com.pelnolia.cheza.chargingpile.TestSupport.server;
import static com.pelnolia.cheza.chargingpile.TestSupport.waitFor;
import static com.pelnolia.cheza.chargingpile.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Balance and account log, recharge. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Robolectric provides a fresh application for each test, which is why every test logs in
     * again.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.closeAll();
        // Static flags outlive the test, so they are reset here to keep one test's payment state
        // out of the next.
        PayTask.setPaidForTest(false);
        RechargeActivity.isRecharge = false;
    }

    private static String bearer(Login login) {
        return "Bearer " + login.getUser().getToken();
    }

    /** A recharge order made on the server and paid as the provider's notice would. */
    private static void paid(String bearer, String method, String amount) {
        // markPaid returns true only when the server knows the order, so a failed order creation
        // shows up here and not later as a wrong balance.
        assertTrue(server().markPaid(call("api/" + method + "/recharge", bearer, "amount", amount).getString("orderId")));
    }

    private static float serverBalance(String bearer) {
        // This is the balance as the server holds it, used as the expected value for the screens.
        return call("api/account/queryByPage", bearer).getJSONObject("account").getFloatValue("balance");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        // performClick returns true only when a click listener is set, so a dead button fails
        // here.
        assertTrue(root.findViewById(id).performClick());
        shadowOf(getMainLooper()).idle();
    }

    /** A finger drag on the view (down, a move of dy, up), then the app's 200 ms delay. */
    private static void drag(View view, float dy) {
        // All three events share one down time, with the move at 50 ms and the up at 100 ms, so
        // they form a single gesture.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A negative dy drags upward, which loads more, and a positive dy drags downward, which
        // refreshes.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Advancing the clock by 200 ms runs the delayed work the drag posted, not only work that
        // is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static Callable<Boolean> rows(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This is polled by waitFor, which idles the main looper between checks.
                return list.getAdapter().getItemCount() == count;
            }
        };
    }

    private static Callable<Boolean> shows(final View root, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(root, id).equals(text);
            }
        };
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and idling first lay out the row, since findViewByPosition returns null for a
        // position that is not laid out.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void balanceShowsStoredThenServerValueAndPagesTheAccountLog() {
        server();
        final String bearer = bearer(TestSupport.login(app));
        MineActivity mine = open(MineActivity.class, null);
        // Right after login, the stored user shows a balance of zero.
        waitFor(shows(mine.getWindow().getDecorView(), R.id.tv_ac_mine_yue, "余额：0.0元"));

        // on the server: 40 by Alipay, 8 x 1 by Alipay, 5 by WeChat, then a charge (11 log rows)
        paid(bearer, "alipay", "40");
        for (int i = 0; i < 8; i++) {
            paid(bearer, "alipay", "1");
        }
        paid(bearer, "wxpay", "5");
        // The charge starts a pile and, once the server reports a profit, is stopped, so that it
        // adds one negative log row.
        call("api/chargingpile/noChargingPile", bearer, "equipmentId", "EQ-BJ-1");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.call("api/chargingpile/ifFinish", bearer).getJSONObject("leaselog").getFloatValue("profit") > 0;
            }
        });
        call("api/chargingpile/offChargingPile", bearer);
        float balance = serverBalance(bearer);

        click(mine.findViewById(android.R.id.content), R.id.tv_ac_mine_yue);
        BalanceActivity screen = next(mine, BalanceActivity.class);
        View root = screen.findViewById(android.R.id.content);
        // Before its delayed load, the screen shows the stored value and the low-balance hint.
        assertEquals("¥0.0", text(root, R.id.tv_ac_balance_yue));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_ac_balance_tishi).getVisibility());

        // The screen's first load is delayed, so the clock is advanced 200 ms to run it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView list = root.findViewById(R.id.swipe_target);
        // The first page holds 10 of the 11 log rows.
        waitFor(rows(list, 10));
        assertEquals("¥" + balance, text(root, R.id.tv_ac_balance_yue));
        assertEquals(View.GONE, root.findViewById(R.id.tv_ac_balance_tishi).getVisibility());
        // The balance screen's load also updates the Mine screen below it.
        assertEquals("余额：" + balance + "元", text(mine.findViewById(android.R.id.content), R.id.tv_ac_mine_yue));

        View charge = row(list, 0);
        assertEquals("充电消费", text(charge, R.id.tv_laout_balance_type));
        // The newest entry, the charge, is first, and it is a negative amount with decimals.
        assertTrue(text(charge, R.id.tv_laout_balance_num).matches("-\\d+\\.\\d+"));
        View wx = row(list, 1);
        assertEquals("微信充值", text(wx, R.id.tv_laout_balance_type));
        assertEquals("+5.0", text(wx, R.id.tv_laout_balance_num));

        View layout = root.findViewById(R.id.refresh_layout);
        row(list, 9);
        // Scrolling to the last row and dragging up loads the second page, which holds the
        // eleventh row: the oldest entry, the first 40 paid.
        drag(layout, -100);
        waitFor(rows(list, 11));
        View first = row(list, 10);
        assertEquals("支付宝充值", text(first, R.id.tv_laout_balance_type));
        assertEquals("+40.0", text(first, R.id.tv_laout_balance_num));
        drag(layout, -100);
        waitForToast("没有更多了...");

        paid(bearer, "alipay", "2");
        row(list, 0);
        // Dragging down at the top refreshes from the first page, which holds 10 rows again,
        // headed by the new +2.0 payment.
        drag(layout, 100);
        waitFor(rows(list, 10));
        assertEquals("¥" + serverBalance(bearer), text(root, R.id.tv_ac_balance_yue));
        assertEquals("+2.0", text(row(list, 0), R.id.tv_laout_balance_num));

        click(root, R.id.tv_ac_balance_recharge);
        next(screen, RechargeActivity.class);
    }

    @Test
    public void rechargeRefusesMissingChoicesAndPaysByAlipay() throws Exception {
        server();
        String bearer = bearer(TestSupport.login(app));
        // This makes the Alipay pay task answer paid, and tearDown switches it back.
        PayTask.setPaidForTest(true);
        BalanceActivity balance = open(BalanceActivity.class, null);
        click(balance.findViewById(android.R.id.content), R.id.tv_ac_balance_recharge);
        RechargeActivity recharge = next(balance, RechargeActivity.class);
        View root = recharge.findViewById(android.R.id.content);

        click(root, R.id.tv_ac_recharge);
        // The payment method is checked before the amount, so it is the first refusal.
        assertEquals("请选择充值方式", ShadowToast.getTextOfLatestToast());
        click(root, R.id.tv_ac_recharge_wx);
        click(root, R.id.tv_ac_recharge);
        assertEquals("请选择或输入充值金额", ShadowToast.getTextOfLatestToast());

        // A preset fills the amount field and is the only preset drawn in the highlight colour.
        click(root, R.id.tv_ac_recharge50);
        assertEquals("50", text(root, R.id.et_ac_recharge));
        int[] presets = {R.id.tv_ac_recharge10, R.id.tv_ac_recharge30, R.id.tv_ac_recharge50,
                R.id.tv_ac_recharge100, R.id.tv_ac_recharge200, R.id.tv_ac_recharge300};
        for (int id : presets) {
            int colour = id == R.id.tv_ac_recharge50 ? R.color.zhu_color : R.color.import_color;
            assertEquals(ContextCompat.getColor(app, colour), ((TextView) root.findViewById(id)).getCurrentTextColor());
        }
        click(root, R.id.tv_ac_recharge);
        waitForToast("当前微信版本不支持支付");
        // The WeChat choice fails here with a toast, and the recharge screen stays open.
        assertFalse(recharge.isFinishing());

        ((EditText) root.findViewById(R.id.et_ac_recharge)).setText("20");
        click(root, R.id.tv_ac_recharge_ali);
        click(root, R.id.tv_ac_recharge);
        waitForToast("支付成功");
        assertTrue(recharge.isFinishing());

        // the order string the app handed to Alipay is the server's order for the amount typed
        String result = new AlibabaPayResult(ShadowLog.getLogsForTag("msp").get(0).msg).getResult();
        String order = URLDecoder.decode(result, "UTF-8");
        // The typed amount is sent with two decimals, so 20 becomes 20.00.
        assertTrue(order.contains("\"total_amount\":\"20.00\""));
        Matcher id = Pattern.compile("\"out_trade_no\":\"(\\w+)\"").matcher(order);
        assertTrue(id.find());
        assertTrue(server().markPaid(id.group(1)));
        // A paid notice from the app alone does not change the balance, which becomes exactly 20
        // only once the server's order is marked paid.
        assertEquals(20f, serverBalance(bearer), 0f);
    }

    @Test
    public void alipayAnswersUnpaidByDefault() {
        server();
        TestSupport.login(app);
        RechargeActivity recharge = open(RechargeActivity.class, null);
        View root = recharge.findViewById(android.R.id.content);
        click(root, R.id.tv_ac_recharge_ali);
        click(root, R.id.tv_ac_recharge100);
        click(root, R.id.tv_ac_recharge);
        // Without the test switch, the pay task answers unpaid, and recharge stays open for
        // another try.
        waitForToast("支付失败");
        assertFalse(recharge.isFinishing());
    }

    /** The intent WeChat starts with a pay response, made by the SDK's own message channel. */
    private Intent payResponse(int errCode) {
        PayResp resp = new PayResp();
        // The prepay id is arbitrary, and only errCode drives the outcome.
        resp.errCode = errCode;
        resp.prepayId = "R1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=test";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        // The SDK starts the entry activity from the application context, so the intent is taken
        // from the application's started list.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void weChatPayResponseShowsOutcomeAndClosesRechargeOnSuccess() {
        server();
        TestSupport.login(app);
        RechargeActivity recharge = open(RechargeActivity.class, null);
        // the state after the app has handed an order to WeChat
        RechargeActivity.isRecharge = true;

        WXPayEntryActivity entry = open(WXPayEntryActivity.class, payResponse(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertFalse(RechargeActivity.isRecharge);
        // A cancellation closes only the entry screen and leaves recharge open.
        assertFalse(recharge.isFinishing());

        RechargeActivity.isRecharge = true;
        open(WXPayEntryActivity.class, payResponse(BaseResp.ErrCode.ERR_COMM));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.isFinishing());

        RechargeActivity.isRecharge = true;
        open(WXPayEntryActivity.class, payResponse(BaseResp.ErrCode.ERR_OK));
        // On success a toast with the error code 0 is shown first, followed by the success toast.
        assertTrue(ShadowToast.showedToast("0"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void payResultStringIsParsedIntoItsParts() {
        AlibabaPayResult paid = new AlibabaPayResult(
                "resultStatus={9000};memo={};result={{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("", paid.getMemo());
        assertEquals("{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}", paid.getResult());

        // The order of the keys does not matter, and empty braces give an empty string.
        AlibabaPayResult cancelled = new AlibabaPayResult("result={};memo={用户取消};resultStatus={6001}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("用户取消", cancelled.getMemo());
        assertEquals("", cancelled.getResult());

        // A null string or a missing key gives an empty string, not null.
        AlibabaPayResult none = new AlibabaPayResult(null);
        assertEquals("", none.getResultStatus());
        assertEquals("", new AlibabaPayResult("memo={x}").getResultStatus());
    }

    @Test
    public void lowBalanceHintShowsBelowThirtyOnly() {
        server();
        String bearer = bearer(TestSupport.login(app));
        paid(bearer, "alipay", "29.99");
        MineActivity mine = open(MineActivity.class, null);
        waitFor(shows(mine.findViewById(android.R.id.content), R.id.tv_ac_mine_yue, "余额：29.99元"));
        click(mine.findViewById(android.R.id.content), R.id.tv_ac_mine_yue);
        BalanceActivity balance = next(mine, BalanceActivity.class);
        View root = balance.findViewById(android.R.id.content);
        // The hint shows for 29.99.
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_ac_balance_tishi).getVisibility());

        paid(bearer, "alipay", "0.01");
        // The delayed load runs only now, after the extra 0.01 was paid, so it reads 30.0 and the
        // hint is hidden: the hint shows below 30 only.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(shows(root, R.id.tv_ac_balance_yue, "¥30.0"));
        assertEquals(View.GONE, root.findViewById(R.id.tv_ac_balance_tishi).getVisibility());
    }

    @Test
    public void loadMoreAfterAnEmptyPageAsksForThatPageAgain() {
        server();
        String bearer = bearer(TestSupport.login(app));
        for (int i = 0; i < 10; i++) {
            paid(bearer, "alipay", "1");
        }
        BalanceActivity balance = open(BalanceActivity.class, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView list = balance.findViewById(R.id.swipe_target);
        waitFor(rows(list, 10));
        View layout = balance.findViewById(R.id.refresh_layout);
        row(list, 9);
        drag(layout, -100);
        waitForToast("没有更多了...");

        paid(bearer, "wxpay", "3");
        // The toast history is cleared, so that the final check sees only toasts shown after the
        // new payment.
        ShadowToast.reset();
        drag(layout, -100);
        // The next load-more asks for page 2 again, which now holds one row because 11 entries
        // exist, so the list reaches 11 rows.
        waitFor(rows(list, 11));
        assertFalse(ShadowToast.showedToast("没有更多了..."));
    }
}
