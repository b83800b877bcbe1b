/*
 * Checks the launch path under Robolectric. launch() resolves the package's launch intent,
 * confirms it names SplashActivity, runs the splash through its delay and returns the intent the
 * splash started. The test follows the first launch into WelcomeActivity's two pages and taps the
 * last page to reach MainActivity. It then launches again within the same test and expects
 * MainActivity directly, so the second launch depends on what the first pass through the guide
 * left behind.
 */
package com.pelnolia.cheza.chargingpile;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelnolia.cheza.chargingpile.active.SplashActivity;
import com.pelnolia.cheza.chargingpile.active.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher opens the guide once, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Nothing may start after 1900 ms, and the next screen must have started by 2100 ms, so
        // the splash delay is pinned between these two bounds; moving it outside them breaks one
        // of the two checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.destroy();
        return next;
    }

    @Test
    public void firstOpenShowsGuideThenMain() {
        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup();
        ViewPager pager = welcome.get().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Idling lets the pager settle on page 1 before its children are read; getChildAt(1)
        // assumes the pager keeps both pages as children in page order.
        shadowOf(Looper.getMainLooper()).idle();
        View lastPage = pager.getChildAt(1);
        assertTrue(lastPage.performClick());
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());
        welcome.destroy();

        Intent again = launch();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, again).setup();
        TextView exchange = main.get().findViewById(R.id.tv_ac_main_exchange);
        // 列表 is what the main screen shows while the map is up; MapJobsTest shows it switching to
        // 地图 once the list is open.
        assertEquals("列表", exchange.getText().toString());
        assertTrue(main.get().findViewById(R.id.tv_ac_main_search).isShown());
        assertTrue(main.get().findViewById(R.id.iv_ac_main_selecte).isShown());
        main.destroy();
    }
}
