/*
 * Static helpers for display and networking: date and time reformatting, compact distance labels,
 * image URL building with size and quality query parameters, decimal formatting, base64 image
 * decoding and a Volley queue factory. The string-to-string date methods parse with a fixed or
 * given input pattern and return the input unchanged on ParseException. Most URL builders share
 * one shape: null or empty input gives null, a leading "//" gets an "https:" prefix, and a width
 * or height above a Constants limit is capped. Apart from the units table, the helpers hold no
 * shared state.
 */
package com.jalvedex.util;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

public class PapayaUtil {


	public static final int DATEFORMAT_EEMMYYY	=0;


	/**
	 * Suffixes indexed by coolFormatDistance's iteration argument; each recursion moves one place
	 * along, and going past the last index throws ArrayIndexOutOfBoundsException.
	 */
	private static String units[]={"KM","Mi","B","T"};//Kilometro, Millones, Billones, Trillones

	/**
	 * Returns the host address of the first non-loopback address found across all interfaces, IPv4
	 * or IPv6 depending on enumeration order; no such address, or any exception, gives null.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces(); networkInterfaceEnumeration.hasMoreElements(); ) {
				NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
				for (Enumeration<InetAddress> inetAddressEnumeration = networkInterface.getInetAddresses(); inetAddressEnumeration.hasMoreElements(); ) {
					InetAddress inetAddress = inetAddressEnumeration.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) { }
		return null;
	}

	public static String simpleDateFormat(String date){

		// Only the leading yyyy-MM-dd part of the input is read, and the output uses the device
		// locale's default date style.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String dateFormat = "";
		try {
			Date dataFormat = simpleDateFormat.parse(date);
			dateFormat = DateFormat.getDateInstance().format(dataFormat);
		} catch (ParseException e) {
			dateFormat = date;
			e.printStackTrace();
		}

		return dateFormat;
	}

	/**
	 * Reads yyyy-MM-dd HH:mm:ss and writes an English month abbreviation with a 12-hour clock and
	 * AM/PM marker.
	 */
	public static String simpleDateTimeFormat(String date){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String dateFormat = "";
		try {
			Date dataFormat = simpleDateFormat.parse(date);
			simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US);
			dateFormat = simpleDateFormat.format(dataFormat);
		} catch (ParseException e) {
			dateFormat = date;
			e.printStackTrace();
		}
		return dateFormat;
	}

	/**
	 * Both patterns are applied in Locale.US, so month and day names are English on both sides.
	 */
	public static String simpleDateTimeFormat(String date, String inputPatter, String outputPatter){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(inputPatter, Locale.US);
		String dateFormat = "";
		try {
			Date dataFormat = simpleDateFormat.parse(date);
			simpleDateFormat = new SimpleDateFormat(outputPatter, Locale.US);
			dateFormat = simpleDateFormat.format(dataFormat);
		} catch (ParseException e) {
			dateFormat = date;
			e.printStackTrace();
		}
		return dateFormat;
	}
	public static String simpleTimeFormat(String date){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String dateFormat = "";
		try {
			Date dataFormat = simpleDateFormat.parse(date);
			simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
			dateFormat = simpleDateFormat.format(dataFormat);
		} catch (ParseException e) {
			dateFormat = date;
			e.printStackTrace();
		}
		return dateFormat;
	}

	/**
	 * Unlike simpleTimeFormat, the output uses the device locale, so the AM/PM marker follows it.
	 */
	public static String simpleTimeFormatFromServerTime(String date){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String dateFormat = "";
		try {
			Date dataFormat = simpleDateFormat.parse(date);
			simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			dateFormat = simpleDateFormat.format(dataFormat);
		} catch (ParseException e) {
			dateFormat = date;
			e.printStackTrace();
		}
		return dateFormat;
	}

	/**
	 * Unlike the other date helpers, this one throws ParseException to the caller and uses the
	 * default locale and time zone; adding a day rolls over month and year ends.
	 */
	public static String getNextDate(String date) throws ParseException {
		SimpleDateFormat sd	=new SimpleDateFormat("yyyy-MM-dd");
		Date now				=sd.parse(date);
		Calendar c			=Calendar.getInstance();
		c.setTime(now);
		c.add(Calendar.DAY_OF_YEAR,1);
		return sd.format(c.getTime());
	}


	public static String coolFormatDistance(double n,int iteration){
		// Truncates to tenths of a thousand: n=12345 gives 123/10.0 = 12.3, which is not round and
		// is above 9.99, so (int)(123)/10 = 12 and "12KM". n=5678 gives 5.6, which keeps its
		// decimal as "5.6KM". n=1234567 gives 1234.5, which is at least 1000, so it recurses to
		// 1.2 and "1.2Mi".
		double d = ((long) n / 100) / 10.0;
		boolean isRound =(d*10.0)%10.0 == 0;
		if(d<1000){
			return (d > 99.9 || isRound || (!isRound && d > 9.99) ?	(int)(d * 10) / 10 :	d + ""	) + "" + units[iteration];
		}else{
			return coolFormatDistance(d, iteration + 1);
		}
	}

	public static String[] coolFormatDistanceForArray(double n,int iteration){
		double d = ((long) n / 100) / 10.0;
		boolean isRound =(d*10.0)%10.0 == 0;
		if(d<1000){
			// Same numbers as coolFormatDistance, split into value and unit: 12345 gives {"12",
			// "KM"}.
			return new String[]{""	+ (d > 99.9 || isRound || (!isRound && d > 9.99) ?	(int)(d * 10) / 10 :	d + ""	) + ""	,	units[iteration]};
		}else{
			return coolFormatDistanceForArray(d, iteration + 1);
		}
	}

	//===========================================================================
	public static String getFormatedUrl(String preurl){
		if(preurl!=null && !preurl.equals("")){
			// The input needs at least two characters here; a single-character string makes
			// substring throw StringIndexOutOfBoundsException.
			String firstCharacters = preurl.substring(0, 2);
			if(firstCharacters.equals("//")){
				preurl = "https:".concat(preurl);
			}
			String respose=preurl.concat("?w=65&h=65");
			return respose;
		}else{
			return null;
		}
	}

	/**
	 * Same as getFormatedUrl, but with an 80x80 size in the query.
	 */
	public static String getFormatedUrlS(String preurl){
		if(preurl!=null && !preurl.equals("")){
			String firstCharacters = preurl.substring(0, 2);
			if(firstCharacters.equals("//")){
				preurl = "https:".concat(preurl);
			}
			String respose=preurl.concat("?w=80&h=80");
			return respose;
		}else{
			return null;
		}
	}

	public static String getURLMovie(String url,int w,int h){
		if(url!=null && !url.equals("")){
			if(w==0){
				// A zero width means no sizing, so only the scheme prefix is applied.
				return getURLMovie(url);
			}else{
				String firstCharacters = url.substring(0, 2);
				if(firstCharacters.equals("//")){
					url = "https:".concat(url);
				}
				// Width is capped at MAX_POSTER_WIDTH and height is passed as given; w=300 below
				// the cap with h=450 appends "?w=300&h=450&q=75".
				w=w>Constants.INSTANCE.getMAX_POSTER_WIDTH()?Constants.INSTANCE.getMAX_POSTER_WIDTH():w;
				String cad="?w="+w+"&h="+h+"&q=75";
				String response=url.concat(cad);
				return response;
			}
		}else{
			return null;
		}
	}

	public static String getURLMovie(String url,int w){
		if(url!=null && !url.equals("")){
			if(w==0){
				return getURLMovie(url);
			}else{
				String firstCharacters = url.substring(0, 2);
				if(firstCharacters.equals("//")){
					url = "https:".concat(url);
				}
				w=w>Constants.INSTANCE.getMAX_POSTER_WIDTH()?Constants.INSTANCE.getMAX_POSTER_WIDTH():w;
				String cad="?w="+w+"&q=75";
				String response=url.concat(cad);
				return response;
			}
		}else{
			return null;
		}
	}

	public static String getURLMovie(String url){
		if(url!=null && !url.equals("")){
			String firstCharacters = url.substring(0, 2);
			if(firstCharacters.equals("//")){
				url = "https:".concat(url);
			}
			return url;
		}else{
			// Unlike the other builders, this returns an empty string rather than null for null or
			// empty input.
			return "";
		}
	}

	public static String getURLMovieOnlyH(String url,int h){
		if(url!=null && !url.equals("")){
			if(h==0){
				return getURLMovie(url);
			}else{
				String firstCharacters = url.substring(0, 2);
				if(firstCharacters.equals("//")){
					url = "https:".concat(url);
				}
				// Height is capped at MAX_BACKGROUND_HEIGHT, and the cap is applied after the zero
				// test.
				h=h> Constants.INSTANCE.getMAX_BACKGROUND_HEIGHT()?Constants.INSTANCE.getMAX_BACKGROUND_HEIGHT():h;
				String cad="?h="+h+"&q=75";
				String response=url.concat(cad);
				return response;
			}
		}else{
			return null;
		}
	}

	public static String getURLMovieBackground(String url,int w){
		if(url!=null && !url.equals("")){
			if(w==0){
				return getURLMovie(url);
			}else{
				String firstCharacters = url.substring(0, 2);
				if(firstCharacters.equals("//")){
					url = "https:".concat(url);
				}
				// Background widths are capped at MAX_BACKGROUND_WIDTH, not the poster limit.
				w=w>Constants.INSTANCE.getMAX_BACKGROUND_WIDTH()?Constants.INSTANCE.getMAX_BACKGROUND_WIDTH():w;
				String cad="?w="+w+"&q=75";
				String response=url.concat(cad);
				return response;
			}
		}else{
			return null;
		}
	}

	public static String getURLMovieWithH(String url,int h){
		if(url!=null && !url.equals("")){
			// Here the cap is applied before the zero test; the outcome differs from
			// getURLMovieOnlyH only if the cap itself is 0.
			h=h>Constants.INSTANCE.getMAX_BACKGROUND_HEIGHT()?Constants.INSTANCE.getMAX_BACKGROUND_HEIGHT():h;
			if(h==0){
				return getURLMovie(url);
			}else{
				String firstCharacters = url.substring(0, 2);
				if(firstCharacters.equals("//")){
					url = "https:".concat(url);
				}
				String cad="?h="+h+"&q=75";
				String response=url.concat(cad);
				return response;
			}
		}else{
			return null;
		}
	}

	public static String getURLThumbnail(String url){
		if(url!=null && !url.equals("")){
			String firstCharacters = url.substring(0, 2);
			if(firstCharacters.equals("//")){
				url = "https:".concat(url);
			}
			// Quality 1, against 75 for the full-size builders, and no size parameters.
			String response=url.concat("?q=1");
			return response;
		}else{
			return null;
		}
	}

	public static String getURLThumbnailOnlyW(String url,int w){
		if(url!=null && !url.equals("")){
			w=w> Constants.INSTANCE.getMAX_POSTER_WIDTH()? Constants.INSTANCE.getMAX_POSTER_WIDTH():w;
			if(w==0){
				return getURLThumbnail(url);
			}else{
				String firstCharacters = url.substring(0, 2);
				if(firstCharacters.equals("//")){
					url = "https:".concat(url);
				}
				// Thumbnails ask for a tenth of the capped width, so w=300 gives "?w=30&q=1";
				// integer division turns a width from 1 to 9 into w=0.
				String cad="?w="+(w/10)+"&q=1";
				String response=url.concat(cad);
				return response;
			}
		}else{
			return null;
		}
	}

	public static String getURLThumbnailOnlyH(String url,int h){
		if(url!=null && !url.equals("")){
			h=h>Constants.INSTANCE.getMAX_BACKGROUND_HEIGHT()?Constants.INSTANCE.getMAX_BACKGROUND_HEIGHT():h;
			if(h==0){
				return getURLThumbnail(url);
			}else{
				String firstCharacters = url.substring(0, 2);
				if(firstCharacters.equals("//")){
					url = "https:".concat(url);
				}
				// A tenth of the capped height, as in getURLThumbnailOnlyW.
				String cad="?h="+(h/10)+"&q=1";
				String response=url.concat(cad);
				return response;
			}
		}else{
			return null;
		}
	}

	public static String setPointFormat(double d)
	{

		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.');
		// "#.0" always prints one decimal with a '.' separator and no leading zero below 1:
		// 3.14159 gives "3.1" and 0.5 gives ".5".
		DecimalFormat decimalFormat = new DecimalFormat("#.0", otherSymbols);
		return decimalFormat.format(d);
	}

	public static String setOnlyNumber(double d)
	{

		// Rounds half-even to a whole number: 2.5 gives "2" and 3.5 gives "4".
		DecimalFormat decimalFormat = new DecimalFormat("#");
		return decimalFormat.format(d);
	}

	public static Object imageService(String image){
		// Any string that is not a valid URL is treated as base64, optionally as a data URI. The
		// text after the first comma is decoded, or the whole string if there is no comma, since
		// indexOf gives -1 and substring(0) keeps everything. The result is a byte[] in that case
		// and the String otherwise, and invalid base64 makes Base64.decode throw
		// IllegalArgumentException.
		if(!URLUtil.isValidUrl(image)){
			int pos = image.indexOf(',');
			image = image.substring(pos+1);
			return Base64.decode(image,Base64.DEFAULT);
		}else{
			return image;
		}
	}

	@android.annotation.SuppressLint("NewApi")
	public static RequestQueue getRequestQueue(final Context context) {
		RequestQueue requestQueue;
		HurlStack hurlStack =new HurlStack();
		// Unlike TlsUtil.getRequestQueue, this path requests no security-provider update.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			try {
				// Below Lollipop the custom TLS factory is used; if it cannot be built the default
				// queue is returned.
				requestQueue = Volley.newRequestQueue(context,new HurlStack(null,new TLSSocketFactory()));
				return requestQueue;
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		requestQueue=Volley.newRequestQueue(context);
		return requestQueue;
	}


	public static DisplayMetrics getDisplayMetrics(Context mCxt) {
		DisplayMetrics dm = mCxt.getResources().getDisplayMetrics();
		return dm;
	}

	public static double metersToKilometers(double meters) {
		// Example: 1500 meters gives 1.5 kilometers.
		return meters * 0.001;
	}


}
