/*
 * Checks the banner screen, which reads the banner to show from the GestorPapaya singleton when it
 * is created and finishes with a result describing the user's choice. The tests store a BannerBean
 * there before building the activity and clear it afterwards.
 */
package pe.jalvedex.movil.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brisalin.R;
import com.brisalin.app.component.arc.ArcMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pe.jalvedex.gestor.GestorPapaya;
import pe.jalvedex.movil.bean.BannerBean;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {

    /**
     * The flags decide what the screen offers: both true gives the arc menu, and both false hides
     * it and leaves only skip. The banner must be set before setup(), since the activity reads it
     * while being created.
     */
    private static BannerActivity show(boolean inShowtimes, boolean inDetail) {
        BannerBean banner = new BannerBean();
        banner.currentUrl = "https://api.films.example/img/banner-1.png";
        banner.inShowtimes = inShowtimes;
        banner.inDetail = inDetail;
        banner.idPelicula = 503;
        banner.type = 2;
        GestorPapaya.getInstance().currentBanner = banner;
        return Robolectric.buildActivity(BannerActivity.class).setup().get();
    }

    @After
    public void noBanner() {
        // The banner sits on a shared singleton, so it is cleared to keep it from reaching later
        // tests.
        GestorPapaya.getInstance().currentBanner = null;
    }

    @Test
    public void theArcMenuReportsTheChosenItem() {
        BannerActivity banner = show(true, true);
        ArcMenu menu = banner.findViewById(R.id.menu);
        assertEquals(View.GONE, banner.findViewById(R.id.llaSkip).getVisibility());
        assertEquals(4, menu.getChildCount());
        // Two menu children are clicked, the fourth and then the second; the screen finishes
        // asynchronously, hence the wait.
        menu.getChildAt(3).performClick();
        menu.getChildAt(1).performClick();
        TestServer.await(banner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(banner).getResultCode());
        Intent result = shadowOf(banner).getResultIntent();
        assertTrue(result.getBooleanExtra(BannerActivity.KEY_ACTION, false));
        // The movie id comes back as a string, so the int 503 arrives as "503", while the type
        // keeps its int value 2.
        assertEquals("503", result.getStringExtra(BannerActivity.KEY_MOVIE));
        assertEquals(2, result.getIntExtra(BannerActivity.KEY_TYPE, 0));
    }

    @Test
    public void aBannerWithoutActionsOnlyOffersSkipAndNoBannerClosesAtOnce() {
        BannerActivity banner = show(false, false);
        assertEquals(View.GONE, banner.findViewById(R.id.menu).getVisibility());
        banner.findViewById(R.id.btnSkip).performClick();
        assertTrue(banner.isFinishing());

        // With no banner stored, the screen finishes at once during setup.
        GestorPapaya.getInstance().currentBanner = null;
        assertTrue(Robolectric.buildActivity(BannerActivity.class).setup().get().isFinishing());
    }
}
