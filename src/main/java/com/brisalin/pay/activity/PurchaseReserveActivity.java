/*
 * Shows the reservation summary held in principal.currentPayBean and lets the user pick one
 * payment method before moving on to PurchasePayActivity. onResume rebuilds the screen each time:
 * the poster, the show and customer details, the payment methods whose type is in the
 * payment_methods_accepted array, and the reservation messages without repeats. Tapping a method
 * stores its id on the shared pay bean, turns the other item layouts off and advances at once. The
 * Next button advances with the choice already stored. Back asks for confirmation, then cancels
 * the reservation through PayV1Controller and closes the screen on both success and error.
 */
package com.brisalin.pay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.app.common.Custom.PapayaButton;
import com.brisalin.app.common.Custom.PapayaTextView;
import com.brisalin.pay.bean.CancelReserveBean;
import com.brisalin.pay.bean.MessageResponseBean;
import com.brisalin.pay.bean.PaymentMethod;
import com.brisalin.pay.bean.ReserveBean;
import com.brisalin.pay.controller.PayV1Controller;
import com.brisalin.pay.view.MessageItemLayout;
import com.brisalin.pay.view.PurchasePaymentItemLayout;
import com.crashlytics.android.Crashlytics;
import com.jalvedex.util.PapayaUtil;

import java.util.ArrayList;
import java.util.List;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

/**
 * Acts as the listener for item selection, the Next button and reservation cancellation, so all
 * three callbacks land on this activity.
 */
