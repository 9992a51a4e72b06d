/*
 * Turns the label summary query into a string array holding one entry per distinct label among
 * live notes, in ascending order, read from column 0; the cursor is closed afterwards.
 */
package com.britenex.starnote.data;

import android.content.Context;
import android.database.Cursor;

public class Label1 {
	private DBAdapter mDbHelper;
	private Context mContext;
	
	public Label1(Context context, DBAdapter db) {
		mDbHelper = db;
		mContext  = context;
	}
	
	
	public String[] getLabelList() {
		Cursor c = mDbHelper.fetchAllNoteLabels();
		int count = c.getCount();   
		String[] labelArray = new String[count];
		for (int i=0; i<count; i++) {
			c.moveToPosition(i);
			labelArray[i] = c.getString(0);
		}
		c.close();
		return labelArray;
	}

	
	
}
