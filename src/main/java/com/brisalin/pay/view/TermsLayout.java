/*
 * Shows a terms checkbox, whose row and box both set a flag on the pay bean, and an underlined
 * link that opens the terms page in a dialog. The dialog's web view loads a page only when UrlUtil
 * accepts its host, and passes any other link the page follows to the listener. Both constructors
 * go through init. The short one passes a null pay bean, so the checkbox starts unchecked, no flag
 * is stored and the link does nothing.
 */
package com.brisalin.pay.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brisalin.R;
import com.brisalin.app.common.Custom.PapayaTextView;
import com.brisalin.pay.bean.PayBean;
import com.brisalin.util.UrlUtil;

public class TermsLayout extends LinearLayout {

    LayoutInflater inflater;
    Context context;
    PayBean payBean;
    CheckBox chbTerms;
    LinearLayout llaCheck;
    PapayaTextView tviTerms;
    boolean isChecked;
    /**
     * Receives links whose host UrlUtil rejects, leaving it to the hosting screen to open them.
     */
    Listener listener;

    public TermsLayout(Context context, boolean isChecked, PayBean payBean, Listener listener) {
        super(context);
        this.listener = listener;
        init(context, isChecked, payBean);
    }

    public TermsLayout(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        init(context, false, null);
    }

    public interface Listener {
        void openExternalLink(String url);
    }

    private void init(Context context, boolean isChecked, final PayBean payBean) {
        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(R.layout.purchase_terms_layout, this, true);
        chbTerms = (CheckBox) findViewById(R.id.chbTerms);
        llaCheck = (LinearLayout) findViewById(R.id.llaCheck);
        tviTerms = (PapayaTextView) findViewById(R.id.tviTerms);

        tviTerms.setPaintFlags(tviTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tviTerms.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                // The dialog opens only when a reserve bean with a terms URL exists, so
                // showDialogTerms reads the URL without further checks.
                if (payBean != null && payBean.getReserveBean() != null && payBean.getReserveBean().getTermsAndConditionsUrlHtml() != null) {
                    showDialogTerms();
                }
            }
        });
        // The checked state is set before the listener is attached, so restoring it does not write
        // back to the bean.
        chbTerms.setChecked(payBean != null && payBean.isTermsIsChecked());
        chbTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (payBean != null){
                    payBean.setTermsIsChecked(isChecked);
                }
            }
        });
        llaCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row flips the box, which fires the listener above and
                // updates the bean.
                chbTerms.setChecked(!chbTerms.isChecked());
            }
        });
        // The listeners above use the final parameter, while showDialogTerms reads these fields.
        this.payBean = payBean;
        this.context = context;
        this.isChecked = isChecked;
    }

    private void showDialogTerms() {
        MaterialDialog.Builder builderTerms;
        AlertDialog.Builder builderTmp = new AlertDialog.Builder(context).setTitle(context.getString(R.string.txt_title_terms));
        WebView wviTerms = new WebView(context);
        String url = payBean.getReserveBean().getTermsAndConditionsUrlHtml();
        // An initial URL whose host is rejected is not loaded, which leaves the web view blank.
        if (UrlUtil.INSTANCE.validateHost(url)){
            wviTerms.loadUrl(url);
        }
        wviTerms.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (UrlUtil.INSTANCE.validateHost(url)) {
                    view.loadUrl(url);
                } else {
                    listener.openExternalLink(url);
                }
                return true;
            }
        });
        // The second customView argument wraps the web view in a scroll container.
        builderTerms = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.txt_title_terms))
                .customView(wviTerms, true)
                .positiveText("Aceptar");

        builderTerms.show();
    }

}
