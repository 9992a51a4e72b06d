/*
 * Shows the notes of one label, or all notes when the launching intent carries no label, either as
 * a detailed list or as a grid, chosen by the stored detail level. onResume opens the database,
 * reads preferences and calls refreshList, which shows one of the two views and replaces the
 * shared cursor; onPause closes both. Tapping an item opens EditNote with its row id. A long press
 * records the selected id, position and title into fields that the context menu and the dialogs
 * built in onCreateDialog read later. Option entries create notes, open other screens, or open
 * dialogs that change the sort order, the detail level or a note's label, or that rename or trash
 * the current label.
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
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.britenex.starnote.adapter.NoteGridCursorAdapter;
import com.britenex.starnote.adapter.NoteListCursorAdapter;
import com.britenex.starnote.data.DBAdapter;
import com.britenex.starnote.data.Label1;
import com.britenex.starnote.data.Note1;

public class ListNote extends Activity{
	private static final String TAG = "ListNote";
	private boolean mVibrate;
	/**
	 * Detail level read from preferences: 0 selects the grid, and any positive value selects the
	 * list and is passed on to NoteListCursorAdapter. It is also the initially checked index in
	 * the detail-level dialog.
	 */
	private int mPrefDetailLevel;
	private int mPrefStar;
	private String mPrefTheme;
	private Vibrator mVibrator;
	private Note1 mNote1;
	private DBAdapter mDbHelper;
	/**
	 * The one cursor behind whichever view is visible. refreshList closes the previous cursor
	 * before replacing it, and the click and long-press handlers move it to the touched position
	 * to read the title.
	 */
	private Cursor mCursor;
	private Label1 mLabel1;
	/**
	 * Kept as a field so the change-label click handler can map the chosen index back to the label
	 * text it was built from.
	 */
	private String[] mLabelArray;

	private SharedPreferences mSharedPref;
	/**
	 * One editor is reused for every preference write in this activity, and each write is followed
	 * by commit so the value is stored at once.
	 */
	private SharedPreferences.Editor mSharedPrefEdit;
	
	private ListView lv_01;
	private GridView gv_01;
	private TextView tv_label;
	private EditText et_label;

	/**
	 * Column order matters: index 1 is the title in both projections, and the click and
	 * context-menu handlers read it with getString(1).
	 */
	String[] PROJ_NOTELIST	=
		new String[]{ "_id", "title", "body", "groupid" };
	String[] PROJ_GRIDLIST	=
		new String[]{ "_id", "title", "groupid" };

	private Display mDisplay;
	/**
	 * The selected id, position and title are set by each tap or long press and read later by
	 * onContextItemSelected and the dialog handlers, so they always describe the most recently
	 * touched note.
	 */
	private long mSelectedId;
	private int mSelectedPosition;
	private String mSelectedTitle;
	/**
	 * Label filter taken from the intent. Null or empty means all notes. A successful rename
	 * replaces it with the new name.
	 */
	private String mSelectedLabel;
	/**
	 * Read from the intent extras, and 0 when there are no extras or no such key. Only 0 adds the
	 * label list, calendar, help and settings entries to the options menu, and the screens opened
	 * from here are given 1.
	 */
	private int mExtraStackPosition;
	
	/**
	 * Sort argument handed to every DBAdapter fetch. It defaults to "groupid ASC" and is replaced
	 * by a key chosen in the sort dialog.
	 */
	private String mSortOrder;

	/**
	 * Context-menu item ids, dispatched in onContextItemSelected.
	 */
	private static final int CMENU_ITEM_UPD_NOTE	= 0;
	private static final int CMENU_ITEM_DEL_NOTE	= 1;
	private static final int CMENU_ITEM_SHARE		= 2;
	private static final int CMENU_ITEM_UPD_LABEL	= 3;
	
	/**
	 * Options-menu item ids. These are identifiers only; the display order is the third argument
	 * given in onCreateOptionsMenu.
	 */
	private static final int MENU_ITEM_INS_NOTE		=  0;
	private static final int MENU_ITEM_LABEL_LIST	=  1;
	private static final int MENU_ITEM_GRID_CALENDAR	=  5;
	private static final int MENU_ITEM_PREF			=  3;
	private static final int MENU_ITEM_HELP			= 21;
	private static final int MENU_ITEM_INTRO		= 22;
	private static final int MENU_ITEM_SUB0			= 20;
	private static final int MENU_ITEM_SUB1			= 30;
	private static final int MENU_ITEM_SORT_OPTION	= 31;
	private static final int MENU_ITEM_DISP_OPTION	= 32;
	private static final int MENU_ITEM_REN_LABEL	= 11;
	private static final int MENU_ITEM_DEL_LABEL	= 12;
	
	/**
	 * Dialog ids for showDialog. The activity creates each dialog once per id and then reuses it,
	 * which is why some builders read state only at build time.
	 */
	private static final int DIA_DEL_NOTE	= 0;
	private static final int DIA_SORT_ORDER	= 1;
	private static final int DIA_SHARE		= 2;
	private static final int DIA_DISP_OPTION= 4;
	private static final int DIA_UPD_LABEL	= 5;
	private static final int DIA_REN_LABEL	= 11;
	private static final int DIA_DEL_LABEL	= 12;
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

     	Bundle extras = getIntent().getExtras();
     	if (extras != null) {
     		mSelectedLabel = extras.getString("mSelectedLabel");
     		mExtraStackPosition = extras.getInt("mExtraStackPosition");
     	}
     	
     	mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
     	mDisplay = ( (WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		mDbHelper = new DBAdapter(this);
		mNote1 = new Note1(this, mDbHelper);
		mLabel1 = new Label1(this, mDbHelper);
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mSharedPrefEdit = mSharedPref.edit();

        setContentView(R.layout.list_note);
        tv_label = (TextView) findViewById(R.id.tv_label);
        lv_01 = (ListView) findViewById(R.id.lv_01);
        gv_01 = (GridView) findViewById(R.id.gv_01);

        // The header shows the label being filtered, or the all-notes string when there is none.
        if (mSelectedLabel != null) {
       		tv_label.setText(mSelectedLabel);
       	} else {
       		tv_label.setText(R.string.common_all_notes);
       	}

        //ListViewで行アイテムクリックリスナを定義する。(=行選択後の処理を定義する)
        lv_01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
             	// The id comes from the adapter's _id column. The cursor is moved only to record
             	// the title, and EditNote receives just the id.
             	mSelectedId = id;
               	mSelectedPosition = position;
                mCursor.moveToPosition(mSelectedPosition);
               	mSelectedTitle = mCursor.getString(1);
                Intent i = new Intent();
                i.setClass(ListNote.this, EditNote.class);
                i.putExtra("mSelectedId", mSelectedId);
                startActivity(i);
            }
        });
        
        //コンテキストメニューの定義(ViewにContextMenuを結びつける)
        lv_01.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
            	
            	// Menu info that is not the adapter kind makes the handler return before any item
            	// is added.
            	AdapterView.AdapterContextMenuInfo	acmi;
            	try {
            		acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
            	} catch (ClassCastException e) {
            		return;
            	}

            	// Storing the selection here lets the context-menu choice and the dialogs it opens
            	// act on this note, not on one tapped earlier.
            	mSelectedId = acmi.id;
            	mSelectedPosition = acmi.position;
                mCursor.moveToPosition(mSelectedPosition);
            	mSelectedTitle = mCursor.getString(1);

            	// A short 30 ms vibration confirms the long press when the vibrate preference is
            	// on.
            	if (mVibrate) {
            		mVibrator.vibrate(30);
            	}

                // Notes with a null or empty title get a fixed header string instead of a blank
                // one.
                if (mSelectedTitle == null || mSelectedTitle.length() == 0) {
                	menu.setHeaderTitle(R.string.common_no_title);
                } else {
                	menu.setHeaderTitle(mSelectedTitle);
                }
                
                //コンテキストメニューアイテムの定義
                menu.add(0, CMENU_ITEM_UPD_NOTE	, 0, R.string.common_edit_note);
                menu.add(0, CMENU_ITEM_DEL_NOTE	, 0, R.string.common_delete_note);
                menu.add(0, CMENU_ITEM_SHARE	, 0, R.string.common_send_note);
                menu.add(0, CMENU_ITEM_UPD_LABEL, 0, R.string.common_change_label);
            }
        });

        // Same behaviour as the list handler, so both views open EditNote identically.
        gv_01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
             	mSelectedId = id;
               	mSelectedPosition = position;
                mCursor.moveToPosition(mSelectedPosition);
               	mSelectedTitle = mCursor.getString(1);
                Intent i = new Intent();
                i.setClass(ListNote.this, EditNote.class);
                i.putExtra("mSelectedId", mSelectedId);
	 	        startActivity(i);
            }
        });
        
        //コンテキストメニューの定義(ViewにContextMenuを結びつける)
        gv_01.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
            	
            	AdapterView.AdapterContextMenuInfo	acmi;
            	try {
            		acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
            	} catch (ClassCastException e) {
            		return;
            	}

            	mSelectedId = acmi.id;
            	mSelectedPosition = acmi.position;
                mCursor.moveToPosition(mSelectedPosition);
            	mSelectedTitle = mCursor.getString(1);

            	if (mVibrate) {
            		mVibrator.vibrate(30);
            	}

                if (mSelectedTitle == null || mSelectedTitle.length() == 0) {
                	menu.setHeaderTitle(R.string.common_no_title);
                } else {
                	menu.setHeaderTitle(mSelectedTitle);
                }
                
                //コンテキストメニューアイテムの定義
                menu.add(0, CMENU_ITEM_UPD_NOTE	, 0, R.string.common_edit_note);
                menu.add(0, CMENU_ITEM_DEL_NOTE	, 0, R.string.common_delete_note);
                menu.add(0, CMENU_ITEM_SHARE	, 0, R.string.common_send_note);
                menu.add(0, CMENU_ITEM_UPD_LABEL, 0, R.string.common_change_label);
            }
        });
        
    }

    @Override
    protected void onResume(){
		// The database must be open before refreshList queries it, and preferences must be loaded
		// first so the fetch uses the current sort order and detail level.
		mDbHelper.open();
		loadPreferences();
        refreshList();
        
        super.onResume();
    }

    @Override
	protected void onPause() {
        super.onPause();
        // Closing the cursor and the database here pairs with the reopening in onResume, so the
        // cursor is only used while the activity is in front.
        if (mCursor != null){
        	mCursor.close();
        }
        mDbHelper.close();
    }

    @Override
	protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            Log.e(TAG,"onConfigurationChanged");

            // Column count is adjusted only in grid mode. A display wider than it is tall gets 3
            // columns, otherwise 2; for example, 800x480 gives 3 and 480x800 gives 2.
            if (mPrefDetailLevel == 0) {
            	if (mDisplay.getWidth() > mDisplay.getHeight()){
            		gv_01.setNumColumns(3);
            	} else {
            		gv_01.setNumColumns(2);
            	}
            }

            super.onConfigurationChanged(newConfig);
    }

    public void loadPreferences(){
        // Defaults apply when a key was never stored: sort by groupid ascending, vibration on, and
        // detail level 1, which is the list view.
        mSortOrder = mSharedPref.getString("sort_order", "groupid ASC");
        mVibrate = mSharedPref.getBoolean("vibrate", true);
        mPrefTheme = mSharedPref.getString("default_theme", MyPref.VAL_THEME3);
        mPrefStar = mSharedPref.getInt("default_groupid", MyPref.VAL_GROUPID);
        mPrefDetailLevel = mSharedPref.getInt("detail_level", 1);
    }

  	/**
  	 * Rebuilds the visible view from a fresh cursor. It is called on resume and after any change
  	 * to sort order, detail level or labels.
  	 */
  	public void refreshList(){
  		// The old cursor is closed before its field is overwritten, so a repeated refresh does not
  		// leave it open.
  		if (mCursor != null){mCursor.close();}

  		// For example, level 2 shows the list and passes 2 to the list adapter, while level 0
  		// hides the list and shows the grid.
  		if (mPrefDetailLevel > 0){
  			lv_01.setVisibility(View.VISIBLE);
  			gv_01.setVisibility(View.GONE);
  			
  			// A null or empty label fetches every note. Any other value fetches only the notes
  			// with that label.
  			if (mSelectedLabel == null || mSelectedLabel.length() == 0){
  				mCursor = mDbHelper.fetchAllNoteForList(PROJ_NOTELIST, mSortOrder);
  			} else {
  				mCursor = mDbHelper.fetchAllNoteForListByLabel(PROJ_NOTELIST, mSelectedLabel, mSortOrder);
  			}

  			NoteListCursorAdapter adapter = new NoteListCursorAdapter(this, R.layout.list_note_detail, mCursor, mPrefDetailLevel);
  			lv_01.setAdapter(adapter);
  		} else {
  			lv_01.setVisibility(View.GONE);
  			gv_01.setVisibility(View.VISIBLE);

  			// Same orientation rule as onConfigurationChanged, applied each time the grid is
  			// rebuilt.
  			if (mDisplay.getWidth() > mDisplay.getHeight()){
  				gv_01.setNumColumns(3);
  			} else {
  				gv_01.setNumColumns(2);
  			}

  			if (mSelectedLabel == null || mSelectedLabel.length() == 0){
  				mCursor = mDbHelper.fetchAllNoteForGrid(PROJ_GRIDLIST, mSortOrder);
  			} else {
  				mCursor = mDbHelper.fetchAllNoteForGridByLabel(PROJ_GRIDLIST, mSelectedLabel, mSortOrder);
  			}

  			NoteGridCursorAdapter adapter = new NoteGridCursorAdapter(this, R.layout.list_note_detail_grid, mCursor);
  			gv_01.setAdapter(adapter);
  		}
        
        return;
  	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);

    	// The third argument sets the order: new note at 4 comes after label list 1, calendar 2
    	// and help 3, and before settings 5.
    	menu.add(0, MENU_ITEM_INS_NOTE		, 4, R.string.common_new_note)	.setIcon(android.R.drawable.ic_menu_add);

    	// Navigation, help and settings entries appear only when mExtraStackPosition is 0.
    	if (mExtraStackPosition == 0){
        	menu.add(0, MENU_ITEM_LABEL_LIST	, 1, R.string.common_label_list).setIcon(android.R.drawable.ic_menu_agenda);
        	menu.add(0, MENU_ITEM_GRID_CALENDAR	, 2, R.string.common_calendar).setIcon(android.R.drawable.ic_menu_today);

        	SubMenu submenu0 = menu.addSubMenu(0, MENU_ITEM_SUB0, 3, R.string.common_help)
        		.setIcon(android.R.drawable.ic_menu_help);
        	submenu0.add(1, MENU_ITEM_INTRO	, 0, R.string.common_intro);
        	submenu0.add(1, MENU_ITEM_HELP	, 0, R.string.common_faq);

    		menu.add(0, MENU_ITEM_PREF			, 5, R.string.common_settings)	.setIcon(android.R.drawable.ic_menu_preferences);
    	}
    	
        SubMenu submenu1 = menu.addSubMenu(0, MENU_ITEM_SUB1, 6, R.string.common_screen_option)
    		.setIcon(R.drawable.ic_menu_show_list);
        submenu1.add(1, MENU_ITEM_DISP_OPTION, 0, R.string.common_disp_option);
        submenu1.add(1, MENU_ITEM_SORT_OPTION, 0, R.string.common_sort);

    	// Rename and delete-label entries appear only while a non-empty label is being filtered.
    	if (mSelectedLabel != null && mSelectedLabel.length() > 0){
	    	menu.add(0, MENU_ITEM_REN_LABEL	, 7, R.string.common_rename_label)	.setIcon(android.R.drawable.ic_menu_edit	);
	    	menu.add(0, MENU_ITEM_DEL_LABEL	, 8, R.string.common_delete_label)	.setIcon(android.R.drawable.ic_menu_delete	);
    	}

        return true;
    }
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// This intent is shared by the navigation cases; the new-note case builds its own.
    	Intent i = new Intent();
        switch (item.getItemId()) {
        case MENU_ITEM_INS_NOTE:
        	String labelText;
        	// Only a null label triggers the fixed placeholder label; an empty but non-null label
        	// is passed through unchanged.
        	if (mSelectedLabel != null){
        		labelText = mSelectedLabel;
        	} else {
        		labelText = "...";
        	}

            // A blank note is stored right away with the current time, the default star and theme,
            // and the label. EditNote then opens it by its new row id.
            long created = System.currentTimeMillis();
            long noteid = mDbHelper.createNote("", "", created, mPrefStar, mPrefTheme, labelText);
            i = new Intent();
            i.setClass(this, EditNote.class);
            i.putExtra("mSelectedId", noteid);
            startActivity(i);
            
            break;
        case MENU_ITEM_SORT_OPTION:
        	showDialog(DIA_SORT_ORDER);
            break;
        case MENU_ITEM_DISP_OPTION:
        	showDialog(DIA_DISP_OPTION);
            break;
        case MENU_ITEM_LABEL_LIST:
        	i.setClass(this, ListLabel.class);
        	// Screens opened from here get mExtraStackPosition 1.
        	i.putExtra("mExtraStackPosition", 1);
	 	    startActivity(i);
	 	    break;
        case MENU_ITEM_GRID_CALENDAR:
        	i.setClass(this, GridCalendarMonth.class);
        	i.putExtra("mExtraStackPosition", 1);
        	// The calendar is also given the current time in milliseconds.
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
        case MENU_ITEM_REN_LABEL:
        	showDialog(DIA_REN_LABEL);
        	break;
        case MENU_ITEM_DEL_LABEL:
        	showDialog(DIA_DEL_LABEL);
        	break;
       }
        return true;
    }

    @Override
	public boolean onContextItemSelected(MenuItem item) {
        Intent i = new Intent();
        switch (item.getItemId()) {
        case CMENU_ITEM_UPD_NOTE:
	        i.setClass(this, EditNote.class);
	        i.putExtra("mSelectedId", mSelectedId);
		    startActivity(i);
		    break;
        // Deletion and sharing go through dialogs, which act on the mSelectedId stored by the long
        // press.
        case CMENU_ITEM_DEL_NOTE:
        	showDialog(DIA_DEL_NOTE);
        	break;
        case CMENU_ITEM_SHARE:
        	showDialog(DIA_SHARE);
	        break;
        case CMENU_ITEM_UPD_LABEL:
        	// showDialog reuses a dialog once created. Removing it first forces
        	// buildChangeLabelDialog to run again and fetch the current label list.
        	removeDialog(DIA_UPD_LABEL);
        	showDialog(DIA_UPD_LABEL);
        	break;
       }

       return true;
    }

    @Override
	protected Dialog onCreateDialog(int id){
    	// An unknown id leaves dialog null, and that null is returned.
    	Dialog dialog = null;
    	switch (id){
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
    	case DIA_UPD_LABEL:
    		dialog = buildChangeLabelDialog();
    		break;
    	case DIA_REN_LABEL:
    		dialog = buildRenameLabelDialog();
    		break;
    	case DIA_DEL_LABEL:
    		dialog = buildDeleteLabelDialog();
    		break;
    	}
    	return dialog;
    }

    @Override
	protected void onPrepareDialog(int id, Dialog dialog){
    	// Runs on every show of the cached rename dialog, so the field always starts with the
    	// current label. et_label is assigned in buildRenameLabelDialog, which onCreateDialog runs
    	// before the first prepare.
    	switch (id){
        case DIA_REN_LABEL:
        	et_label.setText(mSelectedLabel);
        	break;
    	}	
    }
    
    /**
     * Sends every note with the current label to the trash by setting its flag to "T". When at
     * least one note was updated, a toast reports the count and the activity finishes; otherwise a
     * toast says nothing was sent.
     */
    public AlertDialog buildDeleteLabelDialog(){
    	AlertDialog.Builder dialogB = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.listlabel_really_delete)
        .setMessage(R.string.listlabel_really_delete_msg)
        .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {
            	int count = mDbHelper.updateNoteTrashByLabel(mSelectedLabel, "T");
            	
            	if (count > 0) {
            		String message =
            			getString(R.string.listlabel_sent_to_trash_yes1) + " "
            			+ count + " " + getString(R.string.listlabel_sent_to_trash_yes2);
            		Toast.makeText(ListNote.this, message, Toast.LENGTH_LONG).show();
            		finish();
        		} else {
        			String message = getString(R.string.listlabel_sent_to_trash_no);
        			Toast.makeText(ListNote.this, message, Toast.LENGTH_LONG).show();
        		}
            }
        })
        .setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
    	return dialogB.create();
    }

    /**
     * et_label is stored in a field so that onPrepareDialog and the save handler can reach the
     * field inside this dialog.
     */
    public AlertDialog buildRenameLabelDialog(){
    	LayoutInflater inflater = LayoutInflater.from(this);
    	View v = inflater.inflate(R.layout.diag_edit_label, null);
		et_label = (EditText)v.findViewById(R.id.et_label);
    	
    	AlertDialog.Builder dialogB = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.common_rename_label)
        .setView(v)
        .setPositiveButton(R.string.common_save, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {
            	
            	String oldLabel = mSelectedLabel;
            	String newLabel = et_label.getText().toString();

            	// Empty input is ignored: nothing is renamed, no toast appears, and the field is
            	// left as it is.
            	if (newLabel.length() > 0){
	            	// This overload takes the old and new label and returns the number of notes it
	            	// changed. On success the filter and header switch to the new name, and
	            	// refreshList reloads the notes under it.
	            	int count = mDbHelper.updateNoteLabel(oldLabel, newLabel);
	            	if (count > 0) {
	            		String message =
	            			getString(R.string.listlabel_rename_label_yes1) + " "
	            			+ count + " " + getString(R.string.listlabel_rename_label_yes2);
	            		Toast.makeText(ListNote.this, message, Toast.LENGTH_LONG).show();
	            		mSelectedLabel = newLabel;
	            		tv_label.setText(mSelectedLabel);
	        	        refreshList();
	            	} else {
	            		String message = getString(R.string.listlabel_rename_label_no);
	            		Toast.makeText(ListNote.this, message, Toast.LENGTH_LONG).show();
	            	}
	            	// Clearing the field is harmless because onPrepareDialog refills it with the
	            	// current label before the next show.
	            	et_label.setText("");
            	}
            }
         })
        .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
    	return dialogB.create();
    }

    public AlertDialog buildChangeLabelDialog(){
    	// The label list is read when the dialog is built, so it stays current only because
    	// onContextItemSelected removes the dialog before each show.
    	mLabelArray = mLabel1.getLabelList();
    	AlertDialog.Builder dialogB = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.common_label)
        .setItems(mLabelArray, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {

            	// whichButton is the index of the tapped row in mLabelArray; for example, tapping
            	// the third row picks mLabelArray[2].
            	String selectedLabel = mLabelArray[whichButton];
            	// This overload moves the single selected note to the chosen label. A positive
            	// result means a row was updated, and the list is reloaded.
            	int result = mDbHelper.updateNoteLabel(mSelectedId, selectedLabel);
            	if (result > 0) {
            		String message = getString(R.string.common_updated);
            		Toast.makeText(ListNote.this, message, Toast.LENGTH_LONG).show();
    	            refreshList();
            	} else {
            		String message = getString(R.string.common_update_failed);
            		Toast.makeText(ListNote.this, message, Toast.LENGTH_LONG).show();
            	}
            }
        });

        return dialogB.create();
    }
    
    /**
     * The checked index comes from mPrefDetailLevel when the dialog is first built. Picking an
     * item saves it and refreshes the view at once, and the dialog stays open until Close;
     * choosing index 0, for example, switches to the grid.
     */
    public AlertDialog buildDetailLevelDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.common_detail_level)
        .setSingleChoiceItems(R.array.listnote_detail_level_item, mPrefDetailLevel, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
            	mPrefDetailLevel = which;
            	mSharedPrefEdit.putInt("detail_level", which);
            	mSharedPrefEdit.commit();
            	refreshList();
			}
        })
        .setPositiveButton(R.string.common_close, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        return builder.create();
    }
    
    /**
     * Deleting only marks the selected note as trash with "T", and requery reloads the current
     * cursor in place instead of rebuilding the adapter.
     */
    public AlertDialog buildDeleteNoteDialog(){
    	AlertDialog.Builder dialogB = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.listnote_really_delete)
        .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {
            	mDbHelper.updateNoteTrash(mSelectedId, "T");
       			mCursor.requery();
            }
        })
        .setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
    	return dialogB.create();
    }

    /**
     * The display array and the key array are matched by index: picking the display row at which
     * stores sortOrderKey[which]. For example, the second row stores the second key, and the list
     * is reloaded with that order.
     */
    public AlertDialog buildSortOrderDialog(){
    	AlertDialog.Builder dialogB = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.common_sort_order)
        .setItems(R.array.listnote_sort_order_item, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
        		String[] sortOrderKey = getResources().getStringArray(R.array.listnote_sort_order_item_key);
            	mSortOrder = sortOrderKey[which];
            	mSharedPrefEdit.putString("sort_order", mSortOrder);
            	mSharedPrefEdit.commit();
    	        refreshList();
            }
        });

        return dialogB.create();
    }
    
    /**
     * The chosen share option's index goes to processShare together with the selected note id and
     * a 0 argument.
     */
    public AlertDialog buildShareDialog(){
    	AlertDialog.Builder dialogB = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.common_share_option)
        .setItems(R.array.listnote_share_option_item, new DialogInterface.OnClickListener(){
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		mNote1.processShare(ListNote.this, mSelectedId, 0, which);
        	}
        });

        return dialogB.create();
    }
}
