/*
 * Binds one note row into a grid cell: column 1 becomes the title, shown as "No title" when empty,
 * and column 2, the groupid, picks the star image.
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

/**
 * Grid cell of a note: title in column 1 and star (groupid) in column 2.
 */
public class NoteGridCursorAdapter extends ResourceCursorAdapter {

	public NoteGridCursorAdapter(Context context, int layout, Cursor c) {
		super(context, layout, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The cursor must hold the title at index 1 and the groupid at index 2, and the groupid
		// must be a valid index into Star1.ICON_IMAGES.
		String title = cursor.getString(1);
		if (title.length() == 0)
			title = "No title";
		((TextView) view.findViewById(R.id.tv_title)).setText(title);
		((ImageView) view.findViewById(R.id.iv_starflag)).setImageResource(Star1.ICON_IMAGES[cursor.getInt(2)]);
	}
}
