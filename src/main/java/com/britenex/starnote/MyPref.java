/*
 * Builds the settings screen from R.xml.preferences and wires each entry, found by its key
 * constant, either to an Intent or to a click listener. The Intents open the theme, star-group,
 * import, export, trash, data-transfer and help screens. The public KEY_ and VAL_ constants are
 * the shared preference names and defaults that other classes read, such as Main during startup.
 * The vibrate entry is greyed out on any release other than 1.5 or 1.6.
 */
package com.britenex.starnote;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.britenex.starnote.util.Util;

public class MyPref extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = "MyPref";
	public static final String KEY_ADVERTISEMENT = "advertisement";
	public static final String KEY_NEW_FEATURES = "new_features";
	public static final String KEY_HEADER = "header";
	public static final String KEY_IMPORT = "import";
	public static final String KEY_EXPORT = "export";
	public static final String KEY_DATA_TRANSFER = "data_transfer";
	public static final String KEY_TRASH = "trash";
	public static final String KEY_DEFAULT_VIEW = "default_view";
	public static final String KEY_GROUPID = "default_groupid";
	/**
	 * Fallback index into PrefStar.iv_star_grp, restored by Main when the stored group id is out of
	 * range.
	 */
	public static final int VAL_GROUPID = 4;
	public static final String KEY_SORT_ORDER = "sort_order";
	public static final String KEY_SORT_ORDER_CALENDAR = "sort_order_calendar";
	public static final String KEY_DETAIL_LEVEL = "detail_level";
	public static final String KEY_DETAIL_LEVEL2 = "detail_level2";
	public static final String KEY_NOTEEDITOR_VIEW = "noteeditor_view";
	public static final String KEY_SHOWHIDE_ELEM = "showhide_elem";
	public static final String KEY_SHOWHIDE_ELEM0 = "showhide_elem0";
	public static final String KEY_SHOWHIDE_ELEM1 = "showhide_elem1";
	public static final String KEY_SHOWHIDE_ELEM2 = "showhide_elem2";
	public static final String KEY_SHOWHIDE_ELEM3 = "showhide_elem3";
	public static final String KEY_SHOWHIDE_ELEM4 = "showhide_elem4";
	public static final String KEY_THEME3 = "default_theme";
	public static final String KEY_VIBRATE = "vibrate";
	/**
	 * This is the default for KEY_THEME3 when nothing is stored. Main passes the stored string
	 * through Theme3 and writes back the parsed form if it differs.
	 */
	public static final String VAL_THEME3 = "18-0-0-10-0-0-0";
	public static final String KEY_INTRO = "intro";
	public static final String KEY_PROBLEM_REPORT = "problem_report";
	public static final String KEY_FAQ = "faq";
	public static final String KEY_ABOUT = "about";	
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {	//Creates a prefs heirarchy.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);	
        
        // Each lookup below is dereferenced at once, so every key used here must exist in
        // R.xml.preferences, or onCreate throws a NullPointerException.
        Preference theme = getPreferenceScreen().findPreference(KEY_THEME3);
        Intent i = new Intent(MyPref.this, PrefTheme3.class);
		// PrefTheme3 reads this under the name mSelectedId; PrefStar below is given the same -1L
		// value.
		i.putExtra("mSelectedId", -1L);
        theme.setIntent(i);
        
        
        Preference groupid = getPreferenceScreen().findPreference(KEY_GROUPID);
        Intent i0 = new Intent(MyPref.this, PrefStar.class);
        i0.putExtra("mSelectedId", -1L);
        groupid.setIntent(i0);
        
        
        Preference export = getPreferenceScreen().findPreference(KEY_EXPORT);
        export.setIntent(new Intent().setClass(this, PrefExport1.class));
        
        
        Preference import1 = getPreferenceScreen().findPreference(KEY_IMPORT);
        Intent j1 = new Intent(this, PrefImport.class);
        import1.setIntent(j1);
        
        
        Preference trash = getPreferenceScreen().findPreference(KEY_TRASH);
        Intent j2 = new Intent(this, PrefTrash.class);
        trash.setIntent(j2);
        
        
		// Uses the same exact release match as Main.consistencyCheckVibrate, which forces the stored
		// value to false on these versions.
		if (!Build.VERSION.RELEASE.equals("1.5") && !Build.VERSION.RELEASE.equals("1.6")) { 	// check Android OS version
			Preference vibrate = getPreferenceScreen().findPreference(KEY_VIBRATE);
			vibrate.setEnabled(false);
			// The note is appended to the summary defined in the XML, so the disabled entry shows
			// which versions it applies to.
			vibrate.setSummary(vibrate.getSummary() + " (for Android 1.x)");
		}
        
		
	    Preference problemReport = getPreferenceScreen().findPreference(KEY_PROBLEM_REPORT);
	    // Returning false from onPreferenceClick leaves the click unconsumed, so the framework's
	    // default handling still runs after the listener.
	    problemReport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The problem-report entry and the header both run this same call with a null
				// second argument.
				Util.writeToDeveloper(MyPref.this, null);
				return false;
			}
		});	
		
	    Preference header = getPreferenceScreen().findPreference(KEY_HEADER);
	    // A custom layout replaces the standard preference row for the header.
	    header.setLayoutResource(R.layout.pref_header);
	    header.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Util.writeToDeveloper(MyPref.this, null);
				return false;
			}
		});
		
		
		Preference advertisement = getPreferenceScreen().findPreference(KEY_ADVERTISEMENT);
		advertisement.setLayoutResource(R.layout.pref_advertisement);
		// This entry and KEY_NEW_FEATURES both open PrefHelp with TYPE_NEWFEATURE. Here the
		// activity is started from the listener instead of through setIntent.
		advertisement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
		        final Intent j = new Intent(MyPref.this, PrefHelp.class);
		        j.putExtra("mMessageType", PrefHelp.TYPE_NEWFEATURE);
		        startActivity(j);
		        
				return false;
			}
		});
	    Preference newfeatures = getPreferenceScreen().findPreference(KEY_NEW_FEATURES);
	    Intent j11 = new Intent(MyPref.this, PrefHelp.class);
	    j11.putExtra("mMessageType", PrefHelp.TYPE_NEWFEATURE);
	    newfeatures.setIntent(j11);		
		
	    
	    Preference dataTransfer = getPreferenceScreen().findPreference(KEY_DATA_TRANSFER);
	    Intent j12 = new Intent();
	    j12.setClass(this, PrefTransferTo.class);
	    dataTransfer.setIntent(j12);
	    
	    
	    // The intro, FAQ and about entries all open PrefHelp and differ only in the mMessageType
	    // extra that selects the page.
	    Preference intro = getPreferenceScreen().findPreference(KEY_INTRO);
	    Intent j5 = new Intent(MyPref.this, PrefHelp.class);
	    j5.putExtra("mMessageType", PrefHelp.TYPE_INTRO);
	    intro.setIntent(j5);
	    
	    
	    Preference faq = getPreferenceScreen().findPreference(KEY_FAQ);
	    Intent j6 = new Intent(MyPref.this, PrefHelp.class);
	    j6.putExtra("mMessageType", PrefHelp.TYPE_FAQ1);
	    faq.setIntent(j6);
	    
	    
	    Preference about = getPreferenceScreen().findPreference(KEY_ABOUT);
	    Intent j7 = new Intent(MyPref.this, PrefHelp.class);
	    j7.putExtra("mMessageType", PrefHelp.TYPE_ABOUT);
	    about.setIntent(j7);

	}	
	
	
	@Override
	protected void onResume() {
	    super.onResume();

	}


	@Override
	protected void onPause() {
	    super.onPause();
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}


	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		
	}
	


    @Override
	protected Dialog onCreateDialog(int id) {

		// Returning null means this activity supplies no managed dialog for any id.
		return null;
	}		
    
    
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	
	}

}
