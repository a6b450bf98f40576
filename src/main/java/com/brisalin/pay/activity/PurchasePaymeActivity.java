/*
 * Receives a JSON pay payload, modal data and a URL through the intent, posts the modal data as a
 * form body to that URL in a WebView, and waits for the page to call paymeResult through the
 * JavaScript bridge. A successful page result passes the stored payload, with the reservation id
 * and secret token from principal.currentPayBean, to PayV1Controller.purchase. JavaScriptHandler
 * is also the purchase listener, so the controller reports back through onPurchaseComplete or
 * onPurchaseError. Success records analytics and opens PurchaseCompletedActivity, while each error
 * path sets RESULT_CANCELED with a message and finishes. Link navigations inside the WebView go
 * through validateHost.
 */
package com.brisalin.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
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
 * Hosts the payment page in a WebView and, once the page reports its result, places the purchase
 * with the stored reservation. RESULT_FIRST_USER means the flow went on or was left;
 * RESULT_CANCELED carries a "message" extra for the caller.
 */
public class PurchasePaymeActivity extends PapayaActivity {

    /**
     * Intent extra keys the caller must supply: jsonPay holds a JSON object string, url is the
     * page to post to, and urlModalData is the value sent as the data form field.
     */
    public static final String INTENT_JSONPAY = "jsonPay";
    public static final String INTENT_URL = "url";
    public static final String INTENT_URL_MODAL_DATA = "urlModalData";
    public static final String PAYMENT_METHOD = "Payme";
    /**
     * Set in onCreate. jsonPay is the same object later handed to the purchase call, so changes
     * made here go with it.
     */
    WebView wviPayme;
    JSONObject jsonPay;
    String url;
    String modalData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_payme);
        actionBar.setDisplayHomeAsUpEnabled(false);
        wviPayme = (WebView) findViewById(R.id.wviPayme);
        // The WebView is configured before any load, so the bridge and client are in place when
        // the first page runs.
        initWebView(wviPayme);
        try {
            // getExtras() and the jsonPay string must be present. A missing extra or malformed
            // JSON throws into the catch, which logs the error and closes the screen without
            // setting a result.
            jsonPay = new JSONObject(getIntent().getExtras().getString(INTENT_JSONPAY));
            modalData = getIntent().getExtras().getString(INTENT_URL_MODAL_DATA);
            url = getIntent().getExtras().getString(INTENT_URL);
            // The forceCreateOrder key is stripped so the purchase request sent later does not
            // carry it.
            if (jsonPay.has("forceCreateOrder")) {
                jsonPay.remove("forceCreateOrder");
            }
            // The modal data is used exactly as received, giving the body data=<modalData>.
            // getBytes() encodes it with the platform default charset.
            String postdata = "data=" + modalData;
            // If validateHost rejects the URL, nothing is loaded and the activity closes without
            // setting a result.
            if (!validateHost(Uri.parse(url))) {
                finish();
            } else {
                wviPayme.postUrl(url,postdata.getBytes());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            finish();
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back reports RESULT_FIRST_USER, the same code the success path sets.
        setResult(RESULT_FIRST_USER);
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    void initWebView(WebView wv) {
        // setAcceptThirdPartyCookies only exists from Lollipop on. Older versions keep the
        // platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
        }
        // File and content access are disabled. JavaScript is enabled because the page result
        // arrives through a JavaScript call.
        wv.getSettings().setAllowContentAccess(false);
        wv.getSettings().setAllowFileAccess(false);
        wv.getSettings().setAllowFileAccessFromFileURLs(false);
        wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wv.getSettings().setJavaScriptEnabled(true);
        // The page reaches the handler as window.retryWith.paymeResult(json). Only
        // @JavascriptInterface methods are exposed to it.
        wv.addJavascriptInterface(new JavaScriptHandler(), "retryWith");
        wv.setWebViewClient(new MyWebViewClient());

    }

    /**
     * Bridge object and purchase listener in one: the page result starts the purchase, and the
     * controller reports back to this same instance.
     */
    public class JavaScriptHandler implements PayV1Controller.PurchaseListener {

        @JavascriptInterface
        public void paymeResult(String responseJS) {
            try {
                JSONObject responseJson = new JSONObject(responseJS);
                boolean hasError = responseJson.getBoolean("hasError");
                if (!hasError) {
                    PayV1Controller.getInstance()
                            .purchase(PurchasePaymeActivity.this,
                                    principal.getHeaderBean(),
                                    principal.currentPayBean.getReserveBean().getId(),
                                    principal.currentPayBean.getReserveBean().getSecretToken(),
                                    jsonPay, this);
                    // The result is set right after the purchase starts, before the controller
                    // answers. onPurchaseError later replaces it with RESULT_CANCELED.
                    setResult(RESULT_FIRST_USER);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("message", responseJson.getString("message"));
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        public void onPurchaseComplete(PurchaseBean purchaseBean) {
            // Analytics has its own try, so a null anywhere in the long reservation chain only
            // skips tracking. The purchase is still stored and the completion screen still opens.
            try {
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
                e.printStackTrace();
            }
            // The purchase is stored on the shared currentPayBean before the completion screen
            // starts. This activity is not finished here.
            principal.currentPayBean.setPurchaseBean(purchaseBean);
            Intent intent = new Intent(PurchasePaymeActivity.this, PurchaseCompletedActivity.class);
            startActivity(intent);
        }

        @Override
        public void onPurchaseError(PapayaError error) {
            // The converted map must hold both "title" and "msg", because concat throws when
            // either is null.
            HashMap<String, String> errors = getErrorsInDummyFormat(error);
            // The analytics attempt is sent only while isSendMessageError is true, and the flag is
            // then cleared. Repeated errors on the same pay bean are therefore reported once.
            if (principal != null && principal.currentPayBean != null && principal.currentPayBean.isSendMessageError()) {
                AnalyticsManager.setAttempToPurchase(errors.get("msg"));
                principal.currentPayBean.setSendMessageError(false);
            }
            Intent intent = new Intent();
            // For example, title "Error" and msg "Card declined" give the message "Error - Card
            // declined".
            intent.putExtra("message", errors.get("title").concat(" - ").concat(errors.get("msg")));
            intent.putExtra("forceCreateOrder", false);
            setResult(RESULT_CANCELED, intent);
            finish();
        }

        @Override
        public void startPurchase() {

        }

    }

    /**
     * A rejected link stops the current load, loads the fallback URL from string resources
     * instead, and logs the rejected URL to Crashlytics.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Uri uri = Uri.parse(url);
            boolean allowed = validateHost(uri);
            if (allowed) {
                // Allowed URLs are loaded explicitly, because returning true below cancels the
                // WebView's own load.
                view.loadUrl(url);
            } else {
                view.stopLoading();
                view.loadUrl(getString(R.string.txt_host_fandango));
                Crashlytics.logException(new Exception("Untrusted Domain: " + url));
            }
            // The load is always handled here, so the WebView never continues to an untrusted URL
            return true;
        }

    }
}
