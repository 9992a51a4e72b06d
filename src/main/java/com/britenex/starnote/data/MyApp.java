/*
 * Holds app-wide constants: storage directories under a fixed base path, a debug switch, the app
 * mode, a contact address and two date formats. When the application starts, it stores the
 * device's lowercased language code in the static SYSTEM_LANG, which stays "en" until then. The
 * other lifecycle overrides only call the framework.
 */
package com.britenex.starnote.data;

import android.app.Application;
import android.content.res.Configuration;

import java.io.File;
import java.text.SimpleDateFormat;

public class MyApp extends Application {

	private static final String TAG = "MyApp";
	
	public static final boolean DEBUG               = false;
	public static final String APP_MODE             = "LITE";
	public static final String BASE_DIR             = "/sdcard/StarNote";
	public static final String EXPORT_DIR           = BASE_DIR+File.separator+"export";
	public static final String BACKUP_DIR           = BASE_DIR+File.separator+"backup";
	public static final String TRANSFER_DIR         = BASE_DIR+File.separator+"transfer";
	public static final String CONTACT_EMAIL        = "contact@notes.example";
	public static final String PROCESS_TYPE         = "process_type";
	public static       String SYSTEM_LANG          = "en";
	/**
	 * sdf1 produces digits and underscores only, with no slashes or colons, which suits file
	 * names; sdf2 is a short form for display.
	 */
	public static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	public static final SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yy HH:mm");	      
	
	@Override
	public void onCreate() {
		SYSTEM_LANG = getResources().getConfiguration().locale.getLanguage().toLowerCase();
		super.onCreate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
