/*
 * Exercises the movie detail screen, links into it, person screens and a coming-soon row against
 * TestServer data. Each test starts the server, builds the activity with an intent like the one
 * the app would send, and uses Screens.awaitTexts or TestServer.await to run the looper until the
 * loaded data shows. Intents started by a tap are read back through Robolectric's shadow and
 * checked by their extras. The gallery is the exception: it is opened through Screens.next.
 */
package com.brisalin.content.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.brisalin.R;
import com.brisalin.content.activity.adapter.ComingSoonAdapter;
import com.brisalin.content.activity.layout.DateMovieTimeLayout;
import com.brisalin.content.bean.ComingSoon;
import com.brisalin.content.bean.Movie;
import com.brisalin.content.bean.Person;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.pay.activity.PurchasePricesActivity;
import com.google.gson.Gson;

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
public class MovieFlowTest {

    /** The intent BillboardAdapter sends for a movie of the billboard. */
    static Intent fromBillboard(String id, String name) {
        // The poster URL is built from the id; the coming-soon test checks the opposite case,
        // where no poster extra is sent.
        return new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class)
                .putExtra("movieId", id).putExtra("movieName", name).putExtra("nameSlug", "pelicula")
                .putExtra("moviePoster", "https://api.films.example/img/poster-" + id + ".png");
    }

    @Test
    public void theDetailTabShowsTheMovieAndOpensItsPeopleTrailerAndPictures() {
        TestServer.start();
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class,
                fromBillboard("501", "El Último Faro")).setup().get();
        ((ViewPager) detail.findViewById(R.id.vpaMovie)).setCurrentItem(1);
        Screens.awaitTexts(detail, "Una guardiana de faro descubre señales que vienen del fondo del mar.", "+12",
                "The Last Lighthouse", "Lucía Restrepo", "Andrés Villamil", "Marta Salcedo");

        ((LinearLayout) detail.findViewById(R.id.llaDirectorItem)).getChildAt(0).performClick();
        Intent person = shadowOf(detail).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("901", person.getStringExtra("id"));
        assertEquals("Lucía Restrepo", person.getStringExtra("personName"));

        LinearLayout media = detail.findViewById(R.id.llaMediaItem);
        // Among the media children, index 0 opens the trailer URL with ACTION_VIEW and index 2
        // opens the gallery; index 1 is not tapped.
        media.getChildAt(0).performClick();
        Intent trailer = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
        assertEquals("https://videos.example/trailer-501", trailer.getDataString());

        media.getChildAt(2).performClick();
        MovieGalleryActivity gallery = Screens.next(detail, MovieGalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.vpaMovieImages);
        assertEquals(2, pager.getAdapter().getCount());
        // The gallery has two pictures and opens at position 1 rather than 0.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void linksThatThePackageManagerResolvesOpenTheMovieAndNoIdClosesTheScreen() {
        TestServer.start();
        MovieDetailActivity linked = null;
        // One custom-scheme link and one web link, both naming movie 502, with the id at a
        // different place in each path.
        for (String uri : new String[]{"royalfilms://pelicula/502/ruta-al-volcan", "https://www.cartelera.example/pelicula/ruta-al-volcan-502"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
            // Exactly one activity must claim each link; that activity's component is then set on
            // the intent.
            assertEquals(1, found.size());
            link.setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
            linked = Robolectric.buildActivity(MovieDetailActivity.class, link).setup().get();
            assertFalse(linked.isFinishing());
            // The id read from the link lands in the same "movieId" extra that the billboard
            // intent uses.
            assertEquals("502", linked.getIntent().getStringExtra("movieId"));
        }
        ((ViewPager) linked.findViewById(R.id.vpaMovie)).setCurrentItem(1);
        Screens.awaitTexts(linked, "Jorge Peña", "Sofía Arango");

        Intent none = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
        // An intent with neither an id extra nor a link makes the screen finish itself.
        assertTrue(Robolectric.buildActivity(MovieDetailActivity.class, none).setup().get().isFinishing());
    }

    @Test
    public void theShowtimesTabListsTheatersByDateAndATimeOpensThePurchase() {
        TestServer.start();
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class,
                fromBillboard("501", "El Último Faro")).setup().get();
        // The theaters appear on the first page without switching pages.
        Screens.awaitTexts(detail, "Cartelera Centro Andino", "Cartelera Plaza Sur");
        List<DateMovieTimeLayout> dates = Screens.all(detail.findViewById(R.id.llaDates), DateMovieTimeLayout.class);
        assertEquals(4, dates.size());

        dates.get(1).performClick();
        // The chip's tag is the date text; with its dashes stripped it forms part of the showtime
        // id.
        String tomorrow = (String) dates.get(1).getTag();
        RecyclerView list = detail.findViewById(R.id.rviMovieTimes);
        TestServer.await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2);
        // This expands the first theater's header, and the measure and layout at 1080x1920 that
        // follow let the grid of times be found in the list.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llaHeader).performClick();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        GridView times = Screens.all(list, GridView.class).get(0);
        // The time cell is built through the grid adapter's getView and then clicked directly.
        View first = times.getAdapter().getView(0, null, times);
        assertEquals("02:00 PM", Screens.texts(first).get(0));
        first.performClick();

        Intent purchase = shadowOf(detail).getNextStartedActivity();
        assertEquals(PurchasePricesActivity.class.getName(), purchase.getComponent().getClassName());
        // The showtime id begins with theater 101, movie 501 and the chosen date without dashes.
        assertTrue(purchase.getStringExtra("idMovieTime").startsWith("101-501-" + tomorrow.replace("-", "")));
        assertEquals("Cartelera Centro Andino", purchase.getStringExtra("theaterName"));
        assertEquals("El Último Faro", purchase.getStringExtra("movieName"));
        assertEquals(tomorrow, purchase.getStringExtra("date"));
    }

    @Test
    public void aMovieWithoutShowtimesSaysSo() {
        TestServer.start();
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class,
                fromBillboard("601", "La Isla de Cristal")).setup().get();
        // Movie 601 has no showtimes in the data, so the screen shows the no-showtimes string.
        Screens.awaitTexts(detail, detail.getString(R.string.error_no_showtimes_movie));
    }

    @Test
    public void aPersonShowsTheirDataAndFilmsThoseNowShowingFirstOrNoFilms() {
        TestServer.start();
        // Loading home for region 2, city 21 stores that city's billboard, which the person screen
        // uses to put films now showing first.
        PreferencesManager.setData(PreferencesManager.TAG_REGION_ID, "2");
        PreferencesManager.setData(PreferencesManager.TAG_CITY_ID, "21");
        Screens.awaitTexts(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Código Jaguar");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class)
                .putExtra("id", "902").putExtra("personName", "Andrés Villamil");
        // Not made visible: its progress view spins while shown, and the looper would run those frames without end.
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class, intent).create().start().resume().get();
        // The real name, birth date and height are all shown from the loaded person.
        Screens.awaitTexts(person, "Andrés Villamil Ortiz", "Sep 30, 1985", "1.80");

        LinearLayout films = person.findViewById(R.id.llaMovieItem);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < films.getChildCount(); i++) {
            ids.add(((Movie) films.getChildAt(i).getTag()).getId());
        }
        // The expected order puts the films now showing ahead of 603.
        assertEquals(List.of("503", "501", "603"), ids);
        films.getChildAt(0).performClick();
        assertEquals("503", shadowOf(person).getNextStartedActivity().getStringExtra("movieId"));

        // The same intent is reused with another person who has no films, and the films block is
        // hidden.
        intent.putExtra("id", "908").putExtra("personName", "Valentina Rojas");
        PersonActivity noFilms = Robolectric.buildActivity(PersonActivity.class, intent).create().start().resume().get();
        Screens.awaitTexts(noFilms, "Valentina Rojas Díaz", "Feb 14, 2001");
        assertEquals(View.GONE, noFilms.findViewById(R.id.llaMovies).getVisibility());
    }

    @Test
    public void aPersonOpenedWithoutNameOrStoredBillboardShowsTheLoadedNameAllFilmsAndNoHeadshot() {
        TestServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class).putExtra("id", "902");
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class, intent).create().start().resume().get();
        Screens.awaitTexts(person, "Andrés Villamil Ortiz");
        // Without a personName extra, the toolbar title is the loaded name, while the body shows
        // the real name.
        assertEquals("Andrés Villamil", ((CollapsingToolbarLayout) person.findViewById(R.id.collapsing_toolbar)).getTitle());
        // All three films are listed even though this test stores no billboard.
        assertEquals(3, ((LinearLayout) person.findViewById(R.id.llaMovieItem)).getChildCount());

        // The callback is called directly with a person that has no picture field, and the screen
        // still shows the real name.
        person.onGetPersonComplete(new Gson().fromJson("{\"name\":\"Sin Foto\",\"realName\":\"Sin Foto Real\"}", Person.class));
        Screens.awaitTexts(person, "Sin Foto Real");
    }

    @Test
    public void comingSoonSurvivesACacheThatDoesNotParseAndAMovieWithoutPoster() throws Exception {
        TestServer.start();
        PreferencesManager.setData(PreferencesManager.TAG_REGION_ID, "1");
        PreferencesManager.setData(PreferencesManager.TAG_CITY_ID, "11");
        // An empty JSON object as the coming-soon cache must not stop home from showing fresh
        // data.
        PreferencesManager.setData("coming_soon_entity", "{}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.awaitTexts(home, "La Isla de Cristal");

        ComingSoon soon = new ComingSoon();
        soon.setOrder(List.of("701"));
        soon.setMovies(new JSONObject("{\"701\":{\"id\":\"701\",\"name\":\"Sin Póster\",\"fromDate\":\"2027-02-01 00:00:00\",\"fromDateUpTo\":\"DAY\"}}"));
        soon.sortMovies();
        ComingSoonAdapter adapter = new ComingSoonAdapter(home, soon);
        // The row is created and bound by hand, so no RecyclerView layout pass is needed.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new RecyclerView(home), 0);
        adapter.onBindViewHolder((ComingSoonAdapter.ViewHolder) row, 0);
        row.itemView.findViewById(R.id.iviEstreno).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals("701", detail.getStringExtra("movieId"));
        // A movie without a poster sends no poster extra, unlike fromBillboard.
        assertFalse(detail.hasExtra("moviePoster"));
    }
}
