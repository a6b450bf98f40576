/*
 * Loads the locations in a chain: onCreate shows empty spinners and asks for the countries.
 * onGetCountriesCompleted picks a country and calls loadRegions. onGetRegionsWhiteLabelCompleted
 * receives both the regions and all the cities of that country. setRegionItems and setCityItems
 * then rebuild the spinners from the shared lists, and each one preselects the saved preference. A
 * region change only filters the cities already loaded, while a country change asks the server
 * again. Every failed or empty answer opens the same retry-or-leave dialog.
 */
package com.brisalin.user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.bean.Country;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.user.UserController;
import com.brisalin.user.bean.UbigeoItemBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import pe.jalvedex.common.FlavorConfig;
import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

/**
 * Manual choice of the user's location: country, then region, then city. The choice is saved in
 * the preferences the same way the GPS confirmation of InitActivity saves it (country code and
 * name, city id and name), plus the region, and the activity ends with RESULT_OK. Back, or the up
 * button, ends it with RESULT_CANCELED and saves nothing.
 */
public class ChooseGeoActivity extends PapayaActivity implements UserController.GetCountriesListener,
        UserController.GetRegionsWhiteLabelListener, View.OnClickListener {

    LinearLayout llaCountry;
    Spinner spiCountry;
    Spinner spiRegion;
    Spinner spiCity;
    Button btnAccept;

    List<Country> countries = new ArrayList<>();
    List<UbigeoItemBean> regions = new ArrayList<>();
    List<UbigeoItemBean> allCities = new ArrayList<>();
    /**
     * Cities of the region selected now; index 0 of the spinner is the hint, so city i of this list
     * is spinner position i + 1. The same holds for regions.
     */
    List<UbigeoItemBean> regionCities = new ArrayList<>();

    /**
     * Country whose regions are loaded or being loaded; null before the first load.
     */
    Country currentCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_geo_activity);
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.txt_geo_title));
        }

        llaCountry = (LinearLayout) findViewById(R.id.llaCountry);
        spiCountry = (Spinner) findViewById(R.id.spiCountry);
        spiRegion = (Spinner) findViewById(R.id.spiRegion);
        spiCity = (Spinner) findViewById(R.id.spiCity);
        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(this);

        // Before any data arrives, both spinners hold only their hint and are disabled, so
        // getSelectedRegion and getSelectedCity return null and Accept only shows a message.
        setRegionItems();
        setCityItems();

        spiCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a position outside the country list, for example a callback that
                // arrives while the adapter and the list differ.
                if (position < 0 || position >= countries.size()) return;
                Country country = countries.get(position);
                // The spinner also reports its first selection on layout; regions load only when
                // the country really changes.
                if (currentCountry == null || !country.getId().equals(currentCountry.getId())) {
                    loadRegions(country);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spiRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // No network call is needed here: the cities of every region came with the regions
                // answer, so the city list is just filtered again from allCities.
                setCityItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        loadCountries();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No parent activity: up simply cancels the choice, like back.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadCountries() {
        UserController.getInstance().getCountries(this, Configuracion.getHeaderBean(this), this);
    }

    private void loadRegions(Country country) {
        // currentCountry is set before the request, so when the country spinner later reports the
        // selection made in onGetCountriesCompleted, the ids match and the regions are not loaded
        // a second time.
        currentCountry = country;
        // Clearing the old country's regions and cities first leaves both spinners empty and
        // disabled while the new answer is pending, so no stale region can be accepted.
        regions.clear();
        allCities.clear();
        setRegionItems();
        UserController.getInstance().getRegions(this, Configuracion.getHeaderBean(this), country.getId(),
                FlavorConfig.CINEMA_ID, this);
    }

    /**
     * Fills the region spinner with a hint and the loaded regions, selecting the saved region when
     * it is among them.
     */
    private void setRegionItems() {
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.txt_geo_choose_region));
        int selected = 0;
        String savedRegion = PreferencesManager.getData(PreferencesManager.TAG_REGION_ID);
        for (int i = 0; i < regions.size(); i++) {
            names.add(regions.get(i).getName());
            // A saved region that is absent or missing from this list leaves the hint selected.
            // For example, with regions A, B, C and B saved, selected becomes 2, because B is
            // index 1 of the list plus one for the hint.
            if (regions.get(i).getId().equals(savedRegion)) {
                selected = i + 1;
            }
        }
        spiRegion.setAdapter(newAdapter(names));
        spiRegion.setEnabled(!regions.isEmpty());
        spiRegion.setSelection(selected);
        // Called directly, so the city spinner matches the region just selected without waiting
        // for the region listener.
        setCityItems();
    }

    /**
     * Fills the city spinner with the cities of the selected region, main cities first.
     */
    private void setCityItems() {
        regionCities = new ArrayList<>();
        UbigeoItemBean region = getSelectedRegion();
        // With the hint selected there is no region, so the list stays empty and the city spinner
        // shows only its hint, disabled.
        if (region != null) {
            for (UbigeoItemBean city : allCities) {
                if (region.getId().equals(city.getParentId())) {
                    regionCities.add(city);
                }
            }
        }
        Collections.sort(regionCities, new Comparator<UbigeoItemBean>() {
            @Override
            public int compare(UbigeoItemBean a, UbigeoItemBean b) {
                // Main cities go first and each group is sorted by name, ignoring case. For
                // example, a non-main "Bravo", a main "Zulu" and a non-main "alpha" are listed as
                // Zulu, alpha, Bravo.
                if (a.isMainCity() != b.isMainCity()) return a.isMainCity() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });

        List<String> names = new ArrayList<>();
        names.add(getString(R.string.txt_geo_choose_city));
        int selected = 0;
        String savedCity = PreferencesManager.getData(PreferencesManager.TAG_CITY_ID);
        for (int i = 0; i < regionCities.size(); i++) {
            names.add(regionCities.get(i).getName());
            if (regionCities.get(i).getId().equals(savedCity)) {
                selected = i + 1;
            }
        }
        // With a single city it is chosen already.
        if (regionCities.size() == 1) {
            // This overrides the saved city: a region with one city always preselects it, whatever
            // the preferences hold.
            selected = 1;
        }
        spiCity.setAdapter(newAdapter(names));
        spiCity.setEnabled(!regionCities.isEmpty());
        spiCity.setSelection(selected);
    }

    private ArrayAdapter<String> newAdapter(List<String> names) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private UbigeoItemBean getSelectedRegion() {
        int position = spiRegion.getSelectedItemPosition();
        // Position 0 is the hint, and a position past the list (or Spinner.INVALID_POSITION, -1)
        // also gives null. This keeps the one-off shift between spinner positions and list indexes
        // in one place.
        if (position < 1 || position > regions.size()) return null;
        return regions.get(position - 1);
    }

    private UbigeoItemBean getSelectedCity() {
        int position = spiCity.getSelectedItemPosition();
        if (position < 1 || position > regionCities.size()) return null;
        return regionCities.get(position - 1);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnAccept) {
            saveChoice();
        }
    }

    /**
     * Saves country, region and city and closes with RESULT_OK; a missing region or city only shows
     * a message.
     */
    private void saveChoice() {
        UbigeoItemBean region = getSelectedRegion();
        UbigeoItemBean city = getSelectedCity();
        // A null currentCountry can only happen before any country is loaded; it is reported with
        // the same region message.
        if (currentCountry == null || region == null) {
            showToast(R.string.txt_geo_choose_region);
            return;
        }
        if (city == null) {
            showToast(R.string.txt_geo_choose_city);
            return;
        }

        // The country goes to both the preferences and analytics, followed by its name, the region
        // and the city. These are written only after both checks above have passed, so a partial
        // choice is never saved.
        PreferencesManager.setCurrentCountry(currentCountry.getId());
        AnalyticsManager.setCurrentCountry(currentCountry.getId());
        PreferencesManager.setCountryName(currentCountry.getName());
        PreferencesManager.setRegion(region.getId(), region.getName());
        PreferencesManager.setCity(city.getId(), city.getName());

        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Error dialog offering to repeat the failed call or to leave the screen.
     */
    private void showRetry(PapayaError error, final Runnable retry) {
        // When the activity is already finishing, no dialog is shown and the error is dropped.
        HashMap<String, String> errors = getErrorsInDummyFormat(error);
        if (isFinishing()) return;
        // Not cancelable, so the dialog closes only through its two buttons: retry repeats the
        // failed call, and cancel leaves the screen with RESULT_CANCELED.
        dialog = new MaterialDialog.Builder(this)
                .title(errors.get("title"))
                .content(errors.get("msg"))
                .positiveText(R.string.txt_retry)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        retry.run();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onGetCountriesStart() {
        showProgressUI(getString(R.string.procesando), getString(R.string.msg_loading_geo));
    }

    @Override
    public void onGetCountriesCompleted(List<Country> result) {
        hideDialog();
        // A null answer is treated like an empty list, and both lead to the retry dialog instead
        // of a screen with nothing to choose.
        countries = result != null ? result : new ArrayList<Country>();
        if (countries.isEmpty()) {
            PapayaError error = new PapayaError();
            error.setMessage(getString(R.string.txt_geo_empty));
            showRetry(error, new Runnable() {
                @Override
                public void run() {
                    loadCountries();
                }
            });
            return;
        }

        // The saved country comes first, then the app's own country, then the first one listed.
        String preferred = PreferencesManager.getCurrentCountry();
        // When no id matches the preferred code (compared ignoring case), selected stays 0 and the
        // first listed country is used.
        if (preferred == null) preferred = FlavorConfig.COUNTRY_CODE;
        int selected = 0;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < countries.size(); i++) {
            names.add(countries.get(i).getName());
            if (countries.get(i).getId() != null && countries.get(i).getId().equalsIgnoreCase(preferred)) {
                selected = i;
            }
        }
        // With a single country its row is hidden, but that country is still selected and its
        // regions are loaded.
        llaCountry.setVisibility(countries.size() > 1 ? View.VISIBLE : View.GONE);
        spiCountry.setAdapter(newAdapter(names));
        spiCountry.setSelection(selected);
        // The regions are loaded here directly instead of through the spinner listener, whose
        // callback for this selection arrives later and is skipped because the country id is
        // unchanged.
        loadRegions(countries.get(selected));
    }

    @Override
    public void onGetCountriesFailed(PapayaError error) {
        hideDialog();
        showRetry(error, new Runnable() {
            @Override
            public void run() {
                loadCountries();
            }
        });
    }

    @Override
    public void onGetRegionsWhiteLabelStart() {
        showProgressUI(getString(R.string.procesando), getString(R.string.msg_loading_geo));
    }

    @Override
    public void onGetRegionsWhiteLabelCompleted(List<UbigeoItemBean> regionList, List<UbigeoItemBean> cityList) {
        hideDialog();
        // The answer's regions come in no set order, so they are listed by name.
        regions = new ArrayList<>(regionList);
        Collections.sort(regions, new Comparator<UbigeoItemBean>() {
            @Override
            public int compare(UbigeoItemBean a, UbigeoItemBean b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        // These are the cities of the whole country. setCityItems keeps only those whose parent id
        // is the selected region's id.
        allCities = new ArrayList<>(cityList);
        setRegionItems();
    }

    @Override
    public void onGetRegionsWhiteLabelFailed(PapayaError error) {
        hideDialog();
        // The country is captured now, so the retry reloads the regions of the country that
        // failed.
        final Country country = currentCountry;
        showRetry(error, new Runnable() {
            @Override
            public void run() {
                loadRegions(country);
            }
        });
    }
}
