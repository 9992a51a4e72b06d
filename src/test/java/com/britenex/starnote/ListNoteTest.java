/*
 * Tests the note list in its all-notes and single-label forms. Rows show a title, a one-line body
 * preview and a star icon, and a view-mode dialog switches to a two-column grid. The tests also
 * cover the saved sort order and each note's context actions (open, relabel, trash), plus renaming
 * and trashing the label from the options menu. allNotes and labelNotes open the two forms; star
 * reads the icon resource on a row.
 */
package com.britenex.starnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The note list, as a list or a grid. */
public class ListNoteTest extends AppTest {

	/** All notes, opened from the label list's menu. */
	static ListNote allNotes() {
		// Label-list menu item 1 is the one ListLabelTest shows starting ListNote.
		return fromLabelMenu(1);
	}

	/** One label's notes, opened by tapping the label. */
	static ListNote labelNotes(int position) {
		// The start screen is the label list; tapping a row and following the intent gives that
		// label's notes.
		Activity labels = startApp();
		click((ListView) labels.findViewById(R.id.lv_01), position);
		return follow(labels);
	}

	static int star(View row) {
		return drawableOf((ImageView) row.findViewById(R.id.iv_starflag));
	}

	@Test
	public void allNotesAsListThenGrid() {
		ListNote screen = allNotes();
		ListView lv = screen.findViewById(R.id.lv_01);
		GridView gv = screen.findViewById(R.id.gv_01);
		assertEquals("All notes", text(screen.getWindow().getDecorView(), R.id.tv_label));
		assertEquals(9, lv.getAdapter().getCount());
		// Builds row 0's view straight from the adapter to read its fields.
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("Beige", text(first, R.id.tv_title));
		assertTrue(text(first, R.id.tv_body).startsWith("The first step"));
		assertTrue(((TextView) first.findViewById(R.id.tv_body)).isSingleLine());
		assertEquals(R.drawable.star_blue, star(first));

		// Menu item 32 opens a view-mode chooser. Choice 0 hides the list, shows a 2-column grid
		// and stores detail_level 0.
		menu(screen, 32);
		pick(dialog(), 0);
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals(View.VISIBLE, gv.getVisibility());
		assertEquals(2, gv.getNumColumns());
		assertEquals(0, MainTest.prefs().getInt("detail_level", -1));
		// Cell 8 is the last of the 9 notes.
		View cell = gv.getAdapter().getView(8, null, gv);
		assertEquals("Stained white paper 1", text(cell, R.id.tv_title));
		assertEquals(R.drawable.star_gray, star(cell));

		click(gv, 0);
		assertEquals(EditNote.class.getName(), nextIntent(screen).getComponent().getClassName());

		// dialog() returns the view-mode chooser again. Choice 2 returns to the list, where bodies
		// are no longer single-line.
		pick(dialog(), 2);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertFalse(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_body)).isSingleLine());
	}

	@Test
	public void sortOrderIsSavedAndApplied() {
		ListNote screen = allNotes();
		// Menu item 31 opens the sort chooser. Choice 3 stores "title ASC" and reorders the rows
		// alphabetically.
		menu(screen, 31);
		pick(dialog(), 3);
		assertEquals("title ASC", MainTest.prefs().getString("sort_order", null));
		ListView lv = screen.findViewById(R.id.lv_01);
		assertEquals("Alice blue", rowText(lv, 0, R.id.tv_title));
		assertEquals("Stained white paper 1", rowText(lv, 8, R.id.tv_title));
	}

	@Test
	public void openDeleteAndRelabelANote() {
		ListNote screen = allNotes();
		ListView lv = screen.findViewById(R.id.lv_01);
		// The id is read before any change, so both open paths and the later column reads refer to
		// the same row.
		long id = lv.getAdapter().getItemId(2);

		click(lv, 2);
		assertEquals(id, nextIntent(screen).getLongExtra("mSelectedId", -1));
		contextMenu(screen, lv, 2, 0);
		assertEquals(id, nextIntent(screen).getLongExtra("mSelectedId", -1));

		// Context item 3 lists labels starting with "Happy"; picking it writes "Happy" into ztxt1.
		contextMenu(screen, lv, 2, 3);
		AlertDialog labels = dialog();
		assertEquals("Happy", labels.getListView().getAdapter().getItem(0));
		pick(labels, 0);
		assertEquals("Updated", toast());
		assertEquals("Happy", column(id, "ztxt1"));

		// Trashing sets ztxt2 to "T" and removes the row, so the count drops from 9 to 8.
		contextMenu(screen, lv, 2, 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("T", column(id, "ztxt2"));
		assertEquals(8, lv.getAdapter().getCount());
	}

	@Test
	public void labelsNotesWithNewNoteRenameAndDelete() {
		// Position 2 in the label list is "Taking".
		ListNote screen = labelNotes(2);
		assertEquals("Taking", text(screen.getWindow().getDecorView(), R.id.tv_label));

		// A note created from a label's list gets that label.
		menu(screen, 0);
		long id = nextIntent(screen).getLongExtra("mSelectedId", -1);
		assertEquals("Taking", column(id, "ztxt1"));

		menu(screen, 11);
		AlertDialog d = dialog();
		EditText et = d.findViewById(R.id.et_label);
		assertEquals("Taking", et.getText().toString());
		// An empty name is ignored, and the header keeps "Taking".
		et.setText("");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Taking", text(screen.getWindow().getDecorView(), R.id.tv_label));
		// The same dialog and field are reused, as in ListLabelTest.
		menu(screen, 11);
		et.setText("Work");
		press(d, AlertDialog.BUTTON_POSITIVE);
		// 4 notes: Taking's 3 plus the one created by menu item 0 above.
		assertEquals("Renamed the label of 4 note(s)", toast());
		assertEquals("Work", text(screen.getWindow().getDecorView(), R.id.tv_label));
		assertEquals(4, ((ListView) screen.findViewById(R.id.lv_01)).getAdapter().getCount());

		// Once all 4 notes are trashed, the label's list closes.
		menu(screen, 12);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Sent 4 note(s) to the trash", toast());
		assertTrue(screen.isFinishing());
		assertEquals(4, count(mDb.fetchAllNoteInTrash()));
	}

	@Test
	public void topLevelMenuStartsOtherScreens() {
		// commit writes the setting synchronously before startApp reads it, so startup opens
		// ListNote.
		MainTest.prefs().edit().putString("default_view", "note").commit();
		ListNote screen = (ListNote) startApp();
		menu(screen, 1);
		assertEquals(ListLabel.class.getName(), nextIntent(screen).getComponent().getClassName());
		menu(screen, 5);
		Intent cal = nextIntent(screen);
		assertEquals(GridCalendarMonth.class.getName(), cal.getComponent().getClassName());
		// The calendar intent carries a positive mExtraTime.
		assertTrue(cal.getLongExtra("mExtraTime", 0) > 0);
		menu(screen, 3);
		assertEquals(MyPref.class.getName(), nextIntent(screen).getComponent().getClassName());
		menu(screen, 21);
		assertEquals(2, nextIntent(screen).getIntExtra("mMessageType", -1));
	}
}
