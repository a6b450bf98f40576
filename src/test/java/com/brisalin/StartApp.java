package com.brisalin;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brisalin.content.activity.HomeActivity;
import com.brisalin.user.activity.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Screens;
import stubserver.TestServer;

/**
 * The start command (see README): with the stand-in server up, runs the Application and the
 * launcher as a device would, lets the user be located at the place that the setting
 * "start.location" gives (latitude,longitude; Bogotá by default), confirms the city, and prints
 * the texts of the home screen it reaches; its picture goes to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.start();
        // The setting is "latitude,longitude". A value without a comma has no second part, and the
        // run fails.
        String[] place = System.getProperty("start.location", "4.6510,-74.0817").split(",");
        // The location is given before the first screen is built, so the locate action finds it.
        Screens.giveLocation(Double.parseDouble(place[0]), Double.parseDouble(place[1]));

        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        init.findViewById(R.id.btnLocateMe).performClick();
        // No permission prompt appears here, so the grant is delivered directly to the activity.
        init.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The wait is for a confirm dialog whose positive button is visible, not for just any
        // dialog that is showing.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE)
                .getVisibility() == android.view.View.VISIBLE);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        System.out.println("== " + confirm.getContentView().getText());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Work posted by the click runs before the next screen is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        HomeActivity home = Screens.next(init, HomeActivity.class);
        RecyclerView movies = home.findViewById(R.id.rviMovies);
        // The picture and texts are taken only once the movie list has items.
        TestServer.await(() -> movies.getAdapter() != null && movies.getAdapter().getItemCount() > 0);

        Screens.picture(home, "target/start.png");
        System.out.println("== " + home.getClass().getSimpleName());
        for (String text : Screens.texts(home.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
