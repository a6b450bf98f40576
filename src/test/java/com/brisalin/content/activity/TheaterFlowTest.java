/*
 * Drives the theater screens under Robolectric, and each test starts TestServer first so that the
 * activities' requests get replies. The map test sets a region and a location, waits for the
 * asynchronously delivered GoogleMap to hold its markers, then clicks one marker and checks the
 * showtimes activity it starts. The link test opens the showtimes screen from a URL, switches the
 * date, taps a showtime through to purchase, then opens the theater detail. The other tests feed
 * the detail screen a reply that lacks fields, bind one adapter row twice with different theaters,
 * and replay nested-scroll callbacks to toggle the home map button.
 */
package com.brisalin.content.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.app.component.ButtonDateFunction;
import com.brisalin.content.activity.adapter.TheatersAdapter;
import com.brisalin.content.bean.IconImage;
import com.brisalin.content.bean.MovieTime;
import com.brisalin.content.bean.TheaterChainCard;
import com.brisalin.content.bean.TheaterChildChainCard;
import com.brisalin.pay.activity.PurchasePricesActivity;
import com.brisalin.manager.PreferencesManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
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
        // Set before the activity is built, so anything MapActivity reads from preferences during
        // setup already sees region 2 and the given location.
        PreferencesManager.setData("current_ubigeo", "2");
        Screens.giveLocation(6.2442, -75.5812);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // A one-element array lets the lambda given to getMapAsync hand the map out, because a
        // plain local captured by a lambda must be effectively final.
        GoogleMap[] got = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(m -> got[0] = m);
        // getMapAsync delivers the map later, so this polls until the map exists and holds all
        // three markers, the user's own one plus two theaters.
        TestServer.await(() -> got[0] != null && got[0].getMarkers().size() == 3);
        List<String> titles = new ArrayList<>();
        Marker poblado = null;
        // Marker order is not relied on: every title is collected for the containsAll check, and
        // the theater to click is picked by its title.
        for (Marker marker : got[0].getMarkers()) {
            titles.add(marker.getTitle());
            if ("Cartelera El Poblado".equals(marker.getTitle())) {
                poblado = marker;
            }
        }
        // Passing titles.toString() as the message prints every title found when the check fails.
        assertTrue(titles.toString(), titles.containsAll(List.of("Yo", "Cartelera El Poblado", "Cartelera Bello")));

        got[0].clickMarker(poblado);
        // getNextStartedActivity removes the recorded intent from the queue, so a second call
        // would not return it again.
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
        // The intent was built with no extras, so the id 201 must have been taken by the activity
        // from the end of the link's path.
        assertEquals("201", showtimes.getIntent().getStringExtra("id"));
        RecyclerView list = showtimes.findViewById(R.id.rviMovieTimes);
        // The list only turns visible once showtimes have loaded, so this is the sign that the
        // reply arrived.
        TestServer.await(() -> list.getVisibility() == View.VISIBLE);
        // The activity was never made visible, so the RecyclerView is measured and laid out by
        // hand into a 1080x1920 box; without a layout pass it creates no child rows for
        // Screens.texts to read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(Screens.texts(list).containsAll(List.of("Código Jaguar", "Noche de Cumbia")));
        List<ButtonDateFunction> dates = Screens.all(showtimes.findViewById(R.id.llaDates), ButtonDateFunction.class);
        assertEquals(4, dates.size());

        // The second date button's tag holds that date; with its dashes stripped it forms the id
        // prefix 201-503-<date digits> that the showtimes of that day are expected to carry.
        dates.get(1).performClick();
        String tomorrow = (String) dates.get(1).getTag();
        // Lays out again on each poll because the rows refill only after the new date's reply, and
        // the first grid's first showtime id tells whether the chosen day is shown yet.
        TestServer.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            List<GridView> grids = Screens.all(list, GridView.class);
            return !grids.isEmpty() && ((MovieTime) grids.get(0).getAdapter().getItem(0)).id.startsWith("201-503-" + tomorrow.replace("-", ""));
        });
        GridView times = Screens.all(list, GridView.class).get(0);
        // getView builds the cell for position 0, and clicking it is expected to start purchase
        // with that showtime's id.
        times.getAdapter().getView(0, null, times).performClick();
        Intent purchase = shadowOf(showtimes).getNextStartedActivity();
        assertEquals(PurchasePricesActivity.class.getName(), purchase.getComponent().getClassName());
        assertTrue(purchase.getStringExtra("idMovieTime").startsWith("201-503-" + tomorrow.replace("-", "")));

        shadowOf(showtimes).clickMenuItem(R.id.action_detail_theater);
        // Screens.next yields the detail screen started from the menu item, and awaitTexts waits
        // for its address, phone and price text.
        TheaterDetailActivity detail = Screens.next(showtimes, TheaterDetailActivity.class);
        Screens.awaitTexts(detail, "Calle 10 # 43-20", "604 555 0201", "General $13.000 - Niños $9.500");
        assertEquals(2, ((GridView) detail.findViewById(R.id.gviFeatures)).getAdapter().getCount());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fraMap)).getMapAsync(m -> map[0] = m);
        TestServer.await(() -> map[0] != null);
        assertEquals("Cartelera El Poblado", map[0].getMarkers().get(0).getTitle());
        // The detail map is expected to centre its camera on the theater, compared within 1e-6
        // because latitude is a double.
        assertEquals(6.2089, map[0].getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void aTheaterReplyWithoutAddressOrPhoneShowsThemAsNotAvailable() throws Exception {
        TestServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TheaterDetailActivity.class).putExtra("idTheater", "201");
        TheaterDetailActivity detail = Robolectric.buildActivity(TheaterDetailActivity.class, intent).setup().get();
        // The detail's own fetch is awaited first, so the direct call below is applied last and
        // the fetch cannot overwrite it.
        Screens.awaitTexts(detail, "Calle 10 # 43-20");
        // The reply carries only a name and coordinates, so both address and phone must fall back
        // to the same placeholder text.
        detail.onGetMovieTheaterComplete(new JSONObject().put("name", "Cartelera El Poblado")
                .put("latitude", 6.2089).put("longitude", -75.5695));
        assertEquals("No disponible", ((TextView) detail.findViewById(R.id.tviAddress)).getText().toString());
        assertEquals("No disponible", ((TextView) detail.findViewById(R.id.tviPhone)).getText().toString());
    }

    @Test
    public void aRecycledTheaterRowWithoutTechnologyHidesTheIconOfTheRowBefore() {
        TestServer.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TheaterChildChainCard imax = new TheaterChildChainCard();
        imax.setId("201");
        // The first theater has an icon URL, while the second gets no IconImage at all.
        imax.setIconImage(new IconImage());
        imax.getIconImage().setUrl("https://api.films.example/img/imax.png");
        TheaterChildChainCard plain = new TheaterChildChainCard();
        plain.setId("202");
        TheaterChainCard chain = new TheaterChainCard();
        chain.setTheaterChildChainCards(List.of(imax, plain));
        TheatersAdapter adapter = new TheatersAdapter(home, List.of(chain));
        // One ViewHolder is bound twice, as a recycled row would be, so the second bind must undo
        // the icon the first bind showed.
        TheatersAdapter.ViewHolder row = adapter.onCreateViewHolder(new RecyclerView(home), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.iviTheaterTechnology).getVisibility());
    }

    @Test
    public void theHomesMapButtonHidesWhenTheListScrollsDownAndReturnsWhenItScrollsUp() {
        TestServer.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View fab = home.findViewById(R.id.fabMap);
        // The FAB's parent is taken as the CoordinatorLayout, and its first child as the scrolling
        // view the FAB's behavior reacts to.
        CoordinatorLayout coordinator = (CoordinatorLayout) fab.getParent();
        View list = coordinator.getChildAt(0);
        // Scrolls down by 40 and then up by 40, checking the FAB after each pass.
        for (int dy : new int[]{40, -40}) {
            // The callbacks follow the order of a real nested scroll; a behavior only receives
            // onNestedScroll after it accepted the start.
            coordinator.onStartNestedScroll(list, list, ViewCompat.SCROLL_AXIS_VERTICAL);
            coordinator.onNestedScrollAccepted(list, list, ViewCompat.SCROLL_AXIS_VERTICAL);
            coordinator.onNestedScroll(list, 0, dy, 0, 0);
            coordinator.onStopNestedScroll(list);
            // Idling the main looper for a second lets the hide or show animation finish before
            // visibility is read.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A downward scroll expects INVISIBLE rather than GONE, and an upward scroll expects
            // VISIBLE.
            assertEquals(dy > 0 ? View.INVISIBLE : View.VISIBLE, fab.getVisibility());
        }
    }
}
