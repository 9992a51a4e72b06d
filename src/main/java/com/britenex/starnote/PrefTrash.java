/*
 * Shows the notes that sit in the trash, lets the user view one note's text and either recover it
 * or delete it for good, and lets them empty the whole trash. The database is opened in onResume
 * and closed in onPause, so every query and update here runs while the screen is in front. A
 * tapped row's id and text go into fields that the reused view dialog reads when it is prepared
 * and when its buttons are clicked, and the same fields are saved with the instance state.
 */
package com.britenex.starnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.britenex.starnote.data.DBAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PrefTrash extends Activity{
	private static final String TAG="PrefTrash";
	private static final int DIA_VIEW_TXT = 0;
	private static final int DIA_DEL_ALL = 1;
	
	private ListView lv_01;
	private Button btn_removeall;
	private SharedPreferences mSharedPref;
	private DBAdapter mDbHelper;
	private ArrayList<HashMap<String, String>> mList;
	private int mSelectedPosition;
	private long mSelectedId;
	private String mTitle;
	private String mOutput;
	
	private final SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd");
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mDbHelper=new DBAdapter(this);
		
		
		setContentView(R.layout.pref_trash);
		
		btn_removeall=(Button) findViewById(R.id.btn_removeall);
		lv_01=(ListView) findViewById(R.id.lv_01);
		lv_01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				mSelectedPosition = position;
				// Ids are stored as strings in the row map for the adapter and are parsed back to
				// long here.
				String id1 = mList.get(mSelectedPosition).get("id");
				mSelectedId = Long.parseLong(id1);
				mOutput = mList.get(mSelectedPosition).get("text2");
				
				showDialog(DIA_VIEW_TXT);
			}
		});
		
		btn_removeall.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View view) {
				showDialog(DIA_DEL_ALL);
			}
		});
		
	}
	protected void onResume() {
		mDbHelper.open();
		refreshList();
		super.onResume();
	}
	protected void onPause() {
		mDbHelper.close();
		super.onPause();
	}
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	/**
	 * Copies every row of the trash cursor into mList, then closes the cursor, so the adapter
	 * holds no database resources. Each row has "id", "text1" (label plus creation date), "text2"
	 * (the note body) and "label". Of these, text1 and text2 are shown.
	 */
	private void refreshList(){ 
		Cursor c = mDbHelper.fetchAllNoteInTrash();
		
		mList = new ArrayList<HashMap<String, String>>();
		
		for (int i=0, count=c.getCount(); i<count; i++) {
			c.moveToPosition(i);
			// Columns are read by position, 0 id, 2 note, 3 creation time in milliseconds and 7
			// label, so they depend on the column order that fetchAllNoteInTrash returns.
			long _id = c.getLong(0);
			String note = c.getString(2);
			long created = c.getLong(3);
			
			String label = c.getString(7);
			final HashMap<String, String> item = new HashMap<String, String>();
			item.put("id", _id+"");
			item.put("text1",
					getString(R.string.common_label)+
					" "+
					label+
					", "+
					getString(R.string.preftrash_created)+
					" "+
					sdf1.format(created));
			
			item.put("text2", note);
			item.put("label", label);
			mList.add(item);
		}
		c.close();
		
		SimpleAdapter sa = new SimpleAdapter(this, mList,
				R.layout.pref_trash_detail, 
				new String[] { "text1","text2"
				}, 
				new int[] { R.id.tv_text1, R.id.tv_text2
				});
		lv_01.setAdapter(sa);
		
		// The remove-all button is disabled on an empty list, so the delete-all dialog can only be
		// opened when the trash has notes.
		if (mList.size() > 0) btn_removeall.setEnabled(true);
		else btn_removeall.setEnabled(false);
	}
	
	/**
	 * The selection is saved so that a view dialog restored after recreation still acts on the
	 * same note and shows the same text.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mSelectedPosition", mSelectedPosition);
		outState.putLong("mSelectedId", mSelectedId);
		outState.putString("mOutput", mOutput);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState){
		// Read before super, which shows the restored view dialog for this selection.
		mSelectedPosition = savedInstanceState.getInt("mSelectedPosition");
		mSelectedId = savedInstanceState.getLong("mSelectedId");
		mOutput = savedInstanceState.getString("mOutput");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	// dialog *********
	@Override
	protected Dialog onCreateDialog(int id) {
		// Each dialog is built once per id and then reused by showDialog; text that changes per
		// selection is set in onPrepareDialog instead.
		Dialog dialog = null;
		switch (id) {		
		case DIA_VIEW_TXT:
			dialog = buildViewTextDialog();
			break;
			
		case DIA_DEL_ALL:
			dialog = buildDeleteAllDialog();
			break;	
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {	
		
		case DIA_VIEW_TXT:
			AlertDialog ad = (AlertDialog) dialog;
			// Runs before each showing, so the reused dialog always displays the note that was
			// tapped last.
			ad.setMessage(mOutput);
			break;
		}
	}
	
	public AlertDialog buildDeleteAllDialog() {
		AlertDialog.Builder dialogB = 
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.preftrash_delete_all)
			.setMessage(R.string.preftrash_delete_all_msg)
			.setPositiveButton(R.string.common_yes, 
					new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// Deletes every trashed note in one call and then re-queries, which also
		            	// disables the remove-all button.
		            	mDbHelper.deleteAllNoteByTrash();
		            	refreshList();
		            }
		        }).setNegativeButton(R.string.common_no, 
		        		new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		        		// User clicked Cancel
		            }
		        })
		        ;
		return dialogB.create();
	}
	
	public AlertDialog buildViewTextDialog() {
		AlertDialog.Builder dialogB = 
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.preftrash_title)
			.setMessage("?")
			.setPositiveButton(R.string.preftrash_recover, 
					new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	String s;
		    			// Sets the selected note's trash value to "N"; any non-negative row count,
		    			// including 0, is reported as a successful recovery.
		    			int rows =  mDbHelper.updateNoteTrash(mSelectedId, "N");
		    	    	
		    		    if(rows  >= 0 ){
		    		    	s = getString(R.string.preftrash_recover_success);
		    		    	Toast.makeText(PrefTrash.this, 
		    		    			s,
		    		    			Toast.LENGTH_LONG).show();
		    		    } else {
		    		    	s = getString(R.string.preftrash_recover_fail);
		    		    	Toast.makeText(PrefTrash.this,
		    		    			s,
		    		    			Toast.LENGTH_LONG).show();
		    		    }
		            	
		            	// Re-queries the trash, so the list reflects the change just made to the
		            	// note.
		            	refreshList();
		            }
		        })
		        .setNeutralButton(R.string.common_delete, 
		        		new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// Removes the note by id; as with recover, any non-negative row count is
		            	// reported as success before the list is rebuilt.
		            	int rows =  mDbHelper.deleteNote(mSelectedId);
				    	
		            	String s;
		    		    if(rows  >= 0 ){
		    		    	s = getString(R.string.preftrash_delete_success);
		    		    	Toast.makeText(PrefTrash.this, 
		    		    			s,
		    		    			Toast.LENGTH_LONG).show();
		    		    } else {
		    		    	s = getString(R.string.preftrash_delete_fail);
		    		    	Toast.makeText(PrefTrash.this, 
		    		    			s,
		    		    			Toast.LENGTH_LONG).show();
		    		    }
		            	
		    		    refreshList();
		            }
		        }).setNegativeButton(R.string.common_cancel, 
		        		new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		        		// User clicked Cancel
		            }
		        })
		        ;
		return dialogB.create();
	}
	
}
