/*
 * Binds each note row of a cursor to a view with a title, the body text that follows the title,
 * and a group icon.
 */
package com.britenex.starnote.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.britenex.starnote.R;
import com.britenex.starnote.data.Star1;

public class NoteListCursorAdapter extends ResourceCursorAdapter {
	/**
	 * Levels above 1 let the body wrap; 1 or below keeps it on one line.
	 */
	private int mPrefDetailLevel = 1;

    public NoteListCursorAdapter(Context context, int layout, Cursor c,
			int detailLevel) {
		super(context, layout, c);
		
		mPrefDetailLevel = detailLevel;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			view.setTag(holder);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_body = (TextView) view.findViewById(R.id.tv_body);
			holder.iv_starflag = (ImageView) view.findViewById(R.id.iv_starflag);
			// The line mode is applied only when a view's holder is first created, so it stays
			// fixed for each inflated row.
			if(mPrefDetailLevel > 1)
				holder.tv_body.setSingleLine(false);
			else
				holder.tv_body.setSingleLine(true);
		} 
		
		String title = cursor.getString(1);
		String body = cursor.getString(2);
		int groupid = cursor.getInt(3);
		
		String body2 = "";
		// Drops the body's first title.length() characters, e.g. title "Shop" and body "Shop eggs"
		// give "eggs"; the length is taken before an empty title becomes "No title".
		if(body.length() >= title.length()) {
			body2 = body.substring(title.length()).trim();
		}
		if(title.length() == 0)
			title = "No title";
		
		holder.tv_title.setText(title);
		holder.tv_body.setText(body2);
		// Column 3 is the group id indexing the icon array.
		holder.iv_starflag.setImageResource(Star1.ICON_IMAGES[groupid]);
	}    

	static class ViewHolder {
		TextView  tv_title;
		TextView  tv_body;
		ImageView iv_starflag;
	}
}
