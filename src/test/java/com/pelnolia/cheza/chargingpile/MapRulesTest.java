package com.pelnolia.cheza.chargingpile;

import android.support.v7.widget.RecyclerView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.pelnolia.cheza.chargingpile.active.SelecteActivity;
import com.pelnolia.cheza.chargingpile.application.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The filter's range: the string it travels in, the map's zoom level and the list's radius. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Test
    public void rangeTravelsAsFilterStringAndSetsZoomAndRadius() {
        final MainActivity main = MapJobsTest.mainAtFix();
        final RecyclerView list = main.findViewById(R.id.swipe_target);
        main.findViewById(R.id.tv_ac_main_exchange).performClick();
        MapJobsTest.waitRunning(() -> list.getAdapter().getItemCount() > 0);
        main.findViewById(R.id.tv_ac_main_exchange).performClick();
        TextureMapView map = main.findViewById(R.id.map_view);
        LatLng here = MyApplication.getApp().getLatLng();
        // slot -> km, zoom: 1 km -> 16, 5 km -> 14, 10 km -> 13, 全部 (100 km) -> 12, 0 (no limit) -> 12
        int[] slots = {R.id.two, R.id.three, R.id.five, R.id.four, R.id.one};
        String[] km = {"1", "5", "100", "10", "0"};
        float[] zoom = {16, 14, 12, 13, 12};
        for (int i = 0; i < slots.length; i++) {
            main.findViewById(R.id.iv_ac_main_selecte).performClick();
            SelecteActivity filter = TestSupport.next(main, SelecteActivity.class);
            filter.findViewById(R.id.tv_ac_selecte_bj).performClick();
            filter.findViewById(slots[i]).performClick();
            filter.findViewById(R.id.tv_ac_selecte_sure).performClick();
            assertEquals("1," + km[i] + ",0,0", shadowOf(filter).getResultIntent().getStringExtra("value"));
            TestSupport.returnResult(main, filter);
            MapStatus status = map.getMap().getMapStatus();
            assertEquals(km[i], zoom[i], status.zoom, 0f);
            assertEquals(here.latitude, status.target.latitude, 1e-9);
            String radius = km[i].equals("0") ? "1000000" : km[i] + "000";
            final int n = TestSupport.call("api/parking/nearbyPark", null, "lat", "" + here.latitude, "lgt", "" + here.longitude,
                    "radius", radius, "ifFree", "0", "ifCharge", "0").getJSONArray("parkInfo").size();
            MapJobsTest.waitRunning(() -> list.getAdapter().getItemCount() == n);
        }
    }
}
