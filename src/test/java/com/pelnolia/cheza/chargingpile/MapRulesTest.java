/*
 * Checks that each range slot chosen in SelecteActivity lands in three places: the value string
 * returned to MainActivity, the map's zoom and the radius of the list's query. A final step shows
 * that choosing a city drops the range. It reuses MapJobsTest's mainAtFix and helpers.
 */
package com.pelnolia.cheza.chargingpile;

import android.support.v7.widget.RecyclerView;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.pelnolia.cheza.chargingpile.active.*;
import com.pelnolia.cheza.chargingpile.application.MyApplication;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static com.pelnolia.cheza.chargingpile.MapJobsTest.*;
import static com.pelnolia.cheza.chargingpile.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Filter range: its string, the map's zoom and the list's radius. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void rangeTravelsAsFilterStringAndSetsZoomAndRadius() {
        MainActivity main = mainAtFix();
        RecyclerView list = main.findViewById(R.id.swipe_target);
        // The list is opened and loaded once and then the map is shown again, so the list exists
        // and can reload behind the map after each filter.
        click(main, R.id.tv_ac_main_exchange);
        waitRunning(() -> list.getAdapter().getItemCount() > 0);
        click(main, R.id.tv_ac_main_exchange);
        TextureMapView map = main.findViewById(R.id.map_view);
        LatLng here = MyApplication.getApp().getLatLng();
        // zoom by radius; 全部 is 100 km, 0 no limit
        int[] slots = {R.id.two, R.id.three, R.id.five, R.id.four, R.id.one};
        String[] km = {"1", "5", "100", "10", "0"};
        float[] zoom = {16, 14, 12, 13, 12};
        for (int i = 0; i < slots.length; i++) {
            click(main, R.id.iv_ac_main_selecte);
            SelecteActivity filter = next(main, SelecteActivity.class);
            click(filter, R.id.tv_ac_selecte_bj);
            click(filter, slots[i]);
            click(filter, R.id.tv_ac_selecte_bj); // tapped again: the range stays
            click(filter, R.id.tv_ac_selecte_sure);
            // 1 is the city from tv_ac_selecte_bj, followed by the range in km, with free and
            // status left at 0.
            assertEquals("1," + km[i] + ",0,0", shadowOf(filter).getResultIntent().getStringExtra("value"));
            returnResult(main, filter);
            MapStatus status = map.getMap().getMapStatus();
            assertEquals(km[i], zoom[i], status.zoom, 0f);
            assertEquals(here.latitude, status.target.latitude, 1e-9);
            // Radius is in metres. 0 km means no limit and becomes 1000000; otherwise 000 is
            // appended, so 5 becomes 5000.
            String radius = km[i].equals("0") ? "1000000" : km[i] + "000";
            int n = call("api/parking/nearbyPark", null, "lat", "" + here.latitude, "lgt", "" + here.longitude,
                    "radius", radius, "ifFree", "0", "ifCharge", "0").getJSONArray("parkInfo").size();
            waitRunning(() -> list.getAdapter().getItemCount() == n);
        }
        // a city hides the range row, and its range is the whole city
        click(main, R.id.iv_ac_main_selecte);
        SelecteActivity filter = next(main, SelecteActivity.class);
        click(filter, R.id.two);
        click(filter, R.id.tv_ac_selecte_sh);
        click(filter, R.id.tv_ac_selecte_sure);
        // Choosing tv_ac_selecte_sh after slot two resets the range to 0.
        assertEquals("3,0,0,0", shadowOf(filter).getResultIntent().getStringExtra("value"));
    }
}
