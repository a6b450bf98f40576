/*
 * Inflates view_separator_dates into this LinearLayout, so a date separator can be added from
 * code; it does nothing beyond holding its context and inflater.
 */
package com.brisalin.content.activity.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brisalin.R;

public class SeparatorLayout extends LinearLayout {

    LayoutInflater layoutInflater;
    Context context;

    public SeparatorLayout(Context context){
        super(context);
        this.context = context;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.view_separator_dates, this, true);
    }


}
