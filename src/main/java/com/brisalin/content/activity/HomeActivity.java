package com.brisalin.content.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.brisalin.BuildConfig;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.app.common.AppRater;
import com.brisalin.content.activity.adapter.HomeAdapter;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.user.UserController;
import com.brisalin.user.activity.LoginActivity;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import pe.jalvedex.common.FlavorConfig;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;
import pe.jalvedex.movil.bean.DrawerItem;
import pe.jalvedex.movil.custom.ContactanosDialog;
import pe.jalvedex.movil.screen.AccountActivity;
import pe.jalvedex.movil.screen.Favoritos;
import pe.jalvedex.movil.screen.SearchActivity;
import pe.jalvedex.theater.activity.adapter.CustomDrawerAdapter;

/**
 * Main screen: billboard, coming soon and theaters as tabs of a ViewPager, and a navigation drawer
 * with the user card, the account (or sign-in), my tickets, favorites, search, the theaters map
 * and the contact dialog. The floating button opens the theaters map too.
 */
public class HomeActivity extends PapayaActivity implements CustomDrawerAdapter.DrawerHomeListener,
        AppRater.FeedbackListener, ContactanosDialog.ContactanosListener {

    /**
     * Drawer positions; the header (user card) is position 0 and opens the account like the
     * account entry.
     */
    static final int DRAWER_HEADER = 0;
    static final int DRAWER_ACCOUNT = 1;
    static final int DRAWER_TICKETS = 2;
    static final int DRAWER_FAVORITES = 3;
    static final int DRAWER_SEARCH = 4;
    static final int DRAWER_MAP = 5;
    static final int DRAWER_CONTACT = 6;

    /**
     * Sign-in asked from the account entry; on success the drawer is refreshed.
     */
    static final int REQUEST_LOGIN = 1;
    /**
     * Sign-in asked before my tickets, which need the user's token; on success the tickets open.
     */
    static final int REQUEST_LOGIN_TICKETS = 2;

    DrawerLayout dlaHome;
    ListView lviDrawer;
    ActionBarDrawerToggle drawerToggle;
    TabLayout tabHome;
    ViewPager vpaHome;
    FloatingActionButton fabMap;

    HomeAdapter homeAdapter;
    CustomDrawerAdapter drawerAdapter;
    ContactanosDialog contactanosDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        dlaHome = (DrawerLayout) findViewById(R.id.dlaHome);
        lviDrawer = (ListView) findViewById(R.id.lviDrawer);
        tabHome = (TabLayout) findViewById(R.id.tabHome);
        vpaHome = (ViewPager) findViewById(R.id.vpaHome);
        fabMap = (FloatingActionButton) findViewById(R.id.fabMap);

        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.app_name));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Pages
        homeAdapter = new HomeAdapter(getSupportFragmentManager(), this);
        vpaHome.setAdapter(homeAdapter);
        // Keeps every tab's fragment alive, so switching tabs does not rebuild them. Three tabs
        // give a limit of 2.
        vpaHome.setOffscreenPageLimit(homeAdapter.getCount() - 1);
        // Called after setAdapter, so the tabs take their titles from the adapter.
        tabHome.setupWithViewPager(vpaHome);

        // Drawer
        drawerAdapter = new CustomDrawerAdapter(this, R.layout.drawer_list_item, buildDrawerItems(), this);
        lviDrawer.setAdapter(drawerAdapter);
        drawerToggle = new ActionBarDrawerToggle(this, dlaHome, R.string.drawer_open, R.string.drawer_close);
        // Registering the toggle keeps the home icon in step with the drawer's slide.
        dlaHome.addDrawerListener(drawerToggle);

        fabMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, MapActivity.class));
            }
        });

        // Counts this launch and, when due, asks the user to rate the app.
        AppRater.app_launched(this, this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after state restore, so the icon matches a drawer that was left open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session may have started or ended on another screen.
        drawerAdapter.updateList(buildDrawerItems());
        // Analytics failures are only logged and never stop the screen from resuming.
        try {
            AnalyticsManager.sendScreen("Home", ((Configuracion) getApplicationContext()).getTracker());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Signed in either through the full user record (isThereAUser) or through the session that
     * LoginActivity stores (thereUserBrisalin); the latter is what LoginActivity itself checks to
     * skip the sign-in.
     */
    private boolean isSignedIn() {
        return PreferencesManager.isThereAUser() || PreferencesManager.thereUserBrisalin();
    }

    /**
     * Entries in the order of the DRAWER_ constants.
     */
    private List<DrawerItem> buildDrawerItems() {
        List<DrawerItem> items = new ArrayList<>();
        // Header entry, built with different arguments from the rest. It must stay first so that
        // position 0 is DRAWER_HEADER.
        items.add(new DrawerItem("", 0, true));
        items.add(new DrawerItem(getString(isSignedIn() ? R.string.txt_drawer_account : R.string.txt_drawer_login),
                R.drawable.ic_drawer_account));
        items.add(new DrawerItem(getString(R.string.txt_drawer_tickets), R.drawable.ic_drawer_tickets));
        items.add(new DrawerItem(getString(R.string.txt_drawer_favorites), R.drawable.ic_drawer_favorites));
        items.add(new DrawerItem(getString(R.string.txt_drawer_search), R.drawable.ic_drawer_search));
        items.add(new DrawerItem(getString(R.string.txt_drawer_map), R.drawable.ic_drawer_map));
        items.add(new DrawerItem(getString(R.string.txt_drawer_contact), R.drawable.ic_drawer_contact));
        return items;
    }

    @Override
    public void actionClick(int position) {
        // Closed before starting the next screen, so the drawer is shut when the user comes back.
        dlaHome.closeDrawer(GravityCompat.START);
        switch (position) {
            // Falls through: the user card and the account entry do the same thing.
            case DRAWER_HEADER:
            case DRAWER_ACCOUNT:
                if (isSignedIn()) {
                    startActivity(new Intent(this, AccountActivity.class));
                } else {
                    // The request code decides what happens after sign-in: only
                    // REQUEST_LOGIN_TICKETS goes on to the tickets.
                    startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
                }
                break;
            case DRAWER_TICKETS:
                if (isSignedIn()) {
                    startActivity(new Intent(this, MyTicketsActivity.class));
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN_TICKETS);
                }
                break;
            case DRAWER_FAVORITES:
                startActivity(new Intent(this, Favoritos.class));
                break;
            case DRAWER_SEARCH:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case DRAWER_MAP:
                startActivity(new Intent(this, MapActivity.class));
                break;
            case DRAWER_CONTACT:
                // At most one dialog at a time; a tap while it is showing does nothing.
                if (contactanosDialog == null || !contactanosDialog.isShowing()) {
                    contactanosDialog = new ContactanosDialog(this, this);
                    contactanosDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sign-in leaves the drawer as it is. onResume rebuilds it anyway.
        if (resultCode != RESULT_OK) return;
        drawerAdapter.updateList(buildDrawerItems());
        // Rechecked, so an OK result without a stored session does not open the tickets.
        if (requestCode == REQUEST_LOGIN_TICKETS && isSignedIn()) {
            startActivity(new Intent(this, MyTicketsActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the drawer; there is no parent to go up to.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Consumed so the home button never reaches the default up handling.
        if (item.getItemId() == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (dlaHome.isDrawerOpen(GravityCompat.START)) {
            dlaHome.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A tapped number opens the dialer with it; labels without a number give an empty string and
     * are ignored.
     */
    @Override
    public void ContactanosCompleted(String data) {
        if (data == null || data.trim().equals("")) return;
        try {
            // Trimmed so surrounding spaces do not end up in the tel: URI.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.trim())));
        } catch (Exception e) {
            // When the dial intent fails, the number is shown instead so the user can still read
            // it.
            showToast(data);
        }
    }

    @Override
    public void ContactanosCerrar() {
        if (contactanosDialog != null && contactanosDialog.isShowing()) {
            contactanosDialog.dismiss();
        }
    }

    /**
     * Sends the feedback form of AppRater with the user's contact data, the app version, the device
     * and the current city.
     */
    @Override
    public void sendFeedback(String options, String comment) {
        // Fixed base followed by the path from resources.
        String url = "https://rest.movies-api.example/" + getString(R.string.url_feedback);
        UserController.getInstance().sendFeedback(this, url, options, comment,
                PreferencesManager.getEmailUser(), PreferencesManager.getPhoneUser(),
                getString(R.string.app_name), FlavorConfig.PLATFORM, BuildConfig.VERSION_NAME,
                Build.MANUFACTURER + " " + Build.MODEL, PreferencesManager.getCity(),
                Configuracion.getHeaderBean(this));
        // Shown without waiting on any result from sendFeedback.
        showToast(R.string.msg_feedback_thanks);
    }
}
