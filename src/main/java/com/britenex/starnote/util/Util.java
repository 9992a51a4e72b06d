package com.britenex.starnote.util;

import android.content.Context;
import android.content.Intent;

import com.britenex.starnote.R;
import com.britenex.starnote.data.MyApp;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class Util {
	private static final String TAG = "Util";
	private static final DecimalFormat DF1 = new DecimalFormat("0.0");

	/**
	 * Drops the characters a file name or its file: URI cannot hold, e.g. "a/b: c#?" gives "ab c".
	 */
	public static String specialCharRemoval(String s) {
		return s.replaceAll("[\\\\/:*?\"<>|#\\r\\n\\t]", "").trim();
	}

	/**
	 * e.g. 512 gives "512 B", 1536 gives "1.5 KB".
	 */
	public static String getSizeString(float bytes) {
		if (bytes < 1024) return (int)bytes + " B";
		if (bytes < 1024 * 1024) return DF1.format(bytes / 1024) + " KB";
		return DF1.format(bytes / (1024 * 1024)) + " MB";
	}

	/**
	 * The AM/PM marker that follows a 12-hour time, with its leading space: " AM" or " PM".
	 */
	public static String getAMPM(long time) {
		return new SimpleDateFormat(" a").format(time);
	}

	/**
	 * Marker first, then the 12-hour time, as Korean writes it.
	 */
	public static String getShortTime1(long time) {
		return new SimpleDateFormat("a h:mm").format(time);
	}

	/**
	 * Opens an e-mail to the developer with the app's name as subject and text, when not null, as
	 * body.
	 */
	public static void writeToDeveloper(Context context, String text) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{MyApp.CONTACT_EMAIL});
		i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		if (text != null) {
			i.putExtra(Intent.EXTRA_TEXT, text);
		}
		i.setType("message/rfc822");
		context.startActivity(i);
	}
}
