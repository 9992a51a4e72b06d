/*
 * Lets the user copy the app's database file and an XML export into a transfer directory as a pair
 * of files sharing one timestamped name, lists the complete pairs found there, and deletes a
 * chosen pair. The backup button shows a progress dialog and runs the copy on a worker thread.
 * That thread leaves its result message and a refresh flag in fields and then posts to the
 * handler, which on the UI thread dismisses the dialog, refreshes the list and shows the message.
 * The context menu records the pressed row in fields that the delete dialog later reads.
 */
package com.britenex.starnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.britenex.starnote.data.DBAdapter;
import com.britenex.starnote.data.MyApp;
import com.britenex.starnote.util.Backup;
import com.britenex.starnote.util.IOUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PrefTransferTo extends Activity {
	private static final String TAG = "PrefTransferTo";
	private static final int CMENU_ITEM_RESTORE = 0;
	private static final int CMENU_ITEM_DEL = 1;
	private static final int CMENU_ITEM_RESTORE_XML = 2;
	private static final int DIA_RESTORE = 0;
	private static final int DIA_DELETE = 1;
	private static final int DIA_RESTORE_XML = 2;
	private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	private static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd, hh:mm:ss aa");
	
	private DBAdapter mDbHelper;
	
	private TextView tv_title;
	private TextView tv_currDir;
	private TextView tv_nodata;
	private ListView lv_01;
	private Button btn_backup;
	private Backup mBackup;
	private String mDatabaseFile;
	
	private Resources mRes;
	private Vibrator mVibrator;
	private SharedPreferences mSharedPref;
	private boolean mVibrate;
	private ArrayList<HashMap<String, String>> mList;
	private int mSelectedPosition;
	private String mSelectedLabel;
	private String mSelectedExtension;
	private String mSelectedFilename;
	
	private ProgressDialog mProgressDialog;
	private String mProcessMsg = "";
	private boolean mProcessRefresh = false;
	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so it is bound to the main looper and handleMessage runs on the UI thread. The worker thread
	 * writes mProcessMsg and mProcessRefresh before sending, so those values are set when this
	 * reads them.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			if (mProcessRefresh) {
				refreshList();
			}
			Toast.makeText(PrefTransferTo.this, mProcessMsg, Toast.LENGTH_LONG).show();
		}
		
	};																															
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mRes = getResources();
		mVibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
		mDbHelper = new DBAdapter(this);
		mBackup = new Backup();
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The database is opened only to read its file path and is closed at once; the copy later
		// works on that path.
		mDbHelper.open();
		mDatabaseFile = mDbHelper.getDBPath();
		mDbHelper.close();
		
		setContentView(R.layout.pref_transfer_to);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_currDir = (TextView) findViewById(R.id.tv_currDir);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		lv_01 = (ListView) findViewById(R.id.lv_01); 
		btn_backup = (Button) findViewById(R.id.btn_backup);
		btn_backup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is indeterminate and cannot be cancelled, so it stays up until the
				// handler dismisses it.
				mProgressDialog = ProgressDialog.show(PrefTransferTo.this, 
						null, getString(R.string.preftransfert_transferring),
						true, false);
				Thread thread = new Thread() {
					public void run() {
						// The flag is reset on each run, so a failed transfer does not rebuild the
						// list.
						mProcessRefresh = false;
						boolean success;
						// Both files take the same timestamp, so refreshList can match them as a
						// pair. A copy of sdf1 formats it: refreshList may parse with sdf1 meanwhile.
						String p = ((SimpleDateFormat) sdf1.clone()).format(System.currentTimeMillis());
						String targetDat = MyApp.TRANSFER_DIR+File.separator+p+"."+"data";
						String targetXML = MyApp.TRANSFER_DIR+File.separator+p+".xml";
						String result = mBackup.backupDat(mDatabaseFile, targetDat);
						// A result counts as success only if its first seven characters are
						// "Success"; the XML step is attempted only after the data copy succeeds.
						success = (result != null && result.substring(0, 7).equals("Success"));
						if (success) {
							mDbHelper.open();
							result = mDbHelper.backupXML(targetXML);
							mDbHelper.close();
							success = (result != null && result.substring(0, 7).equals("Success"));
							if (success) {
								mProcessMsg = mRes.getString(R.string.preftransfert_success);
								mProcessRefresh = true;
							} else {
								// The failure text from the backup call is appended under the
								// localized message, so the toast shows both.
								mProcessMsg = mRes.getString(R.string.preftransfert_failed_xml)+"\n"+result;
								// drop the data file when the XML export fails
								IOUtils.rm(targetDat);
							}
						} else {
							mProcessMsg = mRes.getString(R.string.preftransfert_failed_dat)+"\n"+result;
						}
						handler.sendEmptyMessage(0);
					}
				};
				thread.start();
			}
		});
		
		lv_01.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info;

				try {
					info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				} catch (ClassCastException e) {
					return;
				}
				
				// The position indexes mList directly, which holds because the list adapter is
				// built from this same mList.
				mSelectedPosition = info.position;
				mSelectedLabel = mList.get(mSelectedPosition).get("label");
				mSelectedFilename = mList.get(mSelectedPosition).get("filename");	
				
				if (mVibrate) mVibrator.vibrate(30);
				
				menu.setHeaderTitle(mSelectedLabel);
				// Only the delete entry is added, so CMENU_ITEM_DEL is the only item
				// onContextItemSelected can receive from this menu.
				menu.add(0, CMENU_ITEM_DEL, 0, R.string.preftransfert_delete);
			}
		});
		
		
		
	}
	
	@Override
	protected void onResume() {
		// The vibrate preference is read again on each resume, so a change made on another screen
		// takes effect on return.
		loadPreferences();
		
		refreshList();
		
		super.onResume();
	}
	
	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		// A transfer still running ends in the handler of this instance; its dialog goes with
		// the window now, so the later dismiss does nothing.
		if (mProgressDialog != null) mProgressDialog.dismiss();
		super.onDestroy();
	}
	
	
	// load preferences *****
	public void loadPreferences() {
		
		// load vibrate
		mVibrate = mSharedPref.getBoolean("vibrate", true);
	}
	
	/**
	 * Rebuilds mList from the files in the transfer directory and swaps the list for the
	 * empty-state text when nothing is found. Row order follows File.listFiles, which guarantees
	 * no order.
	 */
	public void refreshList() {
		HashMap<String, String> item;
		mList = new ArrayList<HashMap<String, String>>();	
		
		boolean exist = false;
		File dir = new File(MyApp.BASE_DIR);
		// mkdir creates only one level, so the base directory is made before the transfer
		// directory inside it; on an existing directory the call just returns false.
		dir.mkdir();
		dir = new File(MyApp.TRANSFER_DIR);
		dir.mkdir();
		
		// listFiles returns null if the directory still could not be read or made, and that case
		// falls through to the empty view.
		File f[] = dir.listFiles();
		String extension;
		String filename;
		if (f != null) {
			for (int h = 0, count = f.length; h < count; h++) {
				File fl;
				item = new HashMap<String, String>();
				
				if (f[h].isFile() && f[h].getName().lastIndexOf(".") >= 0) {
					// The split is at the last dot, so "a.b.data" gives extension "data" and name
					// "a.b"; a name with no dot is skipped by the check above.
					extension = f[h].getName().substring(f[h].getName().lastIndexOf(".")+1);
					filename = f[h].getName().substring(0, f[h].getName().lastIndexOf("."));
					
					// a transfer is listed only when both its data and XML files exist
					if (extension.equals("data")) {
						fl = new File(MyApp.TRANSFER_DIR+File.separator+filename+".xml");
						if (fl.isFile()) {
							String label = filename;
							try {
								// A name in the yyyy_MM_dd_HH_mm_ss form is shown in the 12-hour
								// form of sdf2; any other name fails to parse and is shown
								// unchanged.
								Date timestamp = sdf1.parse(filename);
								label = sdf2.format(timestamp);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							item.put("label", label);
							item.put("filename", filename);
							mList.add(item);
						}
					}
				}
			}
		}
		
		if (mList.size() > 0) exist = true;
		
		if (exist == true) {
			tv_nodata.setVisibility(View.GONE);
			lv_01.setVisibility(View.VISIBLE);
			
			SimpleAdapter ca = new SimpleAdapter(this, mList,
					R.layout.pref_transfer_to_detail, 
					new String[] { "label"
					}, 
					new int[] { R.id.text2
					});
			lv_01.setAdapter(ca);
		} else {
			tv_nodata.setVisibility(View.VISIBLE);
			lv_01.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns true for every item, so the menu event is treated as handled here even for ids this
	 * switch ignores.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case CMENU_ITEM_DEL:
				showDialog(DIA_DELETE);
				break;
		}
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog keeps the dialog built here for each id and reuses it; the delete dialog
		// needs no preparing because its Yes handler reads mSelectedFilename when clicked.
		Dialog dialog = null;
		switch (id) {
		case DIA_DELETE:
			dialog = buildDeleteDialog();
			break;	
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	}
	
	public AlertDialog buildDeleteDialog() {
		AlertDialog.Builder dialogB = 
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.preftransfert_delete)
			.setMessage(R.string.preftransfert_delete_msg)
			.setPositiveButton(R.string.common_yes, 
					new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// The stored name has no extension, so both members of the pair are
		            	// rebuilt from it.
		            	String filename = MyApp.TRANSFER_DIR+File.separator+mSelectedFilename;
		            	String filenameDat = filename+"."+"data";
		            	String filenameXML = filename+"."+"xml";
		            	File fDat = new File(filenameDat);
		            	fDat.delete();
		            	File fXML = new File(filenameXML);
		            	fXML.delete();
		            	
		            	// If either file still exists after delete, the pair is reported as failed
		            	// and the list is left as it was.
		            	if (fDat.isFile() || fXML.isFile()) {
		            		Toast.makeText(PrefTransferTo.this, "Failed\n"+"Backup file not found\n"+"Please contact developer", Toast.LENGTH_LONG).show();
		            	} else {
		            		refreshList();
		            	}
		            }
		        }).setNegativeButton(R.string.common_no, 
		        		new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            }
		        })
		        ;
		return dialogB.create();
	}
	
}