public class PurchaseReserveActivity extends PapayaActivity implements PurchasePaymentItemLayout.PaymentSelectedListener,
        View.OnClickListener,
        PayV1Controller.CancelReserveListener
{

    ImageView iviMovie;
    PapayaTextView tviTheaterName,
            tviLocationScreen,
            tviDateTime,
            tviFullName,
            tviCustomerEmail;
    LinearLayout llaPaymentMethods, llaMessages;
    PapayaButton btnNext;
    /**
     * Item layouts currently shown, rebuilt by loadPaymentMethods. paymentSelected walks this list
     * to turn the other items off.
     */
    List<PurchasePaymentItemLayout> paymentMethodsLayouts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_reserve_activity);

        actionBar.setTitle(getString(R.string.title_methods));
        actionBar.setDisplayHomeAsUpEnabled(false);

        iviMovie = (ImageView) findViewById(R.id.iviMovie);
        tviTheaterName = (PapayaTextView) findViewById(R.id.tviThearName);
        tviLocationScreen = (PapayaTextView) findViewById(R.id.tviLocationScreen);
        tviDateTime = (PapayaTextView) findViewById(R.id.tviDateTime);
        tviFullName = (PapayaTextView) findViewById(R.id.tviFullName);
        tviCustomerEmail = (PapayaTextView) findViewById(R.id.tviCustomerEmail);
        llaPaymentMethods = (LinearLayout) findViewById(R.id.llaPaymentMethods);
        llaMessages = (LinearLayout) findViewById(R.id.llaMessages);
        btnNext = (PapayaButton) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Checked on every resume rather than in onCreate, so returning from a later step redraws
        // from current data. Without a reservation the screen closes, though super.onResume and
        // screen tracking still run.
        if (principal != null && principal.currentPayBean != null && principal.currentPayBean.getReserveBean() != null) {
            setInfo();
            paintMessages();
        } else {
            finish();
        }
        super.onResume();
        AnalyticsManager.sendScreen("PurchaseResume", ((Configuracion) getApplicationContext()).getTracker());
    }

    private ReserveBean getReserveBean() {
        return principal.currentPayBean.getReserveBean();
    }

    private void setInfo() {
        int iWidth = 160;
        int iHeight = 120;

        // 160x120 is passed to getURLMovie, and "&q=60" is appended to the URL it returns.
        String picUrl = getURLMovie(getReserveBean().getReserveCineInfo()
                .getInfoShowtimeMovieBean().getPosterImage(), iWidth, iHeight) + "&q=60";

        try {
            Glide.with(PurchaseReserveActivity.this).asBitmap().load(picUrl).apply(new RequestOptions().placeholder(R.drawable.stub).centerCrop())
                    .into(new BitmapImageViewTarget(iviMovie) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            try {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                iviMovie.setImageDrawable(circularBitmapDrawable);
                            } catch (Exception ex) {
                                Crashlytics.logException(ex);
                            }
                        }
                    });
        } catch (Exception ex){
            Glide.with(PurchaseReserveActivity.this).load(picUrl).apply(new RequestOptions().placeholder(R.drawable.stub).centerCrop());
        }

        tviTheaterName.setText(getReserveBean().getReserveCineInfo().getInfoShowtimeTheaterBean().getName());
        // getScreenNumber must return a non-null String, because replace throws on null.
        tviLocationScreen.setText(getString(R.string.txt_key_screen).replace("#", getReserveBean().getReserveCineInfo().getScreenNumber()));
        // Converts the event date from the yyyy-MM-dd HH:mm:ss pattern into a month-name, 12-hour
        // form.
        tviDateTime.setText(PapayaUtil.simpleDateTimeFormat(getReserveBean().getEventDate(),
                "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy hh:mm a"));
        tviFullName.setText(getReserveBean().getReserveCustomerInfo().getFullName());
        tviCustomerEmail.setText(getReserveBean().getReserveCustomerInfo().getEmail());
        // Payment methods are reloaded together with the rest of the info, so each resume rebuilds
        // the list from the reservation.
        loadPaymentMethods();

    }

    private void loadPaymentMethods() {
        // Existing views are removed first. Otherwise every resume would append another copy of
        // the list.
        llaPaymentMethods.removeAllViews();
        int cantPaymentMethods = getReserveBean().getPaymentMethods().size();
        paymentMethodsLayouts = new ArrayList<>();
        PurchasePaymentItemLayout purchasePaymentItemLayout;
        PaymentMethod paymentMethod;
        for (int i = 0; i < cantPaymentMethods; i++) {
            paymentMethod = getReserveBean().getPaymentMethods().get(i);
            // Only types listed in the accepted array get a layout. The stored selection is handed
            // to each layout.
            if (isAPaymentAccepted(paymentMethod.getType())) {
                purchasePaymentItemLayout = new PurchasePaymentItemLayout(this, paymentMethod,
                        principal.currentPayBean.getPaymentMethodSelected(), this);
                llaPaymentMethods.addView(purchasePaymentItemLayout);
                paymentMethodsLayouts.add(purchasePaymentItemLayout);
            }
        }

    }

    private boolean isAPaymentAccepted(String paymentType) {
        // The resource array is read on every call. A null paymentType throws here, because equals
        // is called on it.
        String[] paymentAccepteds = getResources().getStringArray(R.array.payment_methods_accepted);
        for (String pa : paymentAccepteds) {
            if (paymentType.equals(pa)) {
                return true;
            }
        }
        return false;
    }

    private void paintMessages() {
        // With no messages the method returns before removeAllViews, so any messages already shown
        // stay on screen.
        if (getReserveBean() == null ||
                getReserveBean().getListMessages() == null ||
                getReserveBean().getListMessages().size() <= 0) {
            return;
        }
        llaMessages.removeAllViews();
        addMessagesToLayout(getReserveBean().getListMessages());
    }

    private void addMessagesToLayout(List<MessageResponseBean> listMessages) {

        if (listMessages == null || listMessages.size() <= 0) return;

        List<MessageResponseBean> listNewMessage = new ArrayList<>();

        // Keep only the first occurrence of each message text (case-insensitive)
        for (int i = 0; i < listMessages.size(); i++) {

            MessageResponseBean messageResponseBean = listMessages.get(i);
            boolean flag = true;

            // Walks back over every earlier entry. For example, ["Hi", "HI", "Bye"] keeps "Hi" and
            // "Bye". A null text never counts as a duplicate, so null entries are kept here and
            // dropped in the loop below.
            for (int j = i - 1; j > -1; j--) {
                if (messageResponseBean.getMessage() != null
                        && messageResponseBean.getMessage().equalsIgnoreCase(listMessages.get(j).getMessage())) {
                    flag = false;
                }
            }
            if (flag) {
                listNewMessage.add(messageResponseBean);
            }
        }

        for (int i = 0; i < listNewMessage.size(); i++) {
            // Null and empty texts get no view.
            if (listNewMessage.get(i).getMessage() != null && !listNewMessage.get(i).getMessage().equals("")) {
                MessageItemLayout messageItemLayout = new MessageItemLayout(this, listNewMessage.get(i));
                llaMessages.addView(messageItemLayout);
            }
        }
    }

    @Override
    public void paymentSelected(String paymentSelected) {
        // The choice is stored before the other layouts are switched off, and siguientePaso reads
        // it back from the pay bean.
        principal.currentPayBean.setPaymentMethodSelected(paymentSelected);
        if (paymentMethodsLayouts != null && paymentMethodsLayouts.size() > 0) {
            for (PurchasePaymentItemLayout paymentItemLayout : paymentMethodsLayouts) {
                // The selected layout is left as it is. Only the others get changeStatus(false).
                if (!paymentSelected.equals(paymentItemLayout.getPaymentId())) {
                    paymentItemLayout.changeStatus(false);
                }
            }
        }
        siguientePaso();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                siguientePaso();
        }
    }

    public void siguientePaso() {
        // A null or empty selection shows an alert and keeps the user on this screen.
        if (principal.currentPayBean.getPaymentMethodSelected() == null ||
                principal.currentPayBean.getPaymentMethodSelected().equals("")) {
            showAlertOK(getString(R.string.error_select_payment_method));
            return;
        }

        PaymentMethod currentPaymentMethod = getPaymentMethodSelected();
        // An id that matches no accepted method in the reservation gives null, which shows the
        // unexpected-error alert.
        if (currentPaymentMethod == null) {
            showAlertOK(getString(R.string.error_unexpected));
            return;
        }
        // The full PaymentMethod goes on the shared pay bean before PurchasePayActivity starts.
        // PurchasePaymeActivity later reads its id for analytics.
        principal.currentPayBean.setCurrentPaymentMethod(currentPaymentMethod);
        Intent intent = new Intent(PurchaseReserveActivity.this, PurchasePayActivity.class);
        startActivity(intent);
    }

    private PaymentMethod getPaymentMethodSelected() {
        // Applies the same accepted-type filter as loadPaymentMethods, so only a method that could
        // be listed is returned. The first id match wins.
        int cantPaymentMethods = getReserveBean().getPaymentMethods().size();
        PaymentMethod paymentMethod;
        for (int i = 0; i < cantPaymentMethods; i++) {
            paymentMethod = getReserveBean().getPaymentMethods().get(i);
            if(isAPaymentAccepted(paymentMethod.getType())){
                if (paymentMethod.getId().equals(principal.currentPayBean.getPaymentMethodSelected())) {
                    return paymentMethod;
                }
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by a confirmation dialog. Only the positive button has a callback, so
        // No just dismisses the dialog and keeps the reservation.
        dialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.app_name))
                .content(getString(R.string.salirProcesoPago))
                .positiveText(R.string.si)
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        initCancelReserva();
                    }
                })
                .show();
    }

    public void initCancelReserva(){
        // The reason text is passed already percent-encoded. Any exception while reading the
        // reservation closes the screen directly.
        try {
            PayV1Controller.getInstance()
                    .cancelReserve(this,
                            principal.getHeaderBean(),
                            principal.currentPayBean.getReserveBean().getId(),
                            principal.currentPayBean.getReserveBean().getSecretToken(),
                            "El%20usuario%20presiono%20el%20boton%20back",
                            principal.currentPayBean.getReserveBean().getDbId(),
                            this);
        } catch (Exception ex){
            finish();
        }
    }

    @Override
    public void startCancelReserve() {
        // Progress is shown when the controller reports that cancellation has started.
        showProgress(getString(R.string.procesando), getString(R.string.cancelando_reserva));
    }

    @Override
    public void onCancelReserveComplete(CancelReserveBean cancelReserveBean) {
        // Success and failure both close the screen, so a failed cancel still leaves the flow.
        finish();
    }

    @Override
    public void onCancelReserveError(PapayaError error) {
        finish();
    }
}
