/*
 * Drives the service screen and the main map screen under Robolectric through the runtime
 * permission dialogs for the phone, location and camera permissions. The stub server is started
 * before each test, and every activity opened through TestSupport is destroyed after it. Android's
 * permission prompt is read as the intent the activity started last for a result. The user's
 * answer is played back by setting the shadow application's permission state and then feeding a
 * result intent to the activity, so the app's own result handling runs. Dialog steps are confirmed
 * one at a time, with the main looper idled after each so that the next dialog or prompt has been
 * posted before it is checked.
 */
package com.pelnolia.cheza.chargingpile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.pelnolia.cheza.chargingpile.active.RechargeActivity;
import com.pelnolia.cheza.chargingpile.active.ServiceActivity;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.zxing.app.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service screen, and the permission flow (Permissions4M) of the service call and the map. */
@RunWith(RobolectricTestRunner.class)
public class ProfileServiceTest {
    private static final String PHONE = Manifest.permission.CALL_PHONE;
    private static final String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * Each is a one-element array because every prompt in these tests names exactly one
     * permission.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};
    private Application app;

    @Before
    public void setUp() {
        // The server is started only on the first call of the run, but BaseURL.BASE_URL is set
        // again on every call, so each test points the app at it.
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    /**
     * The app reads this flag after a denial to choose between showing its rationale dialog again
     * and sending the user to the settings page.
     */
    private void rationale(String permission, boolean show) {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
    }

    /** Android's permission prompt, started last by the activity; checks the permission. */
    private static Intent asked(Activity activity, String permission) {
        // The prompt is popped from both started-activity lists, so later checks with
        // getNextStartedActivity see only what the app starts after it.
        Intent prompt = forResult(activity).intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        assertArrayEquals(new String[]{permission},
                prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        return prompt;
    }

    /** The activity started last for a result (taken off both lists of started activities). */
    private static ShadowActivity.IntentForResult forResult(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric keeps for-result starts and plain starts in separate queues, and a
        // for-result start lands in both, so both are popped and checked to be the same intent.
        assertEquals(started.intent, shadowOf(activity).getNextStartedActivity());
        return started;
    }

    /** Plays the user's answer to the prompt as Android hands it back. */
    private void answer(Activity activity, Intent prompt, String permission, boolean grant) {
        // The permission state is set before the result is delivered, so that any check the app
        // makes while handling the answer sees the user's choice.
        if (grant) {
            shadowOf(app).grantPermissions(permission);
        } else {
            shadowOf(app).denyPermissions(permission);
        }
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grant ? GRANTED : DENIED);
        // RESULT_OK goes with the names and per-permission results, the form in which Android
        // returns a permission answer to the activity that asked.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, result);
    }

    /** Checks the dialog shown last and confirms it. */
    private static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The actual message is passed as the assertion text, so a failure shows which dialog was
        // up.
        assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().contains(message));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted, such as the next dialog or prompt,
        // before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertCall(Activity activity) {
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The service screen must dial this number directly with ACTION_CALL, not merely open the
        // dialler.
        assertEquals("tel:10000000000", call.getDataString());
    }

    private ServiceActivity openService() {
        // Location is granted before main opens, so the map asks for nothing at start and the
        // service screen's phone prompt is the only for-result start.
        shadowOf(app).grantPermissions(LOCATION);
        MainActivity main = TestSupport.open(MainActivity.class, new Intent());
        main.findViewById(R.id.rl_fg_map_service).performClick();
        return TestSupport.next(main, ServiceActivity.class);
    }

    @Test
    public void serviceOpensRechargeAndCallsOnceThePhonePermissionIsGranted() {
        ServiceActivity service = openService();
        service.findViewById(R.id.tv_ac_service_recharge).performClick();
        // The recharge screen is checked and popped, so the started list is empty before the phone
        // button is pressed.
        TestSupport.next(service, RechargeActivity.class);

        service.findViewById(R.id.tv_ac_service_phone).performClick();
        Intent prompt = asked(service, PHONE);
        // No call may start while the prompt is still unanswered.
        assertNull(shadowOf(service).getNextStartedActivity());
        answer(service, prompt, PHONE, true);
        assertCall(service);

        // granted already: the call starts at once
        service.findViewById(R.id.tv_ac_service_phone).performClick();
        assertCall(service);
        // The granted path starts exactly one intent, the call, with no new prompt.
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void phonePermissionRationaleDenialAndSettings() {
        ServiceActivity service = openService();
        // The same text appears on both the rationale dialog and the dialog shown after a denial.
        String ask = "我们需要您开启打电话权限，来给您提供更好的服务";
        rationale(PHONE, true);
        service.findViewById(R.id.tv_ac_service_phone).performClick();
        // With the rationale flag set, the app shows its own dialog first, and the Android prompt
        // appears only after that dialog is confirmed.
        assertNull(shadowOf(service).getNextStartedActivity());
        confirm(ask);
        Intent prompt = asked(service, PHONE);

        // denied while Android may still ask: the denied dialog, then the rationale, then the prompt
        answer(service, prompt, PHONE, false);
        // The first confirm dismisses the denied dialog and the second dismisses the rationale,
        // after which a new prompt is made.
        confirm(ask);
        confirm(ask);
        prompt = asked(service, PHONE);

        // denied for good: the settings page, and the call once it is granted there
        rationale(PHONE, false);
        answer(service, prompt, PHONE, false);
        assertNull(shadowOf(service).getNextStartedActivity());
        confirm("请点击前往设置页面");
        ShadowActivity.IntentForResult settings = forResult(service);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        // The settings page is started under CALL_REQUEST, so its return is handled as the call
        // flow.
        assertEquals(ServiceActivity.CALL_REQUEST, settings.requestCode);
        shadowOf(app).grantPermissions(PHONE);
        // The settings page returns RESULT_CANCELED, yet the call still starts, because the app
        // rechecks the permission itself and finds it granted.
        shadowOf(service).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertCall(service);
    }

    @Test
    public void mapLocationAndCameraRequestsGoThroughTheSameFlow() {
        // The flag must be set before main opens, because main asks for location as soon as it
        // starts.
        rationale(LOCATION, true);
        MainActivity main = TestSupport.open(MainActivity.class, new Intent());
        // Before the rationale dialog is confirmed, only the dialog is shown and no prompt has
        // been started.
        assertNull(shadowOf(main).getNextStartedActivity());
        confirm("定位权限申请");
        Intent prompt = asked(main, LOCATION);

        rationale(LOCATION, false);
        answer(main, prompt, LOCATION, false);
        confirm("请点击前往设置页面");
        ShadowActivity.IntentForResult settings = forResult(main);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(app).grantPermissions(LOCATION);
        // This is the same settings round trip as the phone flow, ending in a location request
        // that has no device fix.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // located: with no device fix, the map's own failure toast
        TestSupport.waitForToast("定位失败，请重新定位或退出重试");

        Login login = TestSupport.login(app);
        login.getAccount().setBalance(50);
        // A logged-in user with a balance of 50 is stored before the scan button is pressed.
        SharePreUtil.setUserInfo(app, login);
        main.findViewById(R.id.rl_fg_map_zxing).performClick();
        // The camera rationale flag is still unset at this point, so the first press goes straight
        // to the Android prompt.
        prompt = asked(main, CAMERA);
        rationale(CAMERA, true);
        answer(main, prompt, CAMERA, false);
        // Denial with the rationale flag set gives the denied dialog and then the rationale
        // dialog, and only then a fresh prompt.
        confirm("相机权限申请");
        confirm("相机权限申请");
        answer(main, asked(main, CAMERA), CAMERA, true);
        // Once granted, the scanner is started for a result.
        assertEquals(CaptureActivity.class.getName(),
                forResult(main).intent.getComponent().getClassName());
    }
}
