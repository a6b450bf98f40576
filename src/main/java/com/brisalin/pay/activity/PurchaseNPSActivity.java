package com.brisalin.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.pay.bean.PurchaseBean;
import com.brisalin.pay.controller.PayV1Controller;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

/**
 * NPS form of the web payment step. PurchasePayActivity starts it when the purchase answers 449
 * for an "nps" method: "url" is the payment page to open and "urlNps" the address the page goes
 * back to once the card was taken. Reaching that address places the purchase again with the same
 * "jsonPay" body and opens PurchaseCompletedActivity; a failed purchase shows its error and closes
 * this screen, back on the pay screen.
 */
public class PurchaseNPSActivity extends PapayaActivity implements PayV1Controller.PurchaseListener {

    public static final String INTENT_JSONPAY = "jsonPay";
    public static final String INTENT_URL = "url";
    public static final String INTENT_URL_NPS = "urlNps";
    WebView wviNps;
    JSONObject jsonPay;
    String url;
    String urlNps;
    /**
     * The return address can be reached more than once (redirect and page load); only the first
     * one places the purchase.
     */
    boolean purchaseStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_nps);
        // The action bar shows no up arrow on this screen.
        actionBar.setDisplayHomeAsUpEnabled(false);
        wviNps = (WebView) findViewById(R.id.wviNps);
        initWebView(wviNps);
        try {
            // Missing extras or a body that is not valid JSON throw here, and the catch below
            // closes the screen.
            jsonPay = new JSONObject(getIntent().getExtras().getString(INTENT_JSONPAY));
            url = getIntent().getExtras().getString(INTENT_URL);
            urlNps = getIntent().getExtras().getString(INTENT_URL_NPS);
            // The flag only asked the server for a new order; the order now exists.
            if (jsonPay.has("forceCreateOrder")) {
                jsonPay.remove("forceCreateOrder");
            }
            // Nothing is opened from a host that fails validation.
            if (!validateHost(Uri.parse(url))) {
                finish();
            } else {
                wviNps.loadUrl(url);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    void initWebView(WebView wv) {
        // setAcceptThirdPartyCookies exists only from API 21, so older versions skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
        }
        // The payment page gets JavaScript but no access to files or content providers.
        wv.getSettings().setAllowContentAccess(false);
        wv.getSettings().setAllowFileAccess(false);
        wv.getSettings().setAllowFileAccessFromFileURLs(false);
        wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new NpsWebViewClient());
    }

    private boolean isReturnUrl(String address) {
        // This is a prefix match, so a query or extra path after the return address still counts.
        // A null or empty return address never matches.
        return urlNps != null && !urlNps.isEmpty() && address != null && address.startsWith(urlNps);
    }

    /**
     * The page is done with the card: the purchase is placed with the stored reservation.
     */
    private void onNpsReturn() {
        // The flag is never reset, so this screen places the purchase at most once. A failed
        // purchase closes the screen.
        if (purchaseStarted) {
            return;
        }
        purchaseStarted = true;
        try {
            // The body sent is the one received, minus "forceCreateOrder".
            PayV1Controller.getInstance().purchase(this,
                    principal.getHeaderBean(),
                    principal.currentPayBean.getReserveBean().getId(),
                    principal.currentPayBean.getReserveBean().getSecretToken(),
                    jsonPay, this);
        } catch (Exception e) {
            Crashlytics.logException(e);
            showAlertAndFinish(getString(R.string.error_unexpected));
        }
    }

    @Override
    public void startPurchase() {
        showProgress(getString(R.string.procesando), getString(R.string.realizando_pago));
    }

    @Override
    public void onPurchaseComplete(PurchaseBean purchaseBean) {
        // Analytics failures never block storing the purchase and opening the completed screen.
        try {
            // The purchase count goes up before analytics, so an analytics failure cannot skip it.
            PreferencesManager.increaseCountOfPurchases();
            AnalyticsManager.completeCheckout(purchaseBean.getNumItems("seat"),
                    purchaseBean.getNumItems("combo"),
                    purchaseBean.getNumItems("souvenir"),
                    purchaseBean.getCaptureInfoCurrency(),
                    purchaseBean.getId(),
                    purchaseBean.getCaptureInfoAmount(),
                    String.valueOf(principal.currentPayBean.getCurrentPaymentMethod().getId()),
                    principal.currentPayBean.getReserveBean().getReserveCineInfo().getInfoShowtimeMovieBean().getName(),
                    principal.currentPayBean.getReserveBean().getReserveCineInfo().getInfoShowtimeTheaterBean().getName(),
                    principal.currentPayBean.getReserveBean().getReserveCineInfo().getInfoShowtimeTheaterBean().getMovieTheaterChain().getName(),
                    principal.currentPayBean.getReserveBean().getReserveCineInfo().getExhibitMode(),
                    principal.currentPayBean.getReserveBean().getReserveCineInfo().getExhibitLanguage(),
                    principal.currentPayBean.getReserveBean().getReserveCineInfo().getInfoShowtimeMovieBean().getGenresAsString(),
                    getString(R.string.app_name),
                    ((Configuracion) getApplicationContext()).getTracker());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        hideDialog();
        principal.currentPayBean.setPurchaseBean(purchaseBean);
        startActivity(new Intent(PurchaseNPSActivity.this, PurchaseCompletedActivity.class));
    }

    @Override
    public void onPurchaseError(PapayaError error) {
        hideDialog();
        HashMap<String, String> errors = getErrorsInDummyFormat(error);
        // The failed attempt is reported once per purchase.
        if (principal != null && principal.currentPayBean != null && principal.currentPayBean.isSendMessageError()) {
            AnalyticsManager.setAttempToPurchase(errors.get("msg"));
            principal.currentPayBean.setSendMessageError(false);
        }
        // Title and message are joined with " - " into one alert.
        showAlertAndFinish(errors.get("title") + " - " + errors.get("msg"));
    }

    class NpsWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String address) {
            if (isReturnUrl(address)) {
                view.stopLoading();
                onNpsReturn();
            } else if (validateHost(Uri.parse(address))) {
                // Allowed hosts are loaded here by hand. Returning true below stops the WebView
                // from loading them a second time.
                view.loadUrl(address);
            } else {
                view.stopLoading();
                // Any other host is replaced by the page in txt_host_fandango, and the blocked
                // address is logged.
                view.loadUrl(getString(R.string.txt_host_fandango));
                Crashlytics.logException(new Exception("Untrusted Domain: " + address));
            }
            // Every load is decided here, so the WebView never goes on to an untrusted address.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String address, Bitmap favicon) {
            // A form post back to the return address does not pass through
            // shouldOverrideUrlLoading, so it is caught when its page starts.
            if (isReturnUrl(address)) {
                view.stopLoading();
                onNpsReturn();
                return;
            }
            super.onPageStarted(view, address, favicon);
        }
    }
}
