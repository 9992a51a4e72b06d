/*
 * Shows the note labels with their note counts in a list, and lets the user open a label's notes,
 * rename a label, or send all of a label's notes to trash. The database adapter is opened in
 * onResume and closed in onPause. Each resume reloads the preferences and rebuilds the list from
 * fetchAllNoteLabels. A click or long press stores the chosen row in mSelectedPosition and
 * mSelectedLabel, which the context menu, the dialogs and their button handlers then read. The
 * extra mExtraStackPosition decides whether the options menu shows the navigation entries or only
 * "new note".
 */
package com.britenex.starnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.britenex.starnote.data.DBAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ListLabel extends Activity {
	private static final String TAG = "ListLabel";
	
	/** Menu item IDs */
	private static final int MENU_ITEM_INS_NOTE = 0;
	private static final int MENU_ITEM_NOTE_LIST = 1;
	private static final int MENU_ITEM_PREF = 2;
	private static final int MENU_ITEM_GRID_CALENDAR = 5;
	/**
	 * The submenu ID itself is not handled in onOptionsItemSelected, because choosing it only
	 * opens the submenu; IDs 11 and 12 are its children.
	 */
	private static final int MENU_ITEM_SUB0 = 10;
	private static final int MENU_ITEM_HELP = 11;
	private static final int MENU_ITEM_INTRO = 12;
		
	/**
	 * Context menu IDs reuse the values 0 and 1 of the options menu, but they go only through
	 * onContextItemSelected, so they never clash.
	 */
	private static final int CMENU_ITEM_UPD_LABEL = 0;
	private static final int CMENU_ITEM_DEL_LABEL = 1;	
	
	/** Dialog IDs */
	private static final int DIA_UPD_LABEL = 0;
	/**
	 * These IDs go to showDialog; onCreateDialog builds each dialog once, and onPrepareDialog runs
	 * before every later showing.
	 */
	private static final int DIA_DEL_LABEL = 1;
	
	/** Variables */
	private ListView lv_01;
	/**
	 * Stays null until buildRenameLabelDialog inflates the rename view.
	 */
	private EditText et_label;
	
	private Vibrator mVibrator;
	private SharedPreferences mSharedPref;
	private DBAdapter mDbHelper;
	
	/**
	 * Backs the adapter row for row; each map holds the keys "label" and "count1", both as
	 * strings, and refreshList replaces the whole list.
	 */
	private ArrayList<HashMap<String, String>> mLabelList;
	
	/**
	 * Stays -1 until a row is clicked or long-pressed.
	 */
	private int mSelectedPosition = -1;
	private String mSelectedLabel;
	/**
	 * Stays 0 when no extras are present, and the options menu then shows the full navigation set.
	 */
	private int mExtraStackPosition;
	
	/* Saved preferences variables */
	private boolean mVibrate;
	private String  mPrefTheme;
	private int 	mPrefStar;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        
    	Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing key gives 0, the same as having no extras at all.
			mExtraStackPosition = extras.getInt("mExtraStackPosition");
		}
        
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mDbHelper = new DBAdapter(this);
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	setContentView(R.layout.list_label);
    	
    	lv_01 = (ListView)findViewById(R.id.lv_01);
    	
        //Allow context menu view to work
        lv_01.setOnCreateContextMenuListener(this);

        // Click on a label to list its notes
        lv_01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position indexes mLabelList directly, because the adapter was built from that
            // same list in the same order.
            public void onItemClick(AdapterView parent, View v, int position, long id) {

        		mSelectedPosition = position;
        		mSelectedLabel = mLabelList.get(mSelectedPosition).get("label");
        		
        		Intent i = new Intent();
                i.setClass(ListLabel.this, ListNote.class);
                i.putExtra("mSelectedLabel", mSelectedLabel);
                i.putExtra("mExtraStackPosition", 1);     
                startActivity(i);

            }
        });
    	
    	//Allow context menu view to work
    	lv_01.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
    		// This listener replaces the one set with this just above, so it alone builds the
    		// long-press menu.
    		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuinfo){
				try {
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuinfo;
					mSelectedPosition = info.position;
				}
				catch (ClassCastException e) {
					return; // If the menu info cannot be cast, then return.
				}
					
				mSelectedLabel = mLabelList.get(mSelectedPosition).get("label");
					
				// Gives a 30 ms buzz as feedback only when the vibrate preference is on.
				if (mVibrate) mVibrator.vibrate(30);
					
    			menu.setHeaderTitle(mSelectedLabel);
        		menu.add(Menu.NONE, CMENU_ITEM_UPD_LABEL, Menu.NONE, R.string.common_rename_label);
        		menu.add(Menu.NONE, CMENU_ITEM_DEL_LABEL, Menu.NONE, R.string.common_delete_label);
        	}
        });
    }
    
    /** When the activity is started or restarted */
    @Override
	protected void onResume() {
		super.onResume();
		// Must open before refreshList queries it; because onPause closes it, every resume reopens
		// it.
		mDbHelper.open();
		loadPreferences();
		// Rebuilding on every resume lets counts and labels changed on other screens show up when
		// the user returns.
		refreshList();
	}
    
    /** When activity is paused */
    @Override
    protected void onPause() {
    	// Closing here pairs with the open in onResume, so no connection stays held while the
    	// activity is in the background.
    	mDbHelper.close();
    	super.onPause();
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    }
    
    // ====================================== HF ======================================
    
    public void loadPreferences() {
    	// Unset keys fall back to vibrate on and to the MyPref default theme and group id; the
    	// theme and group id seed notes made from the options menu.
    	mVibrate = mSharedPref.getBoolean("vibrate", true);
		mPrefTheme = mSharedPref.getString("default_theme", MyPref.VAL_THEME3);
		mPrefStar = mSharedPref.getInt("default_groupid", MyPref.VAL_GROUPID);
	}
    
    // Fill listview with cursor list
    private void refreshList() {
		// Column 0 is read as the label and column 1 as its note count.
		Cursor c = mDbHelper.fetchAllNoteLabels();
		mLabelList = new ArrayList<HashMap<String, String>>();
		
		int count = c.getCount();
		String label;
		int count1;
		HashMap<String,String> item;
		
		for (int i = 0; i < count; i++) {
			c.moveToPosition(i);
			
			label 	= 					c.getString(0);
			count1 = 			  c.getInt(1);			
			
			item = new HashMap<String, String>();
			item.put("label", label);
			// Stored as text for SimpleAdapter; for example label "work" with 3 notes becomes
			// {"label": "work", "count1": "3"}.
			item.put("count1", count1 + "");
			mLabelList.add(item);
			
		}
		// Closed once its rows are copied, so the adapter never depends on a live cursor.
		c.close();
		
		// The keys map in order to the views: "label" goes to tv_label and "count1" goes to
		// tv_notecount.
		SimpleAdapter sa = new SimpleAdapter(this, mLabelList, R.layout.list_label_detail, 
                new String[] {"label", "count1"}, new int[] {R.id.tv_label, R.id.tv_notecount});
		
		lv_01.setAdapter(sa);
	}
    
    // ================================= OTHER STUFF ==================================
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	// ======================= OPTIONS MENU ===============================

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ITEM_INS_NOTE, 3, R.string.common_new_note).setIcon(android.R.drawable.ic_menu_add);
		// The order arguments 1 to 5 place the items as calendar, all notes, new note, settings
		// and help; without the full set, only new note is shown.
		if (mExtraStackPosition == 0) {
		menu.add(Menu.NONE, MENU_ITEM_GRID_CALENDAR, 1, R.string.common_calendar).setIcon(android.R.drawable.ic_menu_today);
		menu.add(Menu.NONE, MENU_ITEM_NOTE_LIST, 2, R.string.common_all_notes).setIcon(R.drawable.ic_menu_grid);		
		menu.add(Menu.NONE, MENU_ITEM_PREF, 4, R.string.common_settings).setIcon(android.R.drawable.ic_menu_preferences);
		SubMenu sm_0 = menu.addSubMenu(Menu.NONE, MENU_ITEM_SUB0, 5, R.string.common_help).setIcon(android.R.drawable.ic_menu_help);
		sm_0.add(1, MENU_ITEM_INTRO, Menu.NONE, R.string.common_intro);
		sm_0.add(1, MENU_ITEM_HELP, Menu.NONE, R.string.common_faq);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = new Intent();
		
		switch (item.getItemId()) {
		case MENU_ITEM_INS_NOTE: {
			// Insert Note			
			String label = "...";
			
			long created = System.currentTimeMillis();
			// Creates an empty note stamped with the current time in milliseconds, using the
			// preferred group id and theme and the label "..." set just above. It then opens the
			// returned row id for editing.
			long noteid = mDbHelper.createNote("", "", created, mPrefStar, mPrefTheme, label);
			
			// Create a new note and start note edit intent
			i = new Intent();
			i.setClass(this, EditNote.class);
			i.putExtra("mSelectedId", noteid);
			startActivity(i);
			break;
			}
		case MENU_ITEM_NOTE_LIST:
			i.setClass(this, ListNote.class);
			i.putExtra("mExtraStackPosition", 1);
            startActivity(i);
		    break;
		case MENU_ITEM_GRID_CALENDAR:
			i.setClass(this, GridCalendarMonth.class);
			i.putExtra("mExtraStackPosition", 1);
			// The calendar receives the current time as its starting point.
			i.putExtra("mExtraTime", System.currentTimeMillis());
			startActivity(i);
		    break;
		case MENU_ITEM_PREF:
			i.setClass(this, MyPref.class);
            startActivity(i);
		    break;
		case MENU_ITEM_HELP:
			i.setClass(this, PrefHelp.class);
			i.putExtra("mMessageType", PrefHelp.TYPE_FAQ1);
            startActivity(i);
		    break;
		case MENU_ITEM_INTRO:
			i.setClass(this, PrefHelp.class);
			i.putExtra("mMessageType", PrefHelp.TYPE_INTRO);
            startActivity(i);
		    break;
		}
		// Return normal
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case CMENU_ITEM_UPD_LABEL:
			showDialog(DIA_UPD_LABEL);
			break;
		case CMENU_ITEM_DEL_LABEL:
			showDialog(DIA_DEL_LABEL);
			break;
		}
		
		// Returns true for every item, so the selection is treated as handled even for IDs not in
		// the switch.
		return true;
	}
	
	// ======================= DIALOG MENU ===============================
	
	protected Dialog onCreateDialog (int id) {
		Dialog dialog = null;
		switch (id) {
		case DIA_DEL_LABEL: dialog = buildDeleteLabelDialog(); break;
		case DIA_UPD_LABEL: dialog = buildRenameLabelDialog(); break;
		}
		// Stays null for an unknown id.
		return dialog;
	}
	
	protected void onPrepareDialog (int id, Dialog dialog) {
		switch (id) {
		// et_label is assigned in buildRenameLabelDialog, which runs before the first prepare of this id.
		case DIA_UPD_LABEL: et_label.setText(mSelectedLabel); break;
		}
	}
	
	public AlertDialog buildDeleteLabelDialog() {
		AlertDialog.Builder dialogB = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.listlabel_really_delete)
				.setMessage(R.string.listlabel_really_delete_msg)
				.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// Sets the trash flag "T" on every note carrying the selected label;
						// result1 is the number of notes changed.
						int result1 = mDbHelper.updateNoteTrashByLabel(mSelectedLabel, "T");
						
						if (result1 > 0) {
							
							// For example, if result1 is 4, the toast reads the first string, then
							// " 4 ", then the second string.
							String s1 = getString(R.string.listlabel_sent_to_trash_yes1) + " " + result1 + " " + getString(R.string.listlabel_sent_to_trash_yes2);
							Toast.makeText(ListLabel.this, s1, Toast.LENGTH_LONG).show();
							
						}
						else {
							
							String s1 =  getString(R.string.listlabel_sent_to_trash_no);
							Toast.makeText(ListLabel.this, s1, Toast.LENGTH_LONG).show();
							
						}
						
						// Reloading makes the list show the counts as they stand after the update.
						refreshList();
					}
				})
				.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Do nothing.
					}
				});
		return dialogB.create();
	}
	
	public AlertDialog buildRenameLabelDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		View v = factory.inflate(R.layout.diag_edit_label, null);
		et_label = (EditText) v.findViewById(R.id.et_label);
			
		AlertDialog.Builder dialogB = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.common_rename_label)
				.setView(v)
				.setPositiveButton(R.string.common_save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {				
							
						// Empty input changes nothing: the dialog closes with no database call, no
						// toast and no refresh.
						String newLabel = et_label.getText().toString();
						
						if (newLabel.length() > 0) {
							// Relabels every note that has the old label; a result of 0 shows the
							// "no" message instead.
							int result1 = mDbHelper.updateNoteLabel(mSelectedLabel, newLabel);
							
							if (result1 > 0) {
								
								String s1 = getString(R.string.listlabel_rename_label_yes1) + " " + result1 + " " + getString(R.string.listlabel_rename_label_yes2);
								Toast.makeText(ListLabel.this, s1, Toast.LENGTH_LONG).show();
								
							}
							else {
								
								String s1 =  getString(R.string.listlabel_rename_label_no);
								Toast.makeText(ListLabel.this, s1, Toast.LENGTH_LONG).show();
								
							}
							
							refreshList();
							// Clearing is harmless, because onPrepareDialog fills in the current
							// label before the next showing.
							et_label.setText("");
						}
						
					}
				})
				.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Do nothing.
					}
				});
		return dialogB.create();
	}
    
}
