/*
 * Robolectric tests that drive the account screens against the test server from TestSupport: they
 * type into fields, click views, wait for toasts or for a screen to finish, then check screen
 * text, stored user data and the server's answers. setUp calls TestSupport.server() and registers
 * a Recorder on the default EventBus; tearDown unregisters it and calls TestSupport.closeAll, so
 * each test sees only the strings posted during its own run, such as "login", "logout" and
 * "appOut". The helpers build on each other: click feeds clickToast, which feeds smsToast.
 * register, serverLogin and pay set up users and balances on the server without any screen. The
 * later tests check the validation order, wrong SMS codes, dropped connections and a token the
 * server rejects.
 */
package com.pelnolia.cheza.chargingpile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelnolia.cheza.chargingpile.active.BalanceActivity;
import com.pelnolia.cheza.chargingpile.active.CarActivity;
import com.pelnolia.cheza.chargingpile.active.CollectActivity;
import com.pelnolia.cheza.chargingpile.active.ForgetActivity;
import com.pelnolia.cheza.chargingpile.active.LoginActivity;
import com.pelnolia.cheza.chargingpile.active.MineActivity;
import com.pelnolia.cheza.chargingpile.active.OpinionActivity;
import com.pelnolia.cheza.chargingpile.active.OrderActivity;
import com.pelnolia.cheza.chargingpile.active.RechargeActivity;
import com.pelnolia.cheza.chargingpile.active.RenzhengActivity;
import com.pelnolia.cheza.chargingpile.active.RigestActivity;
import com.pelnolia.cheza.chargingpile.active.SafeActivity;
import com.pelnolia.cheza.chargingpile.active.SettingActivity;
import com.pelnolia.cheza.chargingpile.active.UpdatePswActivity;
import com.pelnolia.cheza.chargingpile.active.WebActivity;
import com.pelnolia.cheza.chargingpile.install.SystemManager;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.SnackbarUtil;
import com.pelnolia.cheza.chargingpile.vo.Login;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.pelnolia.cheza.chargingpile.TestSupport.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: register, login, forgotten password, Mine and the login state, password change, settings, utility calls. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The same application context is used to build intents and to read SharePreUtil, so the tests
     * read the user record that the screens write.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh Recorder
     * with an empty list.
     */
    private final Recorder bus = new Recorder();
    /**
     * Set by openLogin and by some tests so that later asserts can inspect the Mine screen still
     * open beneath Login or Settings.
     */
    private MineActivity mine;

    /** Records the strings posted on EventBus. */
    public static class Recorder {
        /**
         * Events are kept in arrival order because tests compare whole sequences, for example
         * exactly ["appOut", "logout"].
         */
        public final List<String> events = new ArrayList<>();

        /**
         * EventBus delivers only events whose type is String to this method; events of any other
         * type are not recorded.
         */
        @Subscribe
        public void on(String event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() {
        // Runs before the bus is registered and before any screen opens; its return value is not
        // needed here.
        TestSupport.server();
        // The default EventBus is shared across tests, so this registration must be paired with
        // the unregister in tearDown.
        EventBus.getDefault().register(bus);
    }

    @After
    public void tearDown() {
        // Unregistering first stops this test's recorder from collecting anything posted while
        // TestSupport.closeAll runs.
        EventBus.getDefault().unregister(bus);
        TestSupport.closeAll();
    }

    /**
     * The view is cast to EditText, so an id that names some other view type throws
     * ClassCastException here.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        // Works for any TextView, EditText included, and returns its current text as a String.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener ran, so clicking a view that has no
        // listener fails the test here.
        assertTrue(a.findViewById(id).performClick());
    }

    /** Clicks and waits for a new toast with this text. */
    private static void clickToast(Activity a, int id, final String toast) {
        // The count is taken before the click so that an identical toast shown earlier cannot
        // satisfy the wait: if the count was 3, the wait needs at least 4.
        final int shown = ShadowToast.shownToastCount();
        click(a, id);
        // Only the latest toast's text is compared, so when the click shows two toasts, the
        // matching one must be the last.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks "获取验证码": the screen says that the code was sent, and shows no code; returns the SMS. */
    private static String smsToast(Activity a, int id, String phone) {
        clickToast(a, id, "验证码已发送，请注意查收");
        // The code is read from the server's record of sent SMS, never from the screen.
        String code = TestSupport.server().smsSent(phone);
        // Fails if the sent code itself appears in any toast.
        assertFalse(ShadowToast.showedToast(code));
        return code;
    }

    private static void finished(final Activity a) {
        // isFinishing turns true once the screen has called finish(), which here marks a completed
        // submit.
        TestSupport.waitFor(a::isFinishing);
    }

    private <T extends Activity> T open(Class<T> type) {
        // Opens the screen with an explicit Intent to itself, so no extras are passed.
        return TestSupport.open(type, new Intent(context, type));
    }

    /** Registers a user on the server only. */
    private static String register() {
        String phone = TestSupport.newPhone();
        // The server's SMS code is read directly, so no screen is involved in registering.
        String code = TestSupport.smsCode(phone);
        // SMS credentials plus a password and a car; this user's plate is 京A12345, which differs
        // from the plate typed in registerReturnsPhoneToLogin.
        TestSupport.call("oauth/registerToken", TestSupport.credentials("SMS", phone, code), "passWord", PASSWORD,
                "carModel", "Model E", "plateNumber", "京A12345");
        return phone;
    }

    private static JSONObject serverLogin(String phone, String password) {
        // Returns the full answer: in these tests code 0 means success and 1003 means the phone
        // and password were refused; user.token holds the token.
        return TestSupport.call("oauth/token", TestSupport.credentials("Basic", phone, password));
    }

    /** A paid recharge of 45.5 on the server, as the payment provider's notice would make it. */
    private static void pay(String token) {
        // Creates an Alipay recharge order for 45.5 and takes its orderId; the balance shown later
        // depends on this amount.
        String order = TestSupport.call("api/alipay/recharge", "Bearer " + token, "amount", "45.5").getString("orderId");
        // markPaid must return true; otherwise the order stays unpaid and the balance asserts
        // further on would fail instead.
        assertTrue(TestSupport.server().markPaid(order));
    }

    private String storedToken() {
        // Reads the stored user's token; the tests take "" to mean logged out.
        return SharePreUtil.getUserInfo(context).getUser().getToken();
    }

    /** Mine while logged out (its balance request ends in a 401), then 登录/注册. */
    private LoginActivity openLogin() {
        mine = open(MineActivity.class);
        // Waiting for "logout" lets the 401 from the balance request settle the screen into its
        // logged-out state before the login entry is clicked.
        TestSupport.waitFor(() -> bus.events.contains("logout"));
        click(mine, R.id.tv_ac_mine_login);
        // TestSupport.next returns the LoginActivity that Mine started, so the Login screen runs
        // on top of the Mine screen held in mine.
        return TestSupport.next(mine, LoginActivity.class);
    }

    @Test
    public void registerReturnsPhoneToLogin() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_ac_login_rigest);
        RigestActivity rigest = TestSupport.next(login, RigestActivity.class);
        String phone = TestSupport.newPhone();
        type(rigest, R.id.et_ac_rigest_phone, phone);
        type(rigest, R.id.et_ac_rigest_code, smsToast(rigest, R.id.tv_ac_rigest_code, phone));
        String password = "找到身边的充电站扫码充电一路畅行"; // 16 characters, 48 bytes
        // Because this 16-character password is accepted by the 8-20 length check although its
        // UTF-8 form is 48 bytes, the check counts characters, not bytes.
        type(rigest, R.id.et_ac_rigest_psw, password);
        type(rigest, R.id.et_ac_rigest_cartype, "Model E");
        type(rigest, R.id.et_ac_rigest_carnum, "京B54321");
        // Ticks the agreement box; emptyFieldsAreRefused shows registration is refused with
        // "同意协议后才能注册" when it is not ticked.
        click(rigest, R.id.ll_ac_rigest_check);
        click(rigest, R.id.tv_ac_rigest);
        finished(rigest);
        // Hands the finished registration screen's result back to Login, which then fills its
        // password-login phone field with the new number.
        TestSupport.returnResult(login, rigest);
        assertEquals(phone, text(login, R.id.et_ac_login_phone2));
        String token = serverLogin(phone, password).getJSONObject("user").getString("token");
        // Checks that the car typed on the form, not some default, is the one saved on the server.
        JSONObject car = TestSupport.call("api/getCar", "Bearer " + token).getJSONObject("car");
        assertEquals("京B54321", car.getString("plateNumber"));
        type(login, R.id.et_ac_login_psw, password);
        click(login, R.id.tv_ac_login);
        finished(login);
        assertEquals(phone, SharePreUtil.getUserInfo(context).getUser().getPhone());
    }

    @Test
    public void loginByPasswordAndBySmsShowsUserOnMine() {
        String first = register();
        // The first user is paid before logging in, so Mine can show 45.5 once it refreshes.
        pay(serverLogin(first, PASSWORD).getJSONObject("user").getString("token"));
        LoginActivity login = openLogin();
        type(login, R.id.et_ac_login_phone2, first);
        type(login, R.id.et_ac_login_psw, PASSWORD);
        click(login, R.id.tv_ac_login);
        finished(login);
        assertTrue(bus.events.contains("login"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_ac_mine_login).getVisibility());
        // For a phone such as 13800001234, substring(7) is "1234", so the name reads "用户1234" and
        // the masked phone "138****1234".
        assertEquals("用户" + first.substring(7), text(mine, R.id.tv_ac_mine_name));
        assertEquals(first.substring(0, 3) + "****" + first.substring(7), text(mine, R.id.tv_ac_mine_phone));
        assertEquals("余额：45.5元", text(mine, R.id.tv_ac_mine_yue));

        String second = register();
        // Opened straight on top while the Mine screen from the first part is still open; the
        // asserts below show that Mine switches to the second user.
        LoginActivity sms = open(LoginActivity.class);
        // Switches Login to the SMS form, which uses et_ac_login_phone and et_ac_login_code
        // instead of the password fields.
        click(sms, R.id.tv_ac_login_another);
        type(sms, R.id.et_ac_login_phone, second);
        clickToast(sms, R.id.tv_ac_login_code, "验证码已发送，请注意查收");
        type(sms, R.id.et_ac_login_code, TestSupport.server().smsSent(second));
        click(sms, R.id.tv_ac_login);
        finished(sms);
        assertEquals(second, SharePreUtil.getUserInfo(context).getUser().getPhone());
        assertEquals("用户" + second.substring(7), text(mine, R.id.tv_ac_mine_name));
        // The second user never paid, so the balance shows 0.0.
        assertEquals("余额：0.0元", text(mine, R.id.tv_ac_mine_yue));
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        String phone = register();
        LoginActivity login = openLogin();
        click(login, R.id.tv_ac_login_forget);
        ForgetActivity forget = TestSupport.next(login, ForgetActivity.class);
        type(forget, R.id.et_ac_rigest_phone, phone);
        type(forget, R.id.et_ac_rigest_code, smsToast(forget, R.id.tv_ac_rigest_code, phone));
        type(forget, R.id.et_ac_rigest_psw, "renewed5678");
        type(forget, R.id.et_ac_rigest_pswtwo, "renewed5678");
        click(forget, R.id.tv_ac_rigest);
        finished(forget);
        TestSupport.returnResult(login, forget);

        type(login, R.id.et_ac_login_phone2, phone);
        type(login, R.id.et_ac_login_psw, PASSWORD);
        // After the reset the old password is refused with this toast, and Login stays open for
        // another try.
        clickToast(login, R.id.tv_ac_login, "手机号或密码错误");
        assertFalse(login.isFinishing());
        type(login, R.id.et_ac_login_psw, "renewed5678");
        click(login, R.id.tv_ac_login);
        finished(login);
        assertEquals(phone, SharePreUtil.getUserInfo(context).getUser().getPhone());
    }

    @Test
    public void mineEntriesNeedLoginAndA401LogsOut() {
        // MainActivity is given the location permission and a GPS fix before it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rl_fg_map_mine);
        MineActivity first = TestSupport.next(main, MineActivity.class);
        for (int id : new int[]{R.id.ac_mine_header, R.id.tv_ac_mine_collect, R.id.tv_ac_mine_order, R.id.tv_ac_mine_safe,
                R.id.tv_ac_mine_car, R.id.ll_ac_mine_renzheng, R.id.tv_ac_mine_yue}) {
            clickToast(first, id, "您还没有登录");
            // Null means the click started no screen, so each entry is blocked and does more than
            // show a toast.
            assertNull(shadowOf(first).getNextStartedActivity());
        }
        // This first Mine's balance request fails with a 401 while logged out, which posts
        // "logout".
        TestSupport.waitFor(() -> bus.events.contains("logout"));

        // logged in: the balance is refreshed from the server on resume
        Login user = TestSupport.login(context);
        pay(user.getUser().getToken());
        click(main, R.id.rl_fg_map_mine);
        final MineActivity second = TestSupport.next(main, MineActivity.class);
        TestSupport.waitFor(() -> text(second, R.id.tv_ac_mine_yue).equals("余额：45.5元"));
        // Besides the label, the refreshed balance is also written into the stored user record.
        assertEquals(45.5f, SharePreUtil.getUserInfo(context).getAccount().getBalance(), 0.001f);

        // a stored user whose token the server does not know
        user.getUser().setToken("0123456789abcdef");
        SharePreUtil.setUserInfo(context, user);
        // Cleared so that the exact-sequence check below sees only what this third Mine posts.
        bus.events.clear();
        click(main, R.id.rl_fg_map_mine);
        MineActivity again = TestSupport.next(main, MineActivity.class);
        TestSupport.waitFor(() -> bus.events.contains("logout"));
        // "appOut" always comes before "logout" in this sequence.
        assertEquals(Arrays.asList("appOut", "logout"), bus.events);
        assertEquals("", storedToken());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_ac_mine_login).getVisibility());
        assertEquals("登录/注册", text(again, R.id.tv_ac_mine_login));
        assertEquals(View.GONE, again.findViewById(R.id.rl_ac_mine_login).getVisibility());
        click(again, R.id.tv_ac_mine_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordFromMine() {
        Login user = TestSupport.login(context);
        String phone = user.getUser().getPhone();
        mine = open(MineActivity.class);
        click(mine, R.id.tv_ac_mine_safe);
        SafeActivity safe = TestSupport.next(mine, SafeActivity.class);
        click(safe, R.id.tv_ac_safe);
        UpdatePswActivity update = TestSupport.next(safe, UpdatePswActivity.class);
        type(update, R.id.et_ac_update_old, PASSWORD);
        type(update, R.id.et_ac_update_new, "changed5678");
        type(update, R.id.et_ac_update_new2, "changed5678");
        clickToast(update, R.id.right_text, "修改成功");
        assertTrue(update.isFinishing());
        // After the change, the new password logs in with code 0 and the old one is refused with
        // 1003.
        assertEquals(0, serverLogin(phone, "changed5678").getIntValue("code"));
        assertEquals(1003, serverLogin(phone, PASSWORD).getIntValue("code"));
        // The stored token is left unchanged by a password change, so the user stays logged in on
        // the device.
        assertEquals(user.getUser().getToken(), storedToken());
    }

    @Test
    public void settingsFeedbackAboutAndLogout() {
        TestSupport.login(context);
        mine = open(MineActivity.class);
        click(mine, R.id.right_text);
        SettingActivity setting = TestSupport.next(mine, SettingActivity.class);
        click(setting, R.id.tv_ac_opinion);
        OpinionActivity opinion = TestSupport.next(setting, OpinionActivity.class);
        type(opinion, R.id.et_ac_opinion, "  充电桩很好用 ");
        // The text has 2 leading spaces, 6 characters and 1 trailing space, 9 in all, yet the
        // counter shows 6, so it counts the trimmed text.
        assertEquals("6/300", text(opinion, R.id.tv_ac_opinion));
        clickToast(opinion, R.id.right_text, "提交成功");
        assertTrue(opinion.isFinishing());

        click(setting, R.id.tv_ac_aboutus);
        WebActivity web = TestSupport.next(setting, WebActivity.class);
        String url = web.getIntent().getStringExtra("url");
        assertTrue(url.endsWith("AboutUs.html"));
        // The url passed in the intent is exactly what the WebView loaded.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_ac_web)).getLastLoadedUrl());

        bus.events.clear();
        click(setting, R.id.tv_ac_logout);
        // Asserted right after the click with no wait, so logout posts its events before the click
        // returns.
        assertEquals(Arrays.asList("appOut", "logout"), bus.events);
        assertTrue(setting.isFinishing());
        assertEquals("", storedToken());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_ac_mine_login).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.rl_ac_mine_login).getVisibility());
        // After logout the balance label falls back to plain "余额" with no amount.
        assertEquals("余额", text(mine, R.id.tv_ac_mine_yue));

        click(mine, R.id.right_text);
        SettingActivity again = TestSupport.next(mine, SettingActivity.class);
        clickToast(again, R.id.tv_ac_opinion, "您还没有登录，不能提交哦");
        // Logged out, both entries show the same refusal, start nothing and leave Settings open.
        clickToast(again, R.id.tv_ac_logout, "您还没有登录，不能提交哦");
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void callerUtilitiesWorkAsWritten() throws Exception {
        SettingActivity screen = open(SettingActivity.class);
        final List<View> clicked = new ArrayList<>();
        SnackbarUtil.showAction(screen, "网络异常", "重试", clicked::add);
        // Runs the main looper's pending work so the snackbar's views exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络异常", text(screen, android.support.design.R.id.snackbar_text));
        assertEquals("重试", text(screen, android.support.design.R.id.snackbar_action));
        click(screen, android.support.design.R.id.snackbar_action);
        assertEquals(1, clicked.size());

        // False on the fresh preferences of a new test.
        assertFalse(SharePreUtil.isFisrtSell(context));
        SharePreUtil.setFirstSell(context, true);
        assertTrue(SharePreUtil.isFisrtSell(context));
        SharePreUtil.setUserType(context, "2");
        assertEquals("2", SharePreUtil.getUserType(context));
        ArrayList<String> plates = new ArrayList<>(Arrays.asList("京A12345", "沪B67890"));
        // A Serializable ArrayList is stored and read back equal.
        assertTrue(SharePreUtil.setObjectToShare(context, plates, "plates"));
        assertEquals(plates, SharePreUtil.getObjectFromShare(context, "plates"));
        // A plain Object cannot be serialized, so storing it returns false.
        assertFalse(SharePreUtil.setObjectToShare(context, new Object(), "plates"));
        // Storing null returns true and then reads back as null.
        assertTrue(SharePreUtil.setObjectToShare(context, null, "plates"));
        assertNull(SharePreUtil.getObjectFromShare(context, "plates"));
        SharePreUtil.setNowOpenTime(context, 1234L);
        // The value set with setNowOpenTime is read back by getPreOpenTime.
        assertEquals(1234L, SharePreUtil.getPreOpenTime(context));
        SharePreUtil.setLoginOpenTime(context, 5678L);
        assertEquals(5678L, SharePreUtil.getLoginOpenTime(context));
        SharePreUtil.putListToShare(context, Arrays.asList("a", "b", "c"));
        SharePreUtil.putListToShare(context, Collections.singletonList("d"));
        // The second put replaces the list rather than adding to it, so only "d" is left.
        assertEquals(Collections.singletonList("d"), SharePreUtil.getListByShare(context));

        // a path with a space is one argument, and only the owner may write the file
        final File file = File.createTempFile("account ", ".txt");
        file.deleteOnExit();
        SystemManager.setPermission(file.getAbsolutePath());
        // rwxr-xr-x is 755: the owner may read, write and run the file, while group and others may
        // only read and run it.
        assertEquals(PosixFilePermissions.fromString("rwxr-xr-x"), Files.getPosixFilePermissions(file.toPath()));
        // Only a non-zero exit status is checked, not that it equals 3.
        assertNotEquals(0, SystemManager.RootCommand("exit 3"));
    }

    // ---- the rules these jobs rest on

    @Test
    public void phoneAndPasswordLengthChecks() {
        LoginActivity login = openLogin();
        // Ten digits, one short of a phone number, so login refuses it before sending anything.
        type(login, R.id.et_ac_login_phone2, "1234567890");
        type(login, R.id.et_ac_login_psw, PASSWORD);
        clickToast(login, R.id.tv_ac_login, "请输入正确的手机格式");
        assertFalse(login.isFinishing());

        click(login, R.id.tv_ac_login_rigest);
        RigestActivity rigest = TestSupport.next(login, RigestActivity.class);
        // Eleven digits but starting with 2, which is also refused as a phone number.
        type(rigest, R.id.et_ac_rigest_phone, "23800000000");
        clickToast(rigest, R.id.tv_ac_rigest_code, "请输入正确的手机号码");
        type(rigest, R.id.et_ac_rigest_code, "123456");
        type(rigest, R.id.et_ac_rigest_cartype, "Model E");
        type(rigest, R.id.et_ac_rigest_carnum, "京B54321");
        type(rigest, R.id.et_ac_rigest_psw, PASSWORD);
        click(rigest, R.id.ll_ac_rigest_check);
        // With every other field valid, the bad phone is still refused when registering.
        clickToast(rigest, R.id.tv_ac_rigest, "请检查输入的手机号码");
        String phone = TestSupport.newPhone();
        type(rigest, R.id.et_ac_rigest_phone, phone);
        // Seven characters and twenty-one characters, one below and one above the length rule's
        // range.
        for (String psw : new String[]{"short77", "abcdefghij0123456789k"}) {
            type(rigest, R.id.et_ac_rigest_psw, psw);
            clickToast(rigest, R.id.tv_ac_rigest, "密码长度要大于8位小于20位");
        }
        assertFalse(rigest.isFinishing());
        // 1003 shows that no account was created by the refused attempts.
        assertEquals(1003, serverLogin(phone, "short77").getIntValue("code"));

        // Login is still open under the registration screen and can start Forget.
        click(login, R.id.tv_ac_login_forget);
        ForgetActivity forget = TestSupport.next(login, ForgetActivity.class);
        type(forget, R.id.et_ac_rigest_phone, phone);
        type(forget, R.id.et_ac_rigest_code, "123456");
        type(forget, R.id.et_ac_rigest_psw, "short77");
        type(forget, R.id.et_ac_rigest_pswtwo, "short77");
        clickToast(forget, R.id.tv_ac_rigest, "密码长度要大于8位小于20位");
        type(forget, R.id.et_ac_rigest_psw, "renewed5678");
        type(forget, R.id.et_ac_rigest_pswtwo, "renewed8765");
        // Both passwords pass the length rule but differ, so the equality check comes next.
        clickToast(forget, R.id.tv_ac_rigest, "请确保两次输入的密码一致");

        // the password screen refuses the length itself and sends nothing
        String user = TestSupport.login(context).getUser().getPhone();
        UpdatePswActivity update = open(UpdatePswActivity.class);
        type(update, R.id.et_ac_update_old, PASSWORD);
        type(update, R.id.et_ac_update_new, "short77");
        type(update, R.id.et_ac_update_new2, "short77");
        // This screen uses its own wording of the length rule.
        clickToast(update, R.id.right_text, "输入的密码长度要大于8位小于20位");
        // The old password still logs in, so no change reached the server.
        assertEquals(0, serverLogin(user, PASSWORD).getIntValue("code"));
    }

    @Test
    public void emptyFieldsAreRefused() {
        String phone = TestSupport.newPhone();
        RigestActivity rigest = open(RigestActivity.class);
        type(rigest, R.id.et_ac_rigest_phone, phone);
        // With only the phone filled, the missing code is reported first.
        clickToast(rigest, R.id.tv_ac_rigest, "验证码不能为空");
        type(rigest, R.id.et_ac_rigest_code, "123456");
        type(rigest, R.id.et_ac_rigest_psw, PASSWORD);
        // With the car fields still empty, the form-complete check comes after the code check.
        clickToast(rigest, R.id.tv_ac_rigest, "请将信息填写完整");
        type(rigest, R.id.et_ac_rigest_cartype, "Model E");
        type(rigest, R.id.et_ac_rigest_carnum, "京B54321");
        // The agreement is checked last, once every field is filled.
        clickToast(rigest, R.id.tv_ac_rigest, "同意协议后才能注册");
        assertFalse(rigest.isFinishing());
        assertEquals(1003, serverLogin(phone, PASSWORD).getIntValue("code"));

        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_ac_login_phone2, phone);
        clickToast(login, R.id.tv_ac_login, "密码不能为空");
        click(login, R.id.tv_ac_login_another);
        type(login, R.id.et_ac_login_phone, phone);
        clickToast(login, R.id.tv_ac_login, "验证码不能为空");
        ForgetActivity forget = open(ForgetActivity.class);
        type(forget, R.id.et_ac_rigest_phone, phone);
        clickToast(forget, R.id.tv_ac_rigest, "验证码不能为空");
        UpdatePswActivity update = open(UpdatePswActivity.class);
        type(update, R.id.et_ac_update_old, PASSWORD);
        type(update, R.id.et_ac_update_new, "changed5678");
        // The repeat field is empty, so this screen refuses before comparing the two passwords.
        clickToast(update, R.id.right_text, "输入的内容不能为空");
        OpinionActivity opinion = open(OpinionActivity.class);
        // Text made only of spaces counts as empty.
        type(opinion, R.id.et_ac_opinion, "   ");
        clickToast(opinion, R.id.right_text, "亲，内容不能为空哦");
        assertFalse(login.isFinishing() || forget.isFinishing() || update.isFinishing() || opinion.isFinishing());
    }

    @Test
    public void wrongSmsCodeIsRefusedByServer() {
        String phone = register();
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_ac_login_another);
        type(login, R.id.et_ac_login_phone, phone);
        clickToast(login, R.id.tv_ac_login_code, "验证码已发送，请注意查收");
        String code = TestSupport.smsCode(phone);
        // A different six-digit code than the one sent, which the server refuses.
        type(login, R.id.et_ac_login_code, other(code));
        clickToast(login, R.id.tv_ac_login, "验证码错误或已失效");
        assertFalse(login.isFinishing());
        // A refused login stores no token.
        assertEquals("", storedToken());
        type(login, R.id.et_ac_login_code, code);
        click(login, R.id.tv_ac_login);
        finished(login);

        RigestActivity rigest = open(RigestActivity.class);
        String fresh = TestSupport.newPhone();
        type(rigest, R.id.et_ac_rigest_phone, fresh);
        type(rigest, R.id.et_ac_rigest_code, other(smsToast(rigest, R.id.tv_ac_rigest_code, fresh)));
        type(rigest, R.id.et_ac_rigest_psw, PASSWORD);
        type(rigest, R.id.et_ac_rigest_cartype, "Model E");
        type(rigest, R.id.et_ac_rigest_carnum, "京B54321");
        click(rigest, R.id.ll_ac_rigest_check);
        clickToast(rigest, R.id.tv_ac_rigest, "验证码错误或已失效");
        assertFalse(rigest.isFinishing());
        // The refused registration created no account.
        assertEquals(1003, serverLogin(fresh, PASSWORD).getIntValue("code"));
    }

    @Test
    public void droppedConnectionWithoutMessageLeavesScreensOpen() throws Exception {
        TestSupport.login(context);
        // Requests fail from here on; the finally block turns this off even when an assert fails.
        TestSupport.failRequests(true);
        try {
            List<Activity> screens = new ArrayList<>();
            for (Class<? extends Activity> type : Arrays.asList(MineActivity.class, BalanceActivity.class,
                    CarActivity.class, CollectActivity.class, OrderActivity.class, RenzhengActivity.class, RechargeActivity.class)) {
                // Counts the "ResultCallBack" log entries before the screen opens, so the wait
                // below needs one more entry logged by this screen's failed request.
                final int failed = ShadowLog.getLogsForTag("ResultCallBack").size();
                Activity screen = open(type);
                // These two screens send a request only after a submit, so their forms are filled
                // and clicked first.
                if (type == RenzhengActivity.class) {
                    type(screen, R.id.et_ac_renzheng_name, "张三");
                    type(screen, R.id.et_ac_renzheng_idnum, "11010519491231002x");
                    click(screen, R.id.right_text);
                } else if (type == RechargeActivity.class) {
                    click(screen, R.id.tv_ac_recharge50);
                    click(screen, R.id.tv_ac_recharge_ali);
                    click(screen, R.id.tv_ac_recharge);
                }
                // Advances the main looper by 300 ms of time so that scheduled work runs before
                // the log wait.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                TestSupport.waitFor(() -> ShadowLog.getLogsForTag("ResultCallBack").size() > failed);
                screens.add(screen);
            }
            for (Activity screen : screens) {
                // A failed request with no message leaves every screen open.
                assertFalse(screen.isFinishing());
            }
        } finally {
            TestSupport.failRequests(false);
        }
    }

    private static String other(String code) {
        // Adds one and keeps six digits with wrap-around: "123456" becomes "123457" and "999999"
        // becomes "000000", so the result always differs from a six-digit code.
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
    }

    @Test
    public void unknownTokenOnPasswordChangeLogsOut() {
        Login user = TestSupport.login(context);
        user.getUser().setToken("0123456789abcdef");
        SharePreUtil.setUserInfo(context, user);
        UpdatePswActivity update = open(UpdatePswActivity.class);
        type(update, R.id.et_ac_update_old, PASSWORD);
        type(update, R.id.et_ac_update_new, "changed5678");
        type(update, R.id.et_ac_update_new2, "changed5678");
        click(update, R.id.right_text);
        // The rejected token logs the user out instead of reporting a password error.
        TestSupport.waitFor(() -> bus.events.contains("logout"));
        assertEquals(Arrays.asList("appOut", "logout"), bus.events);
        assertEquals("", storedToken());
        // The password on the server is unchanged, since the request with the unknown token did
        // not change it.
        assertEquals(0, serverLogin(user.getUser().getPhone(), PASSWORD).getIntValue("code"));
    }
}
