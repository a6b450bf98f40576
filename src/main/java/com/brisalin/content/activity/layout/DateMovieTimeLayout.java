/*
 * A date chip that splits a yyyy-MM-dd string into three labels: weekday abbreviation, two-digit
 * day and month abbreviation, styled by an active or inactive state. The constructor inflates
 * date_movie_time_layout into the view itself and binds its children. setDate and setDateToday
 * take the same steps, applying the state first and then the text. setSelected only restyles the
 * background and text colors.
 */
package com.brisalin.content.activity.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisalin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateMovieTimeLayout extends LinearLayout {

    LayoutInflater layoutInflater;

    LinearLayout llaDateMovieTime;
    TextView tviDay;
    TextView tviDateNumber;
    TextView tviMonth;
    View vSeparator;

    public DateMovieTimeLayout(Context context) {
        super(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot true makes the inflated views children of this layout, which is why the
        // findViewById calls below find them.
        layoutInflater.inflate(R.layout.date_movie_time_layout, this, true);

        llaDateMovieTime = (LinearLayout) findViewById(R.id.llaDateMovieTime);
        tviDay = (TextView) findViewById(R.id.tviDay);
        tviDateNumber = (TextView) findViewById(R.id.tviDateNumber);
        tviMonth = (TextView) findViewById(R.id.tviMonth);
        vSeparator = findViewById(R.id.vSeparator);
    }

    public void setDate(String date, boolean active) {
        // The default locale is used, so weekday and month names follow the device language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The state is applied before parsing, so the colors change even when the date cannot
            // be parsed.
            setSelected(active);
            Date newDate = simpleDateFormat.parse(date);
            String format;
            // The same formatter is reused by switching patterns, which works because the date was
            // already parsed with the input pattern.
            simpleDateFormat.applyPattern("EEE");
            format = simpleDateFormat.format(newDate);
            tviDay.setText(format);
            simpleDateFormat.applyPattern("dd");
            format = simpleDateFormat.format(newDate);
            tviDateNumber.setText(format);
            simpleDateFormat.applyPattern("MMM");
            format = simpleDateFormat.format(newDate);
            tviMonth.setText(format);
        } catch (ParseException e) {
            e.printStackTrace();
            if(date != null){
                tviMonth.setText(date);
            }
        }
    }

    /**
     * Takes the same steps as setDate: state first, then EEE, dd and MMM into the three labels.
     */
    public void setDateToday(String date, boolean active) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            setSelected(active);
            Date newDate = simpleDateFormat.parse(date);
            String format;
            simpleDateFormat.applyPattern("EEE");
            format = simpleDateFormat.format(newDate);
            tviDay.setText(format);
            simpleDateFormat.applyPattern("dd");
            format = simpleDateFormat.format(newDate);
            tviDateNumber.setText(format);
            simpleDateFormat.applyPattern("MMM");
            format = simpleDateFormat.format(newDate);
            tviMonth.setText(format);
        } catch (ParseException e) {
            e.printStackTrace();
            if(date != null){
                tviMonth.setText(date);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Active uses date_movietime_background and date_txt_color; inactive uses the _inactive
        // drawable and date_txt_color_disabled. Each style is applied to all three labels and the
        // separator alike.
        if (selected) {
            llaDateMovieTime.setBackgroundResource(R.drawable.date_movietime_background);

            tviDay.setTextColor(ContextCompat.getColor(getContext(), R.color.date_txt_color));
            tviDateNumber.setTextColor(ContextCompat.getColor(getContext(), R.color.date_txt_color));
            tviMonth.setTextColor(ContextCompat.getColor(getContext(), R.color.date_txt_color));
            vSeparator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.date_txt_color));
        } else {
            llaDateMovieTime.setBackgroundResource(R.drawable.date_movietime_background_inactive);

            tviDay.setTextColor(ContextCompat.getColor(getContext(), R.color.date_txt_color_disabled));
            tviDateNumber.setTextColor(ContextCompat.getColor(getContext(), R.color.date_txt_color_disabled));
            tviMonth.setTextColor(ContextCompat.getColor(getContext(), R.color.date_txt_color_disabled));
            vSeparator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.date_txt_color_disabled));
        }
    }
}
