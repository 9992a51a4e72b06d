/*
 * Exports every note in the database to text or CSV files in a new timestamped folder, then either
 * reports the result or opens an email share with the single export file. Three buttons open list
 * dialogs that set the format, the file type and the target, and onResume shows the chosen values
 * on those buttons. The export button creates the folder, shows a progress dialog and starts a
 * worker thread. That thread runs processExport, which calls one of the two export methods; they
 * leave their result text in mMsg. The handler then runs on the main thread, reads mMsg and mDir,
 * and dismisses the dialog.
 */
package com.britenex.starnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.britenex.starnote.data.DBAdapter;
import com.britenex.starnote.data.MyApp;
import com.britenex.starnote.data.Star1;
import com.britenex.starnote.util.IOUtils;
import com.britenex.starnote.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PrefExport1 extends Activity
{
	private static final String TAG = "PrefExport1"; 
	/**
	 * 12-hour clock with an AM/PM marker, so a note created at 14:05 shows its time as 02:05
	 * followed by the PM marker.
	 */
	private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
	private static final String EXPORT_ALLFILE_PREFIX = "All notes.";
	/**
	 * Indexed by mFileFormat: FORMAT_TXT (0) gives "txt" and FORMAT_CSV (1) gives "csv", so the
	 * single file is named "All notes.txt" or "All notes.csv".
	 */
	private final String[] fileExtension = new String[] {"txt", "csv"};
	private static final int FORMAT_TXT = 0;
	private static final int FORMAT_CSV = 1;
	private static final int DIA_FORMAT = 0;
	private static final int DIA_TARGET = 1;
	private static final int DIA_FILETYPE = 2; 
	// **(configs) ___________________________________________________________
	private boolean mKeepGoing = false;
	/**
	 * This field, mFileType and mTarget are the positions picked in the matching dialog lists, and
	 * they also index the description arrays loaded in onCreate.
	 */
	private int mFileFormat = FORMAT_TXT;
	private int mTarget = 0;
	/**
	 * 0 writes one file per note and 1 writes all notes into one file. This only matters for text,
	 * because processExport sends every CSV export to a single file.
	 */
	private int mFileType = 0;
	// ___________________________________________________________	
	private Calendar mCal;
	private DBAdapter mDbHelper;	
	private String[] mFileFormatDesc;
	private String[] mFileTypeDesc;
	private String[] mTargetDesc;
	// Views
	private TextView tv_currDir;
	private Button btn_format;
	private Button btn_filetype;
	private Button btn_target;
	private Button btn_export;	
	//
	private ProgressDialog mProgressDialog;
	/**
	 * Written by the worker thread and read by the handler after sendEmptyMessage, so the handler
	 * sees the values of the latest export.
	 */
	private String mMsg;
	private String mDir;
	private String mFilename;
	//
	private final Handler handler = new Handler()
	{
		// Runs on the main thread once the worker has finished, so the progress dialog and toasts
		// are handled here and not in the thread.
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			// Target 0 only reports the result. Target 1 attaches the single export file to an
			// email, but only if mMsg begins with "Success".
			if(mTarget == 0){
				Toast.makeText(PrefExport1.this, mMsg, Toast.LENGTH_LONG).show();
			}else if(mTarget == 1){
				// This rebuilds the exact path that exportAllFile wrote. Only exportAllFile writes
				// a message that begins with "Success"; the per-note export begins its message
				// with a count, so that case falls through to the toast.
				File file = new File(mDir, EXPORT_ALLFILE_PREFIX + fileExtension[mFileFormat]);
				Uri u = Uri.fromFile(file);
				if(mMsg.substring(0, 7).equals("Success")){
					Intent i = new Intent(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.common_star_note));
					i.putExtra(Intent.EXTRA_TEXT   , "See the attachment file");
					i.putExtra(Intent.EXTRA_STREAM, u);
					i.setType("message/rfc822");
					startActivity(i);
				}else{
					Toast.makeText(PrefExport1.this, mMsg, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide the title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //  
        mFileFormatDesc = getResources().getStringArray(R.array.export_format);
        mFileTypeDesc = getResources().getStringArray(R.array.export_filetype);
        mTargetDesc = getResources().getStringArray(R.array.export_target);
        // Database
        mDbHelper = new DBAdapter(this);
        
        setContentView(R.layout.pref_export);
        tv_currDir  = (TextView) findViewById(R.id.tv_currDir);
        btn_format = (Button) findViewById(R.id.btn_format);
        btn_filetype = (Button) findViewById(R.id.btn_filetype);
        btn_target = (Button) findViewById(R.id.btn_target);
        btn_export  = (Button) findViewById(R.id.btn_export);       
        
        tv_currDir.setText(getString(R.string.prefexport_current_folder) + ": " + MyApp.EXPORT_DIR);

        btn_format.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) {
            	PrefExport1.this.showDialog(DIA_FORMAT);
            }
        });
        
        btn_filetype.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) {
            	PrefExport1.this.showDialog(DIA_FILETYPE);
            }
        });
        
        btn_target.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) {
            	PrefExport1.this.showDialog(DIA_TARGET);
            }
        });
        
        btn_export.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) {
            	// defined timestamp
            	mCal = Calendar.getInstance();
        		// The timestamp names a fresh subfolder, so each export goes into its own folder
        		// inside EXPORT_DIR.
        		String timestamp = MyApp.sdf1.format(mCal.getTime());
        		// create export folder
        		mDir = MyApp.EXPORT_DIR + File.separator + timestamp;
        		File dir = new File(mDir);
        		// mkdir creates only the last folder level, so EXPORT_DIR must already exist for
        		// the files to be written.
        		if(!dir.isDirectory()) dir.mkdir();
        		// 
            	mProgressDialog = ProgressDialog.show(PrefExport1.this, null, getString(R.string.prefexport_saving), true, false);
            	
            	// The export reads the database and writes files off the main thread. The progress
            	// dialog, shown as indeterminate and not cancelable, stops further taps until the
            	// handler dismisses it.
            	Thread thread = new Thread() 
				{
					public void run() {
						// The thread opens and closes the database itself, so leaving the
						// screen does not close it under the export.
						mDbHelper.open();
						processExport();
						mDbHelper.close();
						// The message carries no data; the handler reads the result from mMsg.
						handler.sendEmptyMessage(0);
					}
				};
            	thread.start();
            }
        }); 
    }
    
    @Override
	protected void onResume() 
	{
		// By the time onResume runs, onRestoreInstanceState has already run, so restored choices
		// appear on the buttons.
		btn_format.setText(mFileFormatDesc[mFileFormat]);
		btn_filetype.setText(mFileTypeDesc[mFileType]);
		btn_target.setText(mTargetDesc[mTarget]);
		
		super.onResume();
	}
    
    @Override
	protected void onPause() 
	{
		super.onPause();
	}
    
    @Override
	protected void onDestroy() 
	{
		// An export still running ends in the handler of this instance; its dialog goes with the
		// window now, so the later dismiss does nothing.
		if(mProgressDialog != null) mProgressDialog.dismiss();
		super.onDestroy();
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
		super.onSaveInstanceState(outState);
		// The three choices are saved under their field names and read back in
		// onRestoreInstanceState.
		outState.putInt("mFileFormat", mFileFormat);
		outState.putInt("mFileType", mFileType);
		outState.putInt("mTarget", mTarget);
    }
    
    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
		super.onRestoreInstanceState(savedInstanceState);
		
		// getInt returns 0 for a missing key, which is the same as each field's default.
		mFileFormat  = savedInstanceState.getInt("mFileFormat");
		mFileType  = savedInstanceState.getInt("mFileType");
		mTarget      = savedInstanceState.getInt("mTarget");
	}

    //
    // **(Dialogs) ___________________________________________________________
    //    	
    @Override
	protected Dialog onCreateDialog(int id) 
    {
    	// showDialog keeps the dialog created for each id, so this runs once per id for each
    	// activity instance.
    	Dialog dialog = null; 
    	switch (id) 
    	{
    		case DIA_FORMAT:
	    			dialog = new AlertDialog.Builder(this)
				    			.setTitle(R.string.prefexport_format)
				    			.setItems(R.array.export_format, new DialogInterface.OnClickListener() 
			    				{
	        						public void onClick(DialogInterface dialog, int which)
	        						{
	        							mFileFormat = which;
	        							btn_format.setText(mFileFormatDesc[mFileFormat]);
	        							// CSV always goes into one file, so the file type is
	        							// forced to 1 and its button is disabled. Picking text
	        							// again only enables the button and keeps the current file
	        							// type.
	        							if(which == FORMAT_CSV){ 
	        								btn_filetype.setEnabled(false);
	        								mFileType = 1;
	        								btn_filetype.setText(mFileTypeDesc[mFileType]);
	        							}else{
		        							btn_filetype.setEnabled(true);
	        							}
	        						}
					    		})
				    			.create();
	    			break;
    		case DIA_FILETYPE:
    				dialog = new AlertDialog.Builder(this)
			    			.setTitle(R.string.prefexport_file_type)
			    			.setItems(R.array.export_filetype, new DialogInterface.OnClickListener() 
		    				{
        						public void onClick(DialogInterface dialog, int which)
        						{
        							mFileType = which;
        							btn_filetype.setText(mFileTypeDesc[mFileType]);
        						}
				    		})
			    			.create();
    				break;
    		case DIA_TARGET:
    			dialog = new AlertDialog.Builder(this)
		    			.setTitle(R.string.prefexport_export_target)
		    			.setItems(R.array.export_target, new DialogInterface.OnClickListener() 
	    				{
    						public void onClick(DialogInterface dialog, int which)
    						{
    							mTarget = which;
    							btn_target.setText(mTargetDesc[mTarget]);
    						}
		    		})
		    			.create();
				break;
    			
    	}
    	// An unknown id returns null.
    	return dialog;
    }
    //    	
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
	}
    //
    // **(tools) ___________________________________________________________
    //
    public void processExport()
    {
    	// Text with type 0 writes one file per note and text with type 1 writes one combined file.
    	// CSV uses the combined file for either type. Any other value writes nothing and leaves
    	// mMsg unchanged.
    	if(mFileFormat == FORMAT_TXT)
    	{
    		if(mFileType == 0){
    			exportSepFile();
        		mFileType = 0;
    		}else if(mFileType == 1){
    			exportAllFile();
    		}    		
    	}else if(mFileFormat == FORMAT_CSV)
    	{
			// Both file types lead to the same single CSV file.
			if(mFileType == 0){
    			exportAllFile();
    		}else if(mFileType == 1){
    			exportAllFile();
    		}
    	}
    }
    // 모든 노트를 별도의 파일에 저장하여 지정한 디렉토리에 저장한다. (for text output)
    public void exportSepFile()
    {
    	// Counts the notes whose write returned a message starting with "Failed!".
    	int failed = 0;
    	//
    	Cursor c = mDbHelper.fetchAllNote();
    	int count = c.getCount();
    	for (int i=0; i<count; i++)
    	{
    		c.moveToPosition(i);
    		// Cursor columns used: 0 id, 1 title, 2 body, 3 creation time in milliseconds, 5 star
    		// index, 7 label, 8 trash flag. Columns 4 and 6 are not read.
    		long _id     = c.getLong(0);
    		String title   = c.getString(1);
    		String body    = c.getString(2);
    		long created = c.getLong(3);
    		String createdS = sdf1.format(created);
    		int groupid = c.getInt(5);
    		// The group id is used as an index into ICON_NAMES, so it must fall within that array.
    		String groupidS = Star1.ICON_NAMES[groupid];
    		String label = c.getString(7);
    		String trash = c.getString(8);
    		
    		// A trash flag other than "N" adds a trash line after the star line.
    		String output = "\n" 
    				+ getString(R.string.prefexport_title1) + ": " + title + "\n" 
    				+ getString(R.string.prefexport_created) + ": " + createdS + "\n"
					+ getString(R.string.prefexport_label) + ": " + label.toString() + "\n"
					+ getString(R.string.prefexport_star) + ": " + groupidS
    				+ (trash.equals("N") ? "" : "\n" + getString(R.string.prefexport_trash))  + "\n" 
    				+ body + "\n"
    				;  		
    		// The file name comes from the title with special characters removed by Util.
    		String filename = Util.specialCharRemoval(title);
    		File f = new File(mDir, filename + ".txt");
    		// if same name exist (putId to the end of name)
    		if(f.isFile()){
    			// A name clash adds the note id to the name. For example, two notes titled Plan
    			// with ids 3 and 7 become Plan.txt and Plan7.txt. The new name is not checked
    			// again.
    			filename = filename + _id;
    			f = new File(mDir, filename + ".txt");
    		}
    		// save to file
    		String msg = IOUtils.stringIntoFile(f, output, false);
    		if(msg.substring(0, 7).equals("Failed!")){ failed += 1; }
    	}
    	c.close();
    	
    	// If every write succeeds, the message gives the total number of notes. Otherwise it gives
    	// only the number that failed.
    	if(failed == 0){
    		mMsg = "" + count + " " + getString(R.string.prefexport_create_success);
    	}else{
    		mMsg = "" + failed + " " + getString(R.string.prefexport_create_fail);
    	}   	
    }    

	// 모든 노트를 하나의 파일에 저장하여 지정한 디렉토리에 저장한다. (for txt and csv output)
    public void exportAllFile()
    {
    	// For CSV, the header row goes first so that its seven columns match the order of each row
    	// from getOutputString.
    	StringBuffer sb = new StringBuffer();
    	if(mFileFormat == FORMAT_CSV){
    		sb.append(getHeaderString()); // prepare header
    	}    	
    	//
    	Cursor c = mDbHelper.fetchAllNote();
    	int count = c.getCount();
    	for (int i=0; i<count; i++)
    	{
    		c.moveToPosition(i);
    		long _id      = c.getLong(0);
    		String title   = c.getString(1);
    		String body    = c.getString(2);
    		long created  = c.getLong(3);
    		String createdS = sdf1.format(created);
    		int groupid   = c.getInt(5);
    		String groupidS = Star1.ICON_NAMES[groupid];
    		String label = c.getString(7);
    		String trash  = c.getString(8);
    		
    		sb.append(getOutputString(mFileFormat, _id, title, body, createdS, groupidS, trash, label.toString()));
    	}
    	c.close();
    	// write to the all file
    	String filename = EXPORT_ALLFILE_PREFIX + fileExtension[mFileFormat];
		File f = new File(mDir, filename);
		String msg = IOUtils.stringIntoFile(f, sb.toString(), false);
		// On failure, mMsg holds the IOUtils message itself. On success it starts with "Success",
		// which is the prefix the handler checks before sending the email.
		if(msg.substring(0, 7).equals("Failed!")){ mMsg = msg; }
		else{
			mMsg = "Success" + "\n" + count + " " + getString(R.string.prefexport_create_success);
		}
    }
    
    //
    // **(tools) ___________________________________________________________
    //
    public String getOutputString(int format, long _id, String title, String body, String createdS, 
    		String groupidS, String trash, String label)
    {
    	// An unknown format returns an empty string, which adds nothing to the output.
    	String output = "";
    	switch (format)
    	{
    		case FORMAT_TXT:
    				// Each text record begins with an id line such as the id label, then ".12" and
    				// an underline, which separates the notes in the combined file.
    				output = "\n"
    					   + getString(R.string.prefexport_id) + "." + _id + " _________________________" + "\n"
    					   + getString(R.string.prefexport_title) + ": " + title + "\n" 
	    	   			   + getString(R.string.prefexport_created) + ": " + createdS + "\n"
	    	   			   + getString(R.string.prefexport_label) + ": " + label + "\n"
						   + getString(R.string.prefexport_star) + ": " + groupidS 
						   + (trash.equals("N") ? "" : "\n** " + getString(R.string.prefexport_trash)) + "\n" 
						   + body + "\n";
    			break;
    		case FORMAT_CSV:
    				// Every field is quoted, and quotes inside the title, body and label are
    				// doubled: He said "hi" becomes "He said ""hi""". String.valueOf turns a null
    				// body into the text "null".
    				output = String.valueOf('"') + _id + '"' + "," 
							+ '"' + title.replace("\"", "\"\"") + '"' + "," // for double-quote
							+ '"' + String.valueOf(body).replace("\"", "\"\"") + '"' + "," 
							+ '"' + createdS + '"' + "," 
							+ '"' + label.replace("\"", "\"\"") +  '"' + "," 
							+ '"' + groupidS +  '"' + "," 
							+ '"' + trash +  '"'
							+ "\n";
    			break;
    	}
    	return output;
    }
    
    // CSV에 해당하는 Header 이름을 붙여준다.
    public String getHeaderString()
    {
    	StringBuffer sb = new StringBuffer();
	     // The columns are id, title, body, created, label, star and trash, all quoted, in the
	     // same order as the CSV rows.
	     sb.append(String.valueOf('"')).append(getString(R.string.prefexport_id)).append('"').append(",")    // id
		       .append('"').append(getString(R.string.prefexport_title1)).append('"').append(",") // title
		       .append('"').append(getString(R.string.prefexport_body)).append('"').append(",")   // body
		       .append('"').append(getString(R.string.prefexport_created)).append('"').append(",")  // date
			       .append('"').append(getString(R.string.prefexport_label)).append('"').append(",")    // label
		       .append('"').append(getString(R.string.prefexport_star)).append('"').append(",")   // icon
		       .append('"').append(getString(R.string.pref_trash_bin)).append('"').append("\n");   // trash
		     return sb.toString();
    }
    //   
}
