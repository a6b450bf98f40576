/*
 * Inflates a phone-number field and copies its text into the current payment method's phone number
 * on every change.
 */
package com.brisalin.pay.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brisalin.R;
import com.brisalin.app.common.Custom.PapayaEditText;
import com.brisalin.pay.bean.PayBean;

public class PurchaseTigoLayout extends LinearLayout {

    PapayaEditText etePhoneNumber;
    LayoutInflater inflater;

    public PurchaseTigoLayout(Context context, final PayBean payBean) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(R.layout.purchase_tigo_layout, this, true);
        etePhoneNumber = (PapayaEditText) findViewById(R.id.etePhoneNumber);
        etePhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Writes on each change, so the bean holds the full current text, including an
                // empty string after clearing.
                if (s != null) {
                    payBean.getCurrentPaymentMethod().setPhoneNumber(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
