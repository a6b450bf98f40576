/*
 * Shows the purchase confirmation layout and nothing else; onCreate only sets its content view.
 */
package com.brisalin.pay.activity;

import android.os.Bundle;

import com.brisalin.R;

import pe.jalvedex.framework.PapayaActivity;

public class PurchaseConfirmActivity extends PapayaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_confirm_activity);
    }


}
