package com.brisalin.content.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.brisalin.R;
import com.brisalin.app.component.ButtonDateFunction;
import com.brisalin.content.bean.MovieTime;
import com.brisalin.pay.activity.PurchasePricesActivity;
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

    @Test
    public void aTheatersLinkListsItsShowtimesByDateAndOpensItsDetail() {
        TestServer.start();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cartelera.example/cines/cartelera-el-poblado-201"));
        link.setClass(RuntimeEnvironment.getApplication(), TheatersMovieTimesActivity.class);
        // Not made visible: its progress bar spins while shown, and the looper would run those frames without end.
        TheatersMovieTimesActivity showtimes = Robolectric.buildActivity(TheatersMovieTimesActivity.class, link)
                .create().start().resume().get();
        assertEquals("201", showtimes.getIntent().getStringExtra("id"));
        RecyclerView list = showtimes.findViewById(R.id.rviMovieTimes);
        TestServer.await(() -> list.getVisibility() == View.VISIBLE);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(Screens.texts(list).containsAll(List.of("Código Jaguar", "Noche de Cumbia")));
        List<ButtonDateFunction> dates = Screens.all(showtimes.findViewById(R.id.llaDates), ButtonDateFunction.class);
        assertEquals(4, dates.size());

        dates.get(1).performClick();
        String tomorrow = (String) dates.get(1).getTag();
        TestServer.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            List<GridView> grids = Screens.all(list, GridView.class);
            return !grids.isEmpty() && ((MovieTime) grids.get(0).getAdapter().getItem(0)).id.startsWith("201-503-" + tomorrow.replace("-", ""));
        });
        GridView times = Screens.all(list, GridView.class).get(0);
        times.getAdapter().getView(0, null, times).performClick();
        Intent purchase = shadowOf(showtimes).getNextStartedActivity();
        assertEquals(PurchasePricesActivity.class.getName(), purchase.getComponent().getClassName());
        assertTrue(purchase.getStringExtra("idMovieTime").startsWith("201-503-" + tomorrow.replace("-", "")));

        shadowOf(showtimes).clickMenuItem(R.id.action_detail_theater);
        TheaterDetailActivity detail = Screens.next(showtimes, TheaterDetailActivity.class);
        Screens.awaitTexts(detail, "Calle 10 # 43-20", "604 555 0201", "General $13.000 - Niños $9.500");
        assertEquals(2, ((GridView) detail.findViewById(R.id.gviFeatures)).getAdapter().getCount());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fraMap)).getMapAsync(m -> map[0] = m);
        TestServer.await(() -> map[0] != null);
        assertEquals("Cartelera El Poblado", map[0].getMarkers().get(0).getTitle());
        assertEquals(6.2089, map[0].getCameraPosition().target.latitude, 1e-6);
    }
}
