/*
 * Covers the app's start under Robolectric against the test server. It picks a city by hand or
 * through a GPS fix from InitActivity, then checks what the following HomeActivity lists for that
 * city. It also checks one drawer entry and the forced update prompt. Each test starts the server
 * itself and moves between screens through the next started activity. Where InitActivity asked for
 * a result, the test feeds it back with receiveResult.
 */
package com.brisalin.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brisalin.R;
import com.brisalin.content.activity.HomeActivity;
import com.brisalin.content.activity.MovieDetailActivity;
import com.brisalin.manager.PreferencesManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pe.jalvedex.movil.screen.SearchActivity;
import stubserver.Data;
import stubserver.Screens;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Test
    public void aCityChosenByHandOpensHomeWithThatCitysData() {
        TestServer.start();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        init.findViewById(R.id.btnChooseGeo).performClick();

        // Regions load from the server, so the test waits for more than one spinner entry before
        // choosing.
        ChooseGeoActivity geo = Screens.next(init, ChooseGeoActivity.class);
        TestServer.await(() -> ((Spinner) geo.findViewById(R.id.spiRegion)).getCount() > 1);
        Screens.choose(geo.findViewById(R.id.spiRegion), "Antioquia");
        Screens.choose(geo.findViewById(R.id.spiCity), "Medellín");
        geo.findViewById(R.id.btnAccept).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(geo).getResultCode());

        // An empty Intent with RESULT_OK is handed back to InitActivity, which then starts
        // HomeActivity.
        shadowOf(init).receiveResult(shadowOf(init).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        HomeActivity home = Screens.next(init, HomeActivity.class);

        // Waits until all of these movies and theaters are shown. Two others must stay absent, so
        // Home lists only what belongs to the chosen city.
        List<String> texts = Screens.awaitTexts(home, "Código Jaguar", "Ruta al Volcán", "Tormenta Roja",
                "Cartelera El Poblado", "Cartelera Bello");
        assertFalse(texts.contains("El Último Faro"));
        assertFalse(texts.contains("Cartelera Centro Andino"));
    }

    @Test
    public void aGpsFixInAnotherRegionIsConfirmedAndOpensHomeWithItsCity() {
        TestServer.start();
        // A stored Bogotá city puts the Medellín fix in another region, the case that needs
        // confirming.
        PreferencesManager.setRegion("1", "Bogotá D.C.");
        PreferencesManager.setCity("11", "Bogotá");
        Screens.giveLocation(6.2442, -75.5812);
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        init.findViewById(R.id.btnLocateMe).performClick();
        // No system prompt runs here, so the test calls onRequestPermissionsResult itself with
        // request code 1 and a grant.
        init.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Waiting for a visible positive button singles out the confirmation from any earlier
        // dialog.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE)
                .getVisibility() == android.view.View.VISIBLE);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.getContentView().getText().toString().contains("Medellín, Colombia"));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.idle();

        HomeActivity home = Screens.next(init, HomeActivity.class);
        Screens.awaitTexts(home, "Código Jaguar", "Cartelera Bello");

        RecyclerView movies = home.findViewById(R.id.rviMovies);
        // Tapping the first movie's poster opens its detail with movie id 502 as a String extra.
        movies.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iviCartelera).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("502", detail.getStringExtra("movieId"));
    }

    @Test
    public void aDrawerEntryOpensItsScreen() {
        TestServer.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // This drawer entry must open SearchActivity.
        home.actionClick(4);
        Screens.next(home, SearchActivity.class);
    }

    @Test
    public void aForcedUpdateBlocksTheApp() throws Exception {
        TestServer.start();
        // The server's config object is changed in place: with the forced version raised to 999,
        // InitActivity shows the blocking prompt.
        JSONObject forced = Data.get().getJSONObject("config").getJSONObject("android")
                .getJSONObject("com.brisalin.royalFilms").getJSONObject("app_update_data").getJSONObject("forced");
        String version = forced.getString("version");
        forced.put("version", "999");
        try {
            Robolectric.buildActivity(InitActivity.class).setup();
            TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            // The finally restores the shared config whether or not the prompt appeared, so later
            // tests see the real version.
            forced.put("version", version);
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(forced.getString("msg"), shadowOf(prompt).getMessage().toString());
        // The prompt shows the config's message and cannot be dismissed with back or a tap
        // outside.
        assertFalse(shadowOf(prompt).isCancelable());
    }
}
