/*
 * Checks the user's records on the home tab's right page and on the map tab. Records are created
 * directly on the server with TestSupport.recognize before MainActivity starts: one with a
 * location and one with "#" for none. The list shows both records. The map draws a marker only for
 * the located one, adds the device's own marker once a location fix is stored and the location
 * button is clicked, and drops its markers when the home tab is chosen. openedCode reads the code
 * a click passed to the details screen.
 */
package com.norvavik.recognitioncrops;

import static com.norvavik.recognitioncrops.TestSupport.startMain;
import static com.norvavik.recognitioncrops.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The user's records as a list and as markers on the map. */
@RunWith(RobolectricTestRunner.class)
public class RecordsAndMapTest {

    private static String openedCode(MainActivity main) {
        // Idling first lets a click's posted work start the activity before its intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.norvavik.recognitioncrops.GalleryActivity.DetailsOfPlantActivity", intent.getComponent().getClassName());
        return intent.getStringExtra("code");
    }

    @Test
    public void theRecordListShowsTheUsersRecordsOrTheEmptyLayout() throws Exception {
        MainActivity loggedOut = startMain();
        loggedOut.findViewById(R.id.btnTabright).performClick();
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.llNolist).getVisibility());
        // When logged out, the empty layout is visible and the list is gone.
        assertEquals(View.GONE, loggedOut.findViewById(R.id.cycMyREcordList).getVisibility());

        String phone = TestSupport.logIn(RuntimeEnvironment.getApplication(), "男");
        TestSupport.recognize(phone, "水稻", "116.4#39.9");
        TestSupport.recognize(phone, "小麦", "#");
        MainActivity main = startMain();
        main.findViewById(R.id.btnTabright).performClick();
        RecyclerView list = main.findViewById(R.id.cycMyREcordList);
        // Both counts are awaited because getChildAt is used next and needs laid-out rows, not
        // just adapter items.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.llNolist).getVisibility());
        // The later wheat upload is row 0, so the list puts the newest record first. Row 1 is the
        // rice record and opens code 1001.
        assertEquals("小麦锈病", ((TextView) list.getChildAt(0).findViewById(R.id.tvRecordCrops)).getText().toString());
        list.getChildAt(1).findViewById(R.id.cardRecordLayout).performClick();
        assertEquals("1001", openedCode(main));
    }

    @Test
    public void theMapShowsMarkersOfTheUsersRecordsAndTheOwnPosition() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String phone = TestSupport.logIn(context, "女");
        TestSupport.recognize(phone, "玉米", "116.4#39.9");
        TestSupport.recognize(phone, "玉米", "#");
        MainActivity main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_b);
        BaiduMap map = ((TextureMapView) main.findViewById(R.id.mapViewFootprint)).getMap();
        // Two records but one marker: the "#" record has no coordinates and gets none. The camera
        // is centred on the located record.
        waitFor(() -> map.markers.size() == 1);
        assertEquals(39.9, map.markers.get(0).options.position.latitude, 0);
        assertEquals(116.4, map.markers.get(0).options.position.longitude, 0);
        assertEquals(39.9, map.mapStatus.target.latitude, 0);
        // Calling the map's click listener directly on the marker opens details for code 1010.
        map.markerClickListener.onMarkerClick(map.markers.get(0));
        assertEquals("1010", openedCode(main));

        // Allowed at the first launch's prompt, after the map's location client started.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The location button asks for the same permission.
        main.findViewById(R.id.ivMyLocation).performClick();
        // The support library puts the fragment's index in the upper 16 bits of the request code,
        // so masking leaves the fragment's own code, 8.
        assertEquals(8, shadowOf(main).getLastRequestedPermission().requestCode & 0xffff);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granted, but no fix stored yet.
        main.findViewById(R.id.ivMyLocation).performClick();
        // Permission is granted but no fix is stored yet, so the click only toasts and adds no
        // marker.
        assertEquals("正在定位，请稍后重试。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, map.markers.size());
        // Runs the main-looper tasks due within the next minute before the fix is simulated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30.5", context.getSharedPreferences("PDC", 0).getString("Location_Latitude", ""));
        // The simulated GPS fix is stored in "PDC" as the strings 30.5 and 114.3.
        assertEquals("114.3", context.getSharedPreferences("PDC", 0).getString("Location_Longitude", ""));

        main.findViewById(R.id.ivMyLocation).performClick();
        main.findViewById(R.id.ivMyLocation).performClick();
        // After two clicks there are 2 markers: the record's marker and a single own-position
        // marker at index 1.
        assertEquals(2, map.markers.size());
        Marker own = map.markers.get(1);
        assertEquals(30.5, own.options.position.latitude, 0);
        assertEquals(R.drawable.ic_my_loaction, own.options.icon.resourceId);
        map.markerClickListener.onMarkerClick(own);
        // The own marker carries no record, so clicking it toasts instead of opening details.
        assertEquals("沒有数据。", ShadowToast.getTextOfLatestToast());

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_a);
        main.getSupportFragmentManager().executePendingTransactions();
        // Switching to the home tab clears the map's markers.
        assertEquals(0, map.markers.size());
    }
}
