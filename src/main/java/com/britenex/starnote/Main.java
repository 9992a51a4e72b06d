package com.britenex.starnote;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.britenex.starnote.data.DBAdapter;
import com.britenex.starnote.data.MyApp;
import com.britenex.starnote.data.Theme3;
import com.britenex.starnote.util.PostMortemReportExceptionHandler;

import java.io.File;

/**
 * Launcher activity: it repairs stored data and preferences, opens the chosen start view, then
 * finishes itself.
 */
public class Main extends Activity {
	private final String TAG = "Main"; 
	protected PostMortemReportExceptionHandler mDamageReport;
	private Resources mRes;
	private DBAdapter mDbHelper;
	private SharedPreferences mSharedPref;
	private SharedPreferences.Editor mSharedPrefEdit;	
	
	public Main() {
		mDamageReport = new PostMortemReportExceptionHandler(this);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crash handler is installed before any database or preference work, so exceptions
        // thrown during the checks below reach it.
        mDamageReport.run();
        Thread.setDefaultUncaughtExceptionHandler(mDamageReport);
        
        mRes = getResources();
        mDbHelper = new DBAdapter(this);
        
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);        
        mSharedPrefEdit = mSharedPref.edit();
        
        // The repairs run before the default view is read, so the started activity sees corrected
        // preferences.
        preprocessing();
        
    	String defaultview = 
    		mSharedPref.getString(MyPref.KEY_DEFAULT_VIEW, "label");
    	Intent i = new Intent();
    	i.putExtra("mExtraStackPosition", 0);
    	// A stored value other than "label", "note" or "calendar" leaves the intent with no target
    	// class.
    	if (defaultview.equals("label"))
    		i.setClass(Main.this, ListLabel.class);
    	else if (defaultview.equals("note"))
    		i.setClass(Main.this, ListNote.class);
    	else if (defaultview.equals("calendar"))
    		i.setClass(Main.this, GridCalendarMonth.class);
    	startActivity(i);
    	// Finishing here keeps this launcher screen out of the back stack.
    	finish();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }	

    
    @Override
    protected void onPause() {
    	super.onPause();

    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}    
	
	
	
	/**
	 * The database is opened only for the two null updates and is closed before the checks, which
	 * touch only preferences and files.
	 */
	public void preprocessing() {
		mDbHelper.open();
		mDbHelper.updateNullLabel();
		mDbHelper.updateNullTrash();
		mDbHelper.close();
		consistencyCheckTheme();
		consistencyCheckGroupid();
		consistencyCheckSortOrder();
		consistencyCheckDirs();
		consistencyCheckVibrate();
	}
	
	
	//Normalize the stored theme string by parsing it and writing back the parsed form if it differs.
	public void consistencyCheckTheme() {
		String currentTheme = mSharedPref.getString(MyPref.KEY_THEME3, MyPref.VAL_THEME3);
		Theme3 t = new Theme3();
		Theme3.ThemeData td = t.getTheme(currentTheme);
		String parsedTheme = Theme3.getThemeString(td);
		if (!currentTheme.equals(parsedTheme)) {           	
			mSharedPrefEdit.putString(MyPref.KEY_THEME3, parsedTheme);
			// Each check commits its own change, so a repair is saved even if a later check
			// throws.
			mSharedPrefEdit.commit();
		}
	}


	//Reset the default groupid if it is out of range.
	public void consistencyCheckGroupid() {
		int currentGroupid = mSharedPref.getInt(MyPref.KEY_GROUPID, MyPref.VAL_GROUPID);		//index in iv_star_grp
		// The valid range is 0 to length-1 of PrefStar.iv_star_grp; anything else resets to
		// VAL_GROUPID.
		if (currentGroupid < 0 || currentGroupid >= PrefStar.iv_star_grp.length) {
			mSharedPrefEdit.putInt(MyPref.KEY_GROUPID, MyPref.VAL_GROUPID);
			mSharedPrefEdit.commit();
		}
	}
	
	
	//Set a proper default value to the sort_order parameter if it isn't one of the known keys.
	public void consistencyCheckSortOrder() {
		boolean pass = false;
		String sortOrder = mSharedPref.getString(MyPref.KEY_SORT_ORDER, "groupid ASC");
		String[] sortOrderKey = mRes.getStringArray(R.array.listnote_sort_order_item_key);
		int count = sortOrderKey.length;
		for (int i = 0; i < count; ++i) {
			if (sortOrder.equals(sortOrderKey[i])) {
				pass = true;
				break;
			}
		}
		if (!pass) {
			// This is the same fallback used when the key is missing, so both cases end up with
			// one value.
			mSharedPrefEdit.putString(MyPref.KEY_SORT_ORDER, "groupid ASC");
			mSharedPrefEdit.commit();
		}
	}
	
	
	//make sure the export directories exists
	public void consistencyCheckDirs() {
		String[] dir = new String[]{
				MyApp.BASE_DIR,
				MyApp.EXPORT_DIR};
		
		int count = dir.length;
		for (int i = 0; i < count; ++i) {
			(new File(dir[i])).mkdirs();
		}
	}
	
	
	//Vibrate is only supported on Android 1.5 and 1.6; on other versions set it to false if it is true.
	public void consistencyCheckVibrate() {
		// This is an exact string match; any release string other than "1.5" or "1.6" counts as
		// unsupported.
		if (Build.VERSION.RELEASE.equals("1.5") == false &&
				Build.VERSION.RELEASE.equals("1.6") == false) {
			boolean vibrate = mSharedPref.getBoolean(MyPref.KEY_VIBRATE, false);
			if (vibrate) {
				mSharedPrefEdit.putBoolean(MyPref.KEY_VIBRATE, false);
				mSharedPrefEdit.commit();
			}
		}
	}    
}
