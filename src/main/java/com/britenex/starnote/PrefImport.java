/*
 * Browses external storage folder by folder and imports a chosen text or XML file as a new note.
 * onResume and each row click call getList, which rebuilds mList from the folder in mCurrDir and
 * gives it to the list adapter, and the click handler reads that same mList by position. Picking
 * an importable file stores its row and name in mSelectedPosition and mFileName; showDialog then
 * builds the preview dialog once, and onPrepareDialog refills it from those fields each time it is
 * shown. The dialog's import button saves mOutputContent to the database with the star group and
 * theme that loadPreferences read from shared preferences.
 */
package com.britenex.starnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.britenex.starnote.adapter.PrefImportAdapter;
import com.britenex.starnote.data.DBAdapter;
import com.britenex.starnote.util.IOUtils;
import com.britenex.starnote.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PrefImport extends Activity {
	private static final String TAG = "PrefImport";
	/**
	 * Space-separated list. onItemClick opens the viewer when a file's type is one of its words.
	 */
	public static final String IMPORTABLE = "txt xml";

	private static final int DIA_VIEW_FILE = 0;

	private Resources mRes;
	private DBAdapter mDbHelper;
	private Display mDisplay;
	private SharedPreferences mSharedPref;
	private int mPrefStar;
	private String mPrefTheme;

	private String mCurrDir;
	private String mFileName;
	/**
	 * Index into mList of the last clicked row; onPrepareDialog reads that row's size, time and
	 * type, so it only makes sense for the list it was taken from.
	 */
	private int mSelectedPosition;
	/**
	 * One map per row with the keys name, disp, type, size and modified; the parent row has no
	 * modified key.
	 */
	private ArrayList<HashMap<String, String>> mList;
	private String mOutputHeader;
	/**
	 * File text read in onPrepareDialog; the import button saves this same text, so the note
	 * matches what was previewed.
	 */
	private String mOutputContent;
	
	private ListView lv_01;
	private TextView tv_instr;
	private TextView tv_currDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        mRes = getResources();
        mDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Browsing starts at the external storage root, which getList also treats as the top
        // folder with no parent row.
        mCurrDir = Environment.getExternalStorageDirectory().getPath();
        
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        mDbHelper = new DBAdapter(this);
        
        setContentView(R.layout.pref_import);
        
        tv_instr = (TextView)findViewById(R.id.tv_instr);
        tv_currDir = (TextView)findViewById(R.id.tv_currDir);

        lv_01 = (ListView)findViewById(R.id.lv_01);
        
        lv_01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView a, View v, int position, long id) {
                mSelectedPosition = position;
                mFileName = mList.get(mSelectedPosition).get("name");
                String type = mList.get(mSelectedPosition).get("type");
                
                // The parent row moves up one level by taking the parent path of the current
                // folder.
                if (mFileName.equals("..")) {
                    File f = new File(mCurrDir);
                    mCurrDir = f.getParent();
                    getList(mCurrDir);
                } else {
                    // Folder names carry a trailing separator from getList; java.io.File drops it,
                    // so the path still resolves to the folder.
                    File f = new File(mCurrDir + File.separator + mFileName);
                    if (f.isDirectory()) {
                        mCurrDir = f.getPath();
                        getList(mCurrDir);
                    } else if (f.isFile() && Arrays.asList(IMPORTABLE.split(" ")).contains(type)) {
                        showDialog(DIA_VIEW_FILE);
                    }
                }
                return;
            }
        });
        
        loadPreferences();
        
        // Instructions are hidden when the display is wider than it is tall;
        // onConfigurationChanged repeats the same check.
        if (mDisplay.getWidth() > mDisplay.getHeight()) {
        	tv_instr.setVisibility(View.GONE);
        } else {
        	tv_instr.setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void onResume() {
		// Reloading on each resume picks up files added or removed while the activity was not
		// shown.
		getList(mCurrDir);
		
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
    
    public void loadPreferences() {
        mPrefTheme = mSharedPref.getString("default_theme", MyPref.VAL_THEME3);
        mPrefStar = mSharedPref.getInt("default_groupid", MyPref.VAL_GROUPID);
    }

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
        if (mDisplay.getWidth() > mDisplay.getHeight()) {
        	tv_instr.setVisibility(View.GONE);
        } else {
        	tv_instr.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
    }
    
    public void getList(String dir) {
    	// The header shows mCurrDir, which every caller passes as dir.
    	tv_currDir.setText(mRes.getString(R.string.prefimport_current_folder) + " " + mCurrDir);
        mList = new ArrayList<HashMap<String, String>>();

        // listFiles returns null when the path is not a readable folder; the old adapter then
        // stays, and only the header changes to the no-files message.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            int count = files.length;
            
            HashMap<String, String> itemMap = new HashMap<String, String>();
            // The parent row is left out at the folder browsing starts from.
            if (!mCurrDir.equals(Environment.getExternalStorageDirectory().getPath())) {
	            itemMap.put("name", "..");
	            itemMap.put("disp", "..");
	            itemMap.put("type", "up");
	            itemMap.put("size", "");
	            mList.add(itemMap);
            }
            for (int i = 0; i < count; i++) {
                itemMap = new HashMap<String, String>();
                String filename = files[i].getName();
                float size = files[i].length();
                String sizeS = Util.getSizeString(size);
                
                String type = "";
                if (files[i].isDirectory()) {
                    // Folders are shown with a trailing separator and get the type "folder".
                    filename = filename + File.separator;
                    type = "folder";
                }
                if (files[i].isFile()) {                
                    filename = filename.trim();
                    // The type is the text after the last dot, e.g. "notes.txt" gives "txt"; with
                    // no dot lastIndexOf is -1, so "README" gives the whole name "README".
                    type = filename.substring(filename.lastIndexOf(".") + 1);
                }
 
                long modified = files[i].lastModified();
                // Formats the modification time as, for example, "Mar 5, 2010 3:07 PM".
                String modifiedS = "" + DateFormat.format("MMM d, yyyy h:mm a", modified);

                itemMap.put("name", filename);
                itemMap.put("disp", filename);
                itemMap.put("type", type);
                itemMap.put("size", sizeS);
                itemMap.put("modified", modifiedS);
                mList.add(itemMap);
            }
            // A new adapter is built on each call, so the list always shows the map that was just
            // built.
            PrefImportAdapter items = new PrefImportAdapter(this, R.layout.pref_import_detail, mList);
            lv_01.setAdapter(items);
        } else {
        	tv_currDir.setText(getString(R.string.prefimport_no_files) + " " + dir);
        }
    }

	@Override
    protected Dialog onCreateDialog(int id) {
        // onCreateDialog runs only the first time an id is shown; after that the cached dialog is
        // reused and only onPrepareDialog runs.
        AlertDialog d = null;
       
        switch (id) {
            case DIA_VIEW_FILE: d = buildViewFileDialog(); break;
            default: d = null;
        }
        return d;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        String size;
        String modified;
        String type;
        
        File f;

        switch (id) {
        case DIA_VIEW_FILE:
            size = mList.get(mSelectedPosition).get("size");
            modified = mList.get(mSelectedPosition).get("modified");
            type = mList.get(mSelectedPosition).get("type");
            
            // Header lines for name, size and time, followed by a blank line that separates them
            // from the file text.
            mOutputHeader = 
        			getString(R.string.common_name) + ": " + mFileName + "\n"
            +   getString(R.string.common_size) + ": " + size + "\n"
            +   getString(R.string.common_time) + ": " + modified + "\n\n";
            
            // Only txt and xml are read, the same types IMPORTABLE lets onItemClick open the
            // dialog for.
            if (type.equals("txt") || type.equals("xml")) {
                f = new File(mCurrDir + File.separator + mFileName);
                mOutputContent = IOUtils.stringFromFile(f); 
            }
            ((AlertDialog)dialog).setMessage(mOutputHeader + mOutputContent);

            break;
        }
    }
    
    public AlertDialog buildViewFileDialog() {
        AlertDialog.Builder dialogB = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(R.string.common_file)
        .setMessage("?")
        .setPositiveButton(R.string.common_import, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The database is opened just for this one write and closed again after the result
                // toast.
                mDbHelper.open();
                // Every ".txt" is removed to form the title, so "notes.txt" becomes "notes" while
                // "notes.xml" keeps its full name.
                String title = mFileName.replace(".txt", "");
				String body = title + "\n\n" + mOutputContent;
				long created = System.currentTimeMillis();
				String label = mRes.getString(R.string.prefimport_imported);
				// A non-negative result from createNote counts as success and a negative one as
				// failure.
				if (mDbHelper.createNote(title, body, created, mPrefStar, mPrefTheme, label) >= 0) {
					String success = mRes.getString(R.string.prefimport_success);
					Toast.makeText(PrefImport.this, success, Toast.LENGTH_LONG).show();
				} else {
					String failed = mRes.getString(R.string.prefimport_failed);
					Toast.makeText(PrefImport.this, failed, Toast.LENGTH_LONG).show();
				}
				mDbHelper.close();
            }
        })
        .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Do nothing
            }
        });
        return dialogB.create();
    }

}
