package com.brisalin.pay.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brisalin.R;
import com.brisalin.pay.bean.PayBean;

/**
 * Credit card entry form: number, expiry date as MM/yyyy, CVC and the "remember this card" box.
 * Every keystroke is copied into the pay bean, which the pay screen checks before paying.
 */
public class PurchasePayCCViewLayout extends LinearLayout {

    /**
     * Told each time the user changes one of the card fields.
     */
    public interface PayCCListener {
        void userWrote();
    }

    EditText eteCardNumber;
    EditText eteCardDate;
    EditText eteCardCvc;
    CheckBox chbRememberCard;

    public PurchasePayCCViewLayout(Context context, final PayBean payBean, final PayCCListener listener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.purchase_pay_cc_view_layout, this, true);

        eteCardNumber = (EditText) findViewById(R.id.eteCardNumber);
        eteCardDate = (EditText) findViewById(R.id.eteCardDate);
        eteCardCvc = (EditText) findViewById(R.id.eteCardCvc);
        chbRememberCard = (CheckBox) findViewById(R.id.chbRememberCard);

        // Values already in the bean (the screen shown again) are put back into the form.
        if (payBean.getNumberCard() != null) {
            eteCardNumber.setText(payBean.getNumberCard());
        }
        if (payBean.getDateCard() != null) {
            eteCardDate.setText(payBean.getDateCard());
        }
        if (payBean.getCvcCard() != null) {
            eteCardCvc.setText(payBean.getCvcCard());
        }
        // Restored before the listener is attached, so this does not write back to the bean.
        chbRememberCard.setChecked(payBean.isRememberCard());

        // Watchers are added only after the stored values are put back, so restoring them neither
        // rewrites the bean nor calls userWrote.
        eteCardNumber.addTextChangedListener(new Watcher(listener) {
            @Override
            void store(String text) {
                payBean.setNumberCard(text);
            }
        });
        eteCardDate.addTextChangedListener(new Watcher(listener) {
            @Override
            void store(String text) {
                payBean.setDateCard(text);
            }
        });
        eteCardCvc.addTextChangedListener(new Watcher(listener) {
            @Override
            void store(String text) {
                payBean.setCvcCard(text);
            }
        });
        chbRememberCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the text fields call userWrote. Toggling this box updates the bean
                // silently.
                payBean.setRememberCard(isChecked);
            }
        });
    }

    /**
     * Stores the trimmed text of one field and notifies the listener.
     */
    private abstract static class Watcher implements TextWatcher {
        /**
         * May be null. The text is still stored, and only the notification is skipped.
         */
        private final PayCCListener listener;

        Watcher(PayCCListener listener) {
            this.listener = listener;
        }

        abstract void store(String text);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimmed before storing, so spaces around the number, date or CVC never reach the
            // bean. The field on screen keeps them.
            store(s != null ? s.toString().trim() : "");
            if (listener != null) {
                listener.userWrote();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
