package com.brisalin.content.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brisalin.R;
import com.brisalin.manager.PreferencesManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Screens;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class TheaterFlowTest {

    @Test
    public void theMapShowsTheRegionsTheatersAndOpensTheirShowtimes() {
        TestServer.start();
        PreferencesManager.setData("current_ubigeo", "2");
        Screens.giveLocation(6.2442, -75.5812);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        GoogleMap[] got = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(m -> got[0] = m);
        TestServer.await(() -> got[0] != null && got[0].getMarkers().size() == 3);
        List<String> titles = new ArrayList<>();
        Marker poblado = null;
        for (Marker marker : got[0].getMarkers()) {
            titles.add(marker.getTitle());
            if ("Cartelera El Poblado".equals(marker.getTitle())) {
                poblado = marker;
            }
        }
        assertTrue(titles.toString(), titles.containsAll(List.of("Yo", "Cartelera El Poblado", "Cartelera Bello")));

        got[0].clickMarker(poblado);
        Intent showtimes = shadowOf(map).getNextStartedActivity();
        assertEquals(TheatersMovieTimesActivity.class.getName(), showtimes.getComponent().getClassName());
        assertEquals("201", showtimes.getStringExtra("id"));
    }
}
