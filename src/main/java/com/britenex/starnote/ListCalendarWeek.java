/*
 * Shows the notes of one calendar week as a list grouped by day, with back and forward arrows that
 * move one week at a time. The week on screen is held as a "yyyy-ww" string in mSelectedWeeknum.
 * refreshList turns that string into an inclusive millisecond range [periodFrom, periodTo],
 * queries DBAdapter for notes in that range, and wraps the cursor in a day-grouping adapter.
 * onResume opens the database, reloads preferences and rebuilds the list, and onPause closes the
 * cursor and the database, so every query runs between those two calls. A tap opens EditNote; a
 * long press records the note's id and title, which the context menu and the delete and share
 * dialogs then act on.
 */
package com.britenex.starnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britenex.starnote.adapter.CalendarByDayAdapter;
import com.britenex.starnote.adapter.CalendarByItemAdapter;
import com.britenex.starnote.data.DBAdapter;
import com.britenex.starnote.data.Note1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Single-screen activity; apart from handing savedInstanceState to the superclass, it keeps no
 * saved state, so the shown week comes from the intent time each time it is created.
 */
public class ListCalendarWeek extends Activity {

	private static final String TAG = "ListCalendarWeek";


		//constants
		private static final int MENU_ITEM_INS_NOTE = 0;
		private static final int MENU_ITEM_LABEL_LIST = 1;
		private static final int MENU_ITEM_SORT_OPTION = 2;
		private static final int MENU_ITEM_PREF = 3;
		private static final int MENU_ITEM_HELP = 4;
		
		private static final int MENU_ITEM_DISP_OPTION = 6;
		
		/**
		 * Context-menu ids reuse the values of the option-menu ids, but they are dispatched
		 * through onContextItemSelected, so the two sets never meet in one switch.
		 */
		private static final int CMENU_ITEM_UPD_NOTE = 0;
		private static final int CMENU_ITEM_DEL_NOTE = 1;
		private static final int CMENU_ITEM_SHARE = 2;

		/**
		 * Ids passed to showDialog and switched on in onCreateDialog; the Activity builds each
		 * managed dialog once and reuses it, and onPrepareDialog does nothing, so values read
		 * while building are taken at first use.
		 */
		private static final int DIA_DEL_NOTE = 0;
		private static final int DIA_SORT_ORDER = 1;
		private static final int DIA_SHARE = 2;
		private static final int DIA_DISP_OPTION = 4;
	    
		// Preferences
		private SharedPreferences mSharedPref; // use PreferenceManager
	    /**
	     * One editor is taken once and reused; each dialog handler puts its value and commits
	     * right away.
	     */
	    private SharedPreferences.Editor mSharedPrefEdit;

	    /**
	     * Passed as the sort argument to the period query; the default sorts by creation time,
	     * then group.
	     */
	    private String mSortOrder;
	    private String mPrefTheme;
	    private int mPrefStar;
	    /**
	     * Index of the chosen detail level; it is both the checked row of the detail dialog and
	     * the value given to CalendarByItemAdapter.
	     */
	    private int mPrefDetailLevel2;

		/**
		 * When true, a long press buzzes for 30 ms before the context menu opens.
		 */
		private boolean mVibrate;

	    // Database
		private DBAdapter mDbHelper;   	      			    
	    private Cursor mCursor;

		/**
		 * Used only for sharing the selected note.
		 */
		private Note1 mNote1;
		private Vibrator mVibrator;

	    // extra from intent
		private long mExtraTime;
		private int mExtraStackPosition;

	    // selected item
		private long mSelectedId;
		/**
		 * Cursor row of the chosen note, found through the adapter, which maps list rows to cursor
		 * rows.
		 */
		private int mSelectedPosition;
		private String mSelectedTitle;
		/**
		 * Week on screen; refreshList reads it and periodShift rewrites it, so every change to the
		 * shown week goes through this string.
		 */
		private String mSelectedWeeknum;

