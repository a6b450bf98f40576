/*
 * Formats a double with a chosen grouping and decimal separator and a fixed count of decimals,
 * falling back to Double.toString when anything throws, such as a null separator.
 */
package com.brisalin.app.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DecimalFormatCustom {
	
	public static String getNumberWithFormat(double num, String separadorMiles, String separadorDecimal, int iNumDecimales){
		
		String strNumero = "0";
		try {		
			
			StringBuilder strDecimal = new StringBuilder();
			if(iNumDecimales > 0 )
			{
				strDecimal.append(".");
				for (int i = 0; i < iNumDecimales; i++) {
					strDecimal.append("0");
				}
			}
		
			DecimalFormatSymbols dfs;
			dfs = new DecimalFormatSymbols(Locale.getDefault());
			
			if(separadorMiles.length() > 0)
				dfs.setGroupingSeparator(separadorMiles.charAt(0));
			
			if(separadorDecimal.length() > 0)
				dfs.setDecimalSeparator(separadorDecimal.charAt(0));
		
			// Example: 1234567.891 with ".", "," and 2 gives pattern "#,###,##0.00" and
			// "1.234.567,89"; an empty separator keeps the default locale's symbol.
			DecimalFormat formatter = new DecimalFormat("#,###,##0"+strDecimal.toString(), dfs);
			strNumero = formatter.format(num);
			
		} catch (Exception e) {
			strNumero = Double.valueOf(num).toString();
		}
		
		return strNumero;
	}

}
