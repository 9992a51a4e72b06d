/*
 * Binds one cursor row to a view showing a title, the body text after the title, and a group icon,
 * with the detail level choosing a single-line or wrapping body.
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

public class CalendarByItemAdapter extends ResourceCursorAdapter {
	private static final String TAG = "CalendarByItemAdapter";
	private int mPrefDetailLevel2;

	public CalendarByItemAdapter(Context context, int layout, Cursor cursor,
			int detailLevel) {
		// Passing false turns off automatic requery when the cursor's content changes.
		super(context, layout, cursor, false);
		
		mPrefDetailLevel2 = detailLevel;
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
		} 
		
		// Level 0 keeps the body to one line; any other level lets it wrap, reapplied on every
		// bind.
		if(mPrefDetailLevel2 == 0)
			holder.tv_body.setSingleLine(true);
		else
			holder.tv_body.setSingleLine(false);
		
		String title = cursor.getString(1);
		String body  = cursor.getString(2);
		int groupid = cursor.getInt(5);
		
		String body2 = "";
		// The body's first title.length() characters are dropped as the title, e.g. title "Shop"
		// and body "Shop milk" give "milk"; a body shorter than the title shows nothing.
		if(body.length() >= title.length()) {
			body2 = body.substring(title.length()).trim();
		}
		
		if(title.length() == 0)
			title = "No title";
		
		holder.tv_title.setText(title);
		holder.tv_body.setText(body2);
		// Column 5 holds the group id, used as an index into the icon array.
		holder.iv_starflag.setImageResource(Star1.ICON_IMAGES[groupid]);
	}    
	
	static class ViewHolder {
		TextView  tv_title;
		TextView  tv_body;
		ImageView iv_starflag;
	}
}
