package com.brisalin.pay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.app.common.DecimalFormatCustom;
import com.brisalin.pay.bean.CurrencyBean;
import com.brisalin.pay.bean.PaymentMethod;

/**
 * One accepted payment method of a reservation: a radio mark, its name, description and the
 * amount to pay with it. Tapping the row selects it and tells the listener the method id; the
 * screen unchecks the other rows with changeStatus(false).
 */
public class PurchasePaymentItemLayout extends LinearLayout {

    /**
     * Receives the id of the payment method the user just picked.
     */
    public interface PaymentSelectedListener {
        void paymentSelected(String paymentSelected);
    }

    RadioButton rbtPayment;
    TextView tviPaymentName;
    TextView tviPaymentDesc;
    TextView tviPaymentAmount;
    PaymentMethod paymentMethod;

    public PurchasePaymentItemLayout(Context context, final PaymentMethod paymentMethod,
                                     String paymentSelected, final PaymentSelectedListener listener) {
        super(context);
        this.paymentMethod = paymentMethod;
        LayoutInflater.from(context).inflate(R.layout.purchase_payment_item_layout, this, true);

        rbtPayment = (RadioButton) findViewById(R.id.rbtPayment);
        tviPaymentName = (TextView) findViewById(R.id.tviPaymentName);
        tviPaymentDesc = (TextView) findViewById(R.id.tviPaymentDesc);
        tviPaymentAmount = (TextView) findViewById(R.id.tviPaymentAmount);

        tviPaymentName.setText(paymentMethod.getName());
        if (paymentMethod.getDesc() != null && paymentMethod.getDesc().trim().length() > 0) {
            tviPaymentDesc.setVisibility(View.VISIBLE);
            tviPaymentDesc.setText(paymentMethod.getDesc());
        } else {
            tviPaymentDesc.setVisibility(View.GONE);
        }
        CurrencyBean currency = paymentMethod.getCurrencyBean();
        if (currency != null) {
            // Formatted with the method's own currency. Without one, the raw double such as 35.5
            // is shown.
            tviPaymentAmount.setText(currency.getSymbol().concat(DecimalFormatCustom.getNumberWithFormat(
                    paymentMethod.getAmount(), currency.getThousandSeparator(),
                    currency.getDecimalSeparator(), currency.getDecimalPlaces())));
        } else {
            tviPaymentAmount.setText(String.valueOf(paymentMethod.getAmount()));
        }

        // Starts checked only when the ids match. A method with a null id is never preselected,
        // even when paymentSelected is null.
        changeStatus(paymentMethod.getId() != null && paymentMethod.getId().equals(paymentSelected));

        // The radio button is only a mark: the whole row, button included, makes the choice.
        OnClickListener select = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row that is already checked keeps it checked and still notifies the
                // listener.
                changeStatus(true);
                if (listener != null) {
                    listener.paymentSelected(getPaymentId());
                }
            }
        };
        setOnClickListener(select);
        // A click still checks the radio button by itself. This listener adds the report to the
        // screen, so a tap on the button and a tap on the row behave the same.
        rbtPayment.setOnClickListener(select);
    }

    public String getPaymentId() {
        // Null when the method has no id, and the listener then receives null.
        return paymentMethod.getId();
    }

    public void changeStatus(boolean selected) {
        rbtPayment.setChecked(selected);
    }
}