	    // useful date
		static final private SimpleDateFormat sdf1 = new SimpleDateFormat ("yyyy-ww");
		/**
		 * sdf1 gives the calendar year and the week of the year under the default locale's week
		 * rules, so parsing "yyyy-ww" yields the first day of that week at midnight; sdf2 gives
		 * the month and day for the label.
		 */
		static final private SimpleDateFormat sdf2 = new SimpleDateFormat ("MM/dd");
	    
		/**
		 * Inclusive bounds of the shown week in epoch milliseconds, set by refreshList and also
		 * used to date new notes.
		 */
		private long periodFrom;
		private long periodTo;

		
        // UI
        private TextView tv_label;
	    private ListView lv_01;
            private TextView tv_nodata;
	    private ImageView iv_back;
	    private ImageView iv_forward;

	    /**
	     * Replaced on every refresh that finds notes; the item listeners ask it to turn list
	     * positions into note ids and cursor rows.
	     */
	    private CalendarByDayAdapter mCalendarByDayAdapter;
	    
	    /**
	     * Called when the activity is first created.
	     */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	 		// window style
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	 	
			// extras
			Bundle extras = getIntent().getExtras(); 
			// Without extras mExtraTime stays 0, the epoch instant, so the first week shown is the
			// one that holds it.
			if (extras != null) {
	    		mExtraTime = extras.getLong("mExtraTime");
	    	}

			// Classes
			mVibrator = (Vibrator) getSystemService (VIBRATOR_SERVICE);
		    // The helper is only built here; onResume opens it before any query.
		    mDbHelper = new DBAdapter (this);
		    mNote1 = new Note1 (this, mDbHelper);
		    mSharedPref = PreferenceManager.getDefaultSharedPreferences (this);
		    mSharedPrefEdit = mSharedPref.edit();
		    
	        // Must come after requestWindowFeature, which cannot be called once content is set.
	        setContentView (R.layout.list_calendar_week);
	        tv_label = (TextView) findViewById (R.id.tv_label);
	        lv_01 = (ListView) findViewById (R.id.lv_01);
	        tv_nodata= (TextView) findViewById (R.id.tv_nodata);
            iv_back = (ImageView) findViewById (R.id.iv_back);
	        iv_forward = (ImageView) findViewById (R.id.iv_forward);
	     
            iv_back.setOnClickListener (new View.OnClickListener() {
                public void onClick (View v) {
    	            // Direction 0 steps back seven days; the list is then requeried for the new
    	            // week.
    	            mSelectedWeeknum = periodShift (mSelectedWeeknum, 0);	            	
                	refreshList();
                }
            });
            
            iv_forward.setOnClickListener (new View.OnClickListener() {
                public void onClick (View v) {
                    // Any direction other than 0 steps forward seven days.
                    mSelectedWeeknum = periodShift (mSelectedWeeknum, 1);	            	
                	refreshList();
                }
            });
            
	        lv_01.setOnItemClickListener (new AdapterView.OnItemClickListener() {
	            public void onItemClick (AdapterView parent, View v, int position, long id) {
                	// Both lookups go through the adapter because list rows and cursor rows are
                	// mapped, not equal.
                	mSelectedId = mCalendarByDayAdapter.getItemId (position); // position of ListView -> Adapter -> Cursor -> noteid
                	mSelectedPosition = mCalendarByDayAdapter.getCursorPosition (position); // position of ListView -> Adapter -> Cursor position

    	            mCursor.moveToPosition (mSelectedPosition);
	            	mSelectedTitle = mCursor.getString (1); // 0=_id, 1=title, ...
	        		    
                	Intent i = new Intent();
                	i.setClass (ListCalendarWeek.this, EditNote.class);    
                	i.putExtra("mSelectedId", mSelectedId);  // send noteid
                	startActivity (i);                 	               
	            }
	        });

