/*
 * Declares an EditText subclass with no added behaviour; each of its three constructors passes its
 * arguments unchanged to the matching EditText constructor.
 */
package com.brisalin.app.common.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PapayaEditText extends EditText {

    public PapayaEditText(Context context) {
        super(context);
    }

    public PapayaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PapayaEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
