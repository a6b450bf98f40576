/*
 * Shows a date as a small tile with weekday, month abbreviation and day number, coloured by
 * whether the date is active. The three text getters each split a year-month-day string from
 * MovieTime.date on dashes, rebuild a Date and format one field of it in the device's default
 * locale.
 */
package com.brisalin.app.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.content.bean.MovieTime;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ButtonDateFunction extends RelativeLayout {
	
	TextView tviDia, tviMes, tviFecha;
	LinearLayout llaDia, llaFecha;
	LayoutInflater inflater = null;
	Context context;
	
	public ButtonDateFunction(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		init(context);
	}
	
	public ButtonDateFunction(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflater = LayoutInflater.from(context);
		init(context);
	}
	
	public ButtonDateFunction(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		init(context);
	}
	
	public void init(Context context) {
		this.context = context;
		// Attaching to this layout makes the inflated children its own, so the findViewById calls
		// below find them; every constructor runs this.
		inflater.inflate(R.layout.view_fecha_funcion, this, true);
		
		tviDia = (TextView)findViewById(R.id.tviDia);
		tviMes = (TextView)findViewById(R.id.tviMes);
		tviFecha = (TextView)findViewById(R.id.tviFecha);
		llaDia = (LinearLayout)findViewById(R.id.llaDia);
		llaFecha = (LinearLayout)findViewById(R.id.llaFecha);
	}
	
	public void setValues(MovieTime time) {
		tviDia.setText(getDay(time.date));
		tviMes.setText(getMonth(time.date));
		tviFecha.setText(getDate(time.date));
		setStyle(time.isActive);
	}
	
	/**
	 * True paints head and body with the today colours; false uses a fixed grey head and the
	 * regular body colour.
	 */
	public void setStyle(boolean isDay) {
		if(isDay) {
			llaDia.setBackgroundColor(getResources().getColor(R.color.view_date_today_head));
			llaFecha.setBackgroundColor(getResources().getColor(R.color.view_date_today_body));
		} else {
			llaDia.setBackgroundColor(Color.rgb(205, 199, 194));
			llaFecha.setBackgroundColor(getResources().getColor(R.color.view_date_body));
		}
	}
	
	public String getDay(String now) {
		SimpleDateFormat sdf = new SimpleDateFormat("EEE");
		
		String[] datosFecha = now.split("-");

		// Parts are year, month, day; the deprecated Date constructor wants year minus 1900 and a
		// zero-based month, so month "03" becomes 2. A missing or non-numeric part throws.
		int day = Integer.parseInt(datosFecha[2]);
		int month = Integer.parseInt(datosFecha[1]) - 1;
		int year = Integer.parseInt(datosFecha[0]) - 1900;
		String dayString = sdf.format(new Date(year, month, day));
		
		// Capitalises only the first letter, since some locales give lower-case weekday names.
		dayString = Character.toUpperCase(dayString.charAt(0)) + dayString.substring(1);
		
		return dayString;
	}
	
	public String getMonth(String now) {
		SimpleDateFormat sdf = new SimpleDateFormat("MMM");
		
		String[] datosFecha = now.split("-");
				
		int day = Integer.parseInt(datosFecha[2]);
		int month = Integer.parseInt(datosFecha[1]) - 1;
		int year = Integer.parseInt(datosFecha[0]) - 1900;
		String monthString = sdf.format(new Date(year, month, day));
		
		// The whole month abbreviation is upper-cased for the tile.
		monthString = monthString.toUpperCase();
		
		return monthString;
	}
	
	public String getDate(String now) {
        // Day of month padded to two digits, so day 7 gives "07".
        SimpleDateFormat sdf = new SimpleDateFormat("dd");

        String[] datosFecha = now.split("-");

        int day = Integer.parseInt(datosFecha[2]);
        int month = Integer.parseInt(datosFecha[1]) - 1;
        int year = Integer.parseInt(datosFecha[0]) - 1900;
        String dayString = sdf.format(new Date(year, month, day));

        return dayString;
    }
	
	

}
