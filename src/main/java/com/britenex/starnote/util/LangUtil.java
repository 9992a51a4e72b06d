/*
 * Formats a time in milliseconds as a localized date string. A pattern-like key picks one of five
 * fixed layouts, and the unit words and day names come from app resources.
 */
package com.britenex.starnote.util;

import android.content.res.Resources;

import com.britenex.starnote.R;

import java.util.Calendar;

public class LangUtil {


	/**
	 * Get translated date string
	 * 
	 * @param res: resources
	 * @param time: time in millis
	 * @param type: type of string
	 * @return {date string}
	 */
	
	public static String getDateString(Resources res, long time, String type){
		// Uses the device's default time zone and locale.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int year = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, so March gives 2 + 1 = 3.
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so both day arrays must start at Sunday and
		// hold seven entries.
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		
		String result = null;
		// For March 5 with "Md", this gives "3", the month word, a space, "5" and the day word.
		if (type.equals("yyyyMd")) {
			result = new StringBuilder()
			.append(year)
			.append(res.getString(R.string.common_year))
			.append(" ")
			.append(month)
			.append(res.getString(R.string.common_month))
			.append(" ")
			.append(date)
			.append(res.getString(R.string.common_day))
			.toString();
		} else if (type.equals("yyyyM")) {
			result = new StringBuilder()
			.append(year)
			.append(res.getString(R.string.common_year))
			.append(" ")
			.append(month)
			.append(res.getString(R.string.common_month))
			.toString();
		} else if (type.equals("Md")) {
			result = new StringBuilder()
			.append(month)
			.append(res.getString(R.string.common_month))
			.append(" ")
			.append(date)
			.append(res.getString(R.string.common_day))
			.toString();
		} else if (type.equals("E")) {
			String[] shortDays = res.getStringArray(R.array.common_short_days);
			result = shortDays[day-1];
		} else if (type.equals("EEEE")) {
			String[] longDays = res.getStringArray(R.array.common_long_days);
			result = longDays[day-1];
		}

		// Any other type string returns null.
		return result;
		
	}
}