	        // long press
	        lv_01.setOnCreateContextMenuListener (new View.OnCreateContextMenuListener() {
				// Fills the selection fields that the context menu and the delete and share
				// dialogs read later.
				public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					AdapterView.AdapterContextMenuInfo info;
	                try {
	                     info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	                } catch (ClassCastException e) {
	                     return;
	                }

	                mSelectedId = info.id;
	                mSelectedPosition = info.position;     	                
                	// The adapter's mapping decides the id and cursor row that the menu actions
                	// use.
                	mSelectedId = mCalendarByDayAdapter.getItemId (info.position); // position of ListView -> Adapter -> Cursor -> noteid
                	mSelectedPosition = mCalendarByDayAdapter.getCursorPosition (info.position); // position of ListView -> Adapter -> Cursor position

                	mCursor.moveToPosition (mSelectedPosition);
    	        	mSelectedTitle = mCursor.getString (1); // 0=_id, 1=title, ...
	        	                     	       

					// The buzz happens each time the menu is built, before it is shown.
					if (mVibrate == true) {
						mVibrator.vibrate (30);
					}

					menu.setHeaderTitle (mSelectedTitle);
					menu.add (0, CMENU_ITEM_UPD_NOTE, 0, R.string.common_edit_note);
					menu.add (0, CMENU_ITEM_DEL_NOTE, 0, R.string.common_delete_note);
					menu.add (0, CMENU_ITEM_SHARE, 0, R.string.common_send_note);
				}	                
	        });
	        
	        // initialize variables
	    	mSelectedWeeknum = sdf1.format (mExtraTime);
	    	// week 01 starting in December belongs to the next year, as in periodShift
	    	if (mSelectedWeeknum.endsWith ("-01") && new SimpleDateFormat ("MM").format (mExtraTime).equals ("12")) {
	    		// For example, a late-December time that formats as "Y-01" becomes "(Y+1)-01", so
	    		// parsing it back gives the week that starts in late December rather than a
	    		// January of year Y.
	    		mSelectedWeeknum = (Integer.parseInt (mSelectedWeeknum.substring (0, 4)) + 1) + "-01";
	    	}

	    }

	    
	    /**
	     * Called when the activity comes to the foreground
	     */
	    @Override
		protected void onResume() {
	    	// The database must be open before refreshList runs its query.
	    	mDbHelper.open();

 			loadPreferences();
 			refreshList();
 			
 			super.onResume();

	    }

	    @Override
		protected void onPause() {
	    	super.onPause();

		    // The cursor is closed before the database that backs it.
		    if(mCursor != null) {
		    	mCursor.close();
		    }

		    mDbHelper.close();
			
	    }

		protected void onDestroy() {
	    	super.onDestroy();
	    }


	    @Override
	    public void onConfigurationChanged (Configuration newConfig) {
	       super.onConfigurationChanged (newConfig);
	    }
	    

	    /**
	     * Preferences
	     */
		public void loadPreferences() {
		    // Each key falls back to a built-in default, so a fresh install still gets a sort
		    // order, vibration, theme, star group and detail level 0.
		    mSortOrder = mSharedPref.getString ("sort_order_calendar", "created ASC, groupid ASC");
		    mVibrate = mSharedPref.getBoolean ("vibrate", true);
		    mPrefTheme = mSharedPref.getString ("default_theme", MyPref.VAL_THEME3);
		    // Used as the group id of notes created from the menu.
		    mPrefStar = mSharedPref.getInt ("default_groupid", MyPref.VAL_GROUPID);		 
		    mPrefDetailLevel2 = mSharedPref.getInt ("detail_level2", 0);		 
		}

	    /**
		 * Redraw List Window
		 */	
	    public void refreshList() {
	    	// Element 1 is the two-digit week number shown in the label.
	    	String[] weeknum1 = mSelectedWeeknum.split("-");    	
	    	try {
	    		Date starttime = sdf1.parse (mSelectedWeeknum);
	    		Calendar c = Calendar.getInstance();
	    		c.setTime (starttime);

	    		// Start of the week at local midnight, taken from the parsed "yyyy-ww" value.
	    		periodFrom = c.getTimeInMillis();
	    		// periodTo is the last millisecond before the next week starts, so consecutive
	    		// weeks never share a note.
	    		c.add (Calendar.DATE, 7);
	    		// Adding seven calendar days rather than a fixed count of milliseconds keeps the
	    		// boundary at local midnight across daylight-saving changes.
	    		periodTo = c.getTimeInMillis() - 1;
	    		
	    		// The end date shown is the week's last day, e.g. "12/22~12/28".
	    		String period = sdf2.format (starttime) + "~" +sdf2.format (new Date (periodTo));
	    		tv_label.setText("Week " + weeknum1[1] + ": " + period);

	    	} catch (ParseException e) {
	    		// On a parse failure the label shows the raw string, and periodFrom and periodTo
	    		// keep their last parsed values (zero before any), which the query below then
	    		// uses.
	    		tv_label.setText (mSelectedWeeknum);
	    	}
	    	
	    	
    		// open Cursor    	   	
    		if (mCalendarByDayAdapter != null) {
    	   		// Day-header data from the previous week is cleared before the cursor it was built
    	   		// from is replaced.
    	   		mCalendarByDayAdapter.clearDayHeaderInfo();
    		}
    	   	// The old cursor is closed before a new one is opened, so at most one stays open.
    	   	if (mCursor != null) {
    	    	mCursor.close ();
    	    }

    		mCursor = mDbHelper.fetchAllNoteByPeriod (null, periodFrom, periodTo, mSortOrder);	    	
	    	if (mCursor.getCount() > 0) {
	    		tv_nodata.setVisibility (View.GONE);
	    		lv_01.setVisibility (View.VISIBLE);
	    		
	    		// create list
	    		CalendarByItemAdapter c1 = new CalendarByItemAdapter (this, R.layout.list_note_detail, mCursor, mPrefDetailLevel2); 
	    		mCalendarByDayAdapter = new CalendarByDayAdapter (this, c1);
	    		// Day grouping is computed over the whole cursor before the adapter is attached.
	    		mCalendarByDayAdapter.calculateDays (mCursor);
		    	lv_01.setAdapter (mCalendarByDayAdapter);    		
	    		
	    	} else {
	    		tv_nodata.setVisibility (View.VISIBLE);
	    		lv_01.setVisibility (View.GONE);
	    	}
	    	
	    }    
	    
	    
		/**
	     * Create Menu
	     */
	    @Override
	    public boolean onCreateOptionsMenu (Menu menu) {
	   	// Only three items are added: new note, display option and sort.
	   	super.onCreateOptionsMenu (menu);

	    	menu.add (0, MENU_ITEM_INS_NOTE, 0, R.string.common_new_note)
	    		.setIcon(android.R.drawable.ic_menu_add);		
	    	menu.add (0, MENU_ITEM_DISP_OPTION, 0, R.string.common_disp_option)
	    		.setIcon(R.drawable.ic_menu_show_list);
	    	menu.add (0, MENU_ITEM_SORT_OPTION, 0, R.string.common_sort)
	    		.setIcon(android.R.drawable.ic_menu_sort_alphabetically);	    	
			
	    	return true;
	    }
	    
		/**
		 * Prepare Menu
		 */
	    @Override
		public boolean onPrepareOptionsMenu (Menu menu) {
		    super.onPrepareOptionsMenu (menu);
		    // Sorting and display options are disabled while the week has no notes.
		    if (mCursor.getCount() > 0) {
	    		menu.findItem (MENU_ITEM_DISP_OPTION).setEnabled (true);
	    		menu.findItem (MENU_ITEM_SORT_OPTION).setEnabled (true);
	    	} else {
	    		menu.findItem (MENU_ITEM_DISP_OPTION).setEnabled (false);
	    		menu.findItem (MENU_ITEM_SORT_OPTION).setEnabled (false);
	    	}
	    	
	    	return true;
	    }
	    

	    /**
	     * Menu Item Selection
	     */
	    @Override
	    public boolean onOptionsItemSelected (MenuItem item) {
	    	Intent i = new Intent();
	        switch (item.getItemId()) {
	        		        	
            case MENU_ITEM_INS_NOTE:
            	String name = "...";
            	// A new note is dated inside the week on screen; the intent's time is kept while
            	// its own week is shown.
            	long created = periodFrom + 1000; // 1s after start of the week
            	// For example, after paging away from the intent's week, mExtraTime falls outside
            	// the range and the note is dated periodFrom + 1000.
            	if (mExtraTime >= periodFrom && mExtraTime <= periodTo) {
            		created = mExtraTime;
            	}
            	// Creates an empty note with the default star group and theme from preferences,
            	// then opens it in EditNote by its new id.
            	long noteid = mDbHelper.createNote ("", "", created, mPrefStar, mPrefTheme, name);
        		i = new Intent();
        		i.setClass (ListCalendarWeek.this, EditNote.class);    
            	i.putExtra("mSelectedId", noteid);  // send id
            	startActivity (i);                               	
	            break;	                                    
	        	
            case MENU_ITEM_LABEL_LIST:
            	i.setClass (this, ListLabel.class);
            	i.putExtra("mExtraStackPosition", 1);
            	startActivity (i);            
                break;
	        	
            case MENU_ITEM_SORT_OPTION:
            	showDialog (DIA_SORT_ORDER);
                break;

            case MENU_ITEM_DISP_OPTION:
            	showDialog (DIA_DISP_OPTION);
                break;
	            
	    		case MENU_ITEM_PREF:
	    			i = new Intent();
	    			i.setClass (this, MyPref.class);
	    			startActivity (i);	
	            	break;
	    		    		
	    		case MENU_ITEM_HELP:
	    			i = new Intent();
	    			i.setClass (this, PrefHelp.class);
	    			i.putExtra("mMessageType", PrefHelp.TYPE_FAQ1);
	    			startActivity (i);	
	            	break;

	    	}
	    	return true;	
	    }


	    /**
	     * When Context Menu (Long Press) is Selected
	     */
	    @Override
	    public boolean onContextItemSelected (MenuItem item) {
	    	// mSelectedId was set by the long press that opened this menu.
	    	Intent i = new Intent();
	        switch (item.getItemId()) {
            	
	        	case CMENU_ITEM_UPD_NOTE:
	        		i.setClass (this, EditNote.class);    
	            	i.putExtra("mSelectedId", mSelectedId);  // send id
	            	startActivity (i);  
	            	
	        		break;
	                    
	        	case CMENU_ITEM_DEL_NOTE:
	        		// go on to Dialog
	        		showDialog (DIA_DEL_NOTE); 	            	            	
	                break;

	        	case CMENU_ITEM_SHARE:
	        		// go on to Dialog
	        		showDialog (DIA_SHARE);
	            	break;	            	
	                  	        		
	        }				
			return true;

	    }

	    
	    /**
	     * Dialog
	     */

	    @Override
	    protected Dialog onCreateDialog (int id) {
	        // Returns null for an id with no case.
	        AlertDialog dialog = null;
	        switch (id) {
	        	case DIA_DEL_NOTE:
	        		dialog = buildDeleteNoteDialog();
	        		break;
	        		    
	    	    case DIA_SORT_ORDER:
	    	    	dialog = buildSortOrderDialog();
	                break;

	    	    case DIA_SHARE:
	    	    	dialog = buildShareDialog();
	                break;

	    	    case DIA_DISP_OPTION:
	    	    	dialog = buildDetailLevelDialog();
	                break;
	    	    	        	
	        	}
		    return dialog;
	    }
	    
	
	    @Override
	    protected void onPrepareDialog (int id, Dialog dialog) {
	    }


	    public AlertDialog buildDetailLevelDialog() {
	    	AlertDialog.Builder builder = new AlertDialog.Builder (this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle (R.string.common_detail_level)
			.setSingleChoiceItems(R.array.listweek_detail_level_item, mPrefDetailLevel2,
					new DialogInterface.OnClickListener() {
				        public void onClick (DialogInterface dialog, int which) {
				        	// The choice is saved and applied at once; the close button only
				        	// dismisses the dialog.
				        	mPrefDetailLevel2 = which;
				    	    mSharedPrefEdit.putInt ("detail_level2", which);
				    	    mSharedPrefEdit.commit();
				    	    refreshList();
				        }
				        	
				    	})
	        	.setPositiveButton (R.string.common_close,  new DialogInterface.OnClickListener() {
	            	public void onClick (DialogInterface dialog, int whichButton) {
				        	;
	            	}
	        	});
	    	return builder.create();
	    }

	    public AlertDialog buildDeleteNoteDialog() {
	    	AlertDialog.Builder dialogB = new AlertDialog.Builder (this)
	    	.setIcon(android.R.drawable.ic_dialog_alert)
	    	.setTitle (R.string.listcalendar_really_delete)
	    	.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
	            public void onClick (DialogInterface dialog, int whichButton) {    	            	
	            	// Sets the note's trash value to "T", then requeries the shown week.
	            	mDbHelper.updateNoteTrash(mSelectedId, "T");
	            	refreshList();  	            	
	            }
	        }).setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
	        	public void onClick (DialogInterface dialog, int whichButton) {
	        		;
	            }
	        });
	    	return dialogB.create();
	    }
	    
	    public AlertDialog buildSortOrderDialog() {	    	
			AlertDialog.Builder dialogB = new AlertDialog.Builder (this)	
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle (R.string.common_sort_order)
			.setItems(R.array.listweek_sort_order_item,	new DialogInterface.OnClickListener() {
		        public void onClick (DialogInterface dialog, int which) {
	            	// The key array runs parallel to the displayed items; the same index picks
	            	// both, so the two arrays must keep the same order and length.
	            	String[] sortOrderKey = getResources().getStringArray (R.array.listweek_sort_order_item_key);
	    			mSortOrder = sortOrderKey[which];
	    			mSharedPrefEdit.putString ("sort_order_calendar", mSortOrder);
	    			mSharedPrefEdit.commit();
	    			refreshList();

	            }
	        });
	    	return dialogB.create();
	    }

	    
	    // DIA_SHARE
	    public AlertDialog buildShareDialog() {
			AlertDialog.Builder dialogB = new AlertDialog.Builder (this)	
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle (R.string.common_share_option)
			.setItems(R.array.listnote_share_option_item,	new DialogInterface.OnClickListener() {
		        public void onClick (DialogInterface dialog, int which) {
		        	// The share option index is passed through to Note1 with the selected note's
		        	// id.
		        	mNote1.processShare (ListCalendarWeek.this, mSelectedId, 0, which);		        			    	    	
		        }
	        });
	    	return dialogB.create();
	    }
	    
	   
	    /**
		 * Shift Period, then return shifted week num (yyyy-ww)
		 */
	    public String periodShift (String weekNum, int direction) {
    		// On a parse failure the trace is printed and the empty string is returned.
    		Date dpInc;
    		String newWeekNum = "";
    		try {
    			dpInc = sdf1.parse(weekNum);
	    		Calendar c = Calendar.getInstance();
	    		c.setTime(dpInc);

	    		// 0 moves back seven days; any other value moves forward.
	    		if (direction == 0) {
	    			c.add(Calendar.DATE, -7);
	    		} else {
	    			c.add(Calendar.DATE, 7);
	    		}
	    		newWeekNum = sdf1.format(c.getTime());

	    		// week 01 starting in December belongs to the next year
	    		String[] weeknum1 = newWeekNum.split("-");
	    		// Because "yyyy" is the calendar year, a week 01 whose first day lies in December
	    		// would format as "Y-01"; it is rewritten to "(Y+1)-01" so it parses back to the
	    		// same week.
	    		if (weeknum1[1].equals("01")) {
		    		SimpleDateFormat sdfMM = new SimpleDateFormat("MM");
		    		String month = sdfMM.format(c.getTime());
		    		
		    		if (month.equals("12")) {
		    			int x = Integer.parseInt(weeknum1[0]);
		    			newWeekNum = String.valueOf(x + 1) + "-" + "01";
		    		}
	    		}    		
    			
    		} catch (ParseException e) {
    			e.printStackTrace();
    		}
    		
    		return newWeekNum;
	    }
 
	    
}
