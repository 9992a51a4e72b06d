/*
 * Shares one note in one of four ways, chosen by processtype: written to a text file in the export
 * directory, sent as plain text, sent as an email attachment, or opened as a new calendar event.
 * The row is read through DBAdapter.fetchNote with all columns, and fields are picked by the
 * Calendar1 index constants. The shared text puts the creation date and time, the label and the
 * star name ahead of the body.
 */
package com.britenex.starnote.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.britenex.starnote.R;
import com.britenex.starnote.util.IOUtils;
import com.britenex.starnote.util.Util;

import java.io.File;

// fetch data from "note" table:  _id, title, body
public class Note1 {

	private static final String TAG = "Note1";
	private DBAdapter mDbHelper;
	private Context mContext;
	public static final String MODE_EDIT = "edit";
	public static final String MODE_VIEW = "display";
	
	public Note1(Context context, DBAdapter db) {
		mDbHelper = db;
		mContext  = context;
	}
	
	// processtype: 0 save to file, 1 send as text, 2 send as attachment, 3 add to calendar
	public void processShare(Context context, long rowid, int groupid, int processtype) {
		
        final String newline      = "\n";
        final String dir          = MyApp.EXPORT_DIR;

		// If no note has this id, moveToFirst returns false and nothing is shared.
		Cursor c = mDbHelper.fetchNote(null, rowid);
		if (c.moveToFirst()) {
	        long rowid2      = c.getLong(Calendar1.INDEX_ID);
            String title     = c.getString(Calendar1.INDEX_TITLE);
            String note_outp = c.getString(Calendar1.INDEX_BODY);
            long created     = c.getLong(Calendar1.INDEX_CREATED);
            int group        = c.getInt(Calendar1.INDEX_GROUPID);
            String label     = c.getString(Calendar1.INDEX_LABEL);
            c.close();
            // group is used as an index into Star1.ICON_NAMES, so it must lie between 0 and 5.
            String output = context.getString(R.string.prefexport_created) +": " +
			                DateFormat.getLongDateFormat(context).format(created) + " " +
				            DateFormat.getTimeFormat(context).format(created)+newline +
				            context.getString(R.string.prefexport_label)+ ": "+label + "/ " +
				            context.getString(R.string.prefexport_star)+":"+Star1.ICON_NAMES[group]+
				            newline + note_outp;
	        String msg="";
	        File srcFile;
			// Any processtype other than 0 to 3 does nothing after the row has been read.
			switch (processtype) {
			case 0:
				// If a file with the cleaned title already exists, the row id is appended once,
				// e.g. "Shopping" with id 12 becomes "Shopping12.txt".
				title      = Util.specialCharRemoval(title);
				srcFile    = new File(MyApp.EXPORT_DIR, title + ".txt");
				if (srcFile.isFile()) { // duplicated
				   	title += rowid2;
					srcFile = new File(MyApp.EXPORT_DIR, title + ".txt");
				} 
				msg = IOUtils.stringIntoFile(srcFile, output, false);
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				break;
			// Cases 1 to 3 cast context to Activity in order to start an intent, so they need an
			// Activity as the context.
			case 1:
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.common_star_note));  // eml title
				i.putExtra(android.content.Intent.EXTRA_TEXT, output);   // eml body
				i.setType("text/plain");
				((Activity)context).startActivity(Intent.createChooser(i, context.getString(R.string.listnote_how_to_send)));			
				break;

			case 2:
				title      = Util.specialCharRemoval(title);
				srcFile    = new File(MyApp.EXPORT_DIR, title + ".txt");
				if (srcFile.isFile()) { // duplicated
					title += rowid2;
					srcFile = new File(MyApp.EXPORT_DIR, title + ".txt");
				} 
				msg = IOUtils.stringIntoFile(srcFile, output, false);
				// The file is attached only when the returned message begins with "Success";
				// otherwise the message is shown as a toast. The URI is built from the title after
				// any id suffix was added, so it points to the file just written.
				if (msg.substring(0,7).equals("Success")) {
					Uri uri = Uri.parse("file://" + dir + File.separator +
							       title + ".txt");

					Intent j = new Intent(android.content.Intent.ACTION_SEND);
					j.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.common_star_note));  // eml title
					j.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.listnote_see_attachment));   // eml body
					j.putExtra(android.content.Intent.EXTRA_STREAM, uri);
					j.setType("message/rfc822");
					((Activity)context).startActivity(j);	    	   	
				} else {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
				break;
			case 3:
					Intent k = new Intent(Intent.ACTION_EDIT);
					k.putExtra("beginTime", created);
					// The event lasts one hour: endTime is created plus 3,600,000 ms.
					k.putExtra("endTime", created+60*60*1000);
					k.putExtra("title",  title);
					k.putExtra("description", note_outp);
					k.putExtra("allDay", false);		
					k.setType("vnd.android.cursor.item/event");
					((Activity)context).startActivity(k);
				break;
            }			
		}
		c.close();
	}


}
