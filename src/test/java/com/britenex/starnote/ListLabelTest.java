/*
 * Tests the label list shown at startup. It checks the label names and note counts, that a tap
 * opens a label's notes, and that the context menu renames a label or sends its notes to the
 * trash. It also checks which screens the options menu starts. labels() flattens the list into
 * "label=count" pairs, so one string comparison checks names, counts and order together.
 */
package com.britenex.starnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

/** The label list. */
public class ListLabelTest extends AppTest {

	/**
	 * Builds e.g. "Happy=2 Note=4 Taking=3"; trim removes the trailing space after the last pair.
	 */
	static String labels(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(rowText(lv, i, R.id.tv_label)).append('=').append(rowText(lv, i, R.id.tv_notecount)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void labelsWithCountsAndTapOpensTheLabelsNotes() {
		ListLabel screen = (ListLabel) startApp();
		ListView lv = screen.findViewById(R.id.lv_01);
		assertEquals("Happy=2 Note=4 Taking=3", labels(lv));

		// Row 1 is "Note" in the order above, so the opened list shows its 4 notes.
		click(lv, 1);
		ListNote notes = follow(screen);
		assertEquals("Note", text(notes.getWindow().getDecorView(), R.id.tv_label));
		assertEquals(4, ((ListView) notes.findViewById(R.id.lv_01)).getAdapter().getCount());
	}

	@Test
	public void renameLabel() {
		ListLabel screen = (ListLabel) startApp();
		ListView lv = screen.findViewById(R.id.lv_01);
		// Context item 0 on row 0 opens the rename dialog, filled in with "Happy".
		contextMenu(screen, lv, 0, 0);
		AlertDialog d = dialog();
		EditText et = d.findViewById(R.id.et_label);
		assertEquals("Happy", et.getText().toString());

		et.setText("Joy");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Renamed the label of 2 note(s)", toast());
		// Only the name changes; the count of 2 moves with it.
		assertEquals("Joy=2 Note=4 Taking=3", labels(lv));

		// An empty name changes nothing.
		contextMenu(screen, lv, 2, 0);
		// et still refers to the first dialog's field. It shows "Taking" because the managed
		// dialog is reused and prepared again for the new row, as RealManagedDialogs arranges.
		assertEquals("Taking", et.getText().toString());
		et.setText("");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Joy=2 Note=4 Taking=3", labels(lv));
	}

	@Test
	public void sendLabelToTrash() {
		ListLabel screen = (ListLabel) startApp();
		ListView lv = screen.findViewById(R.id.lv_01);
		// Context item 1 on row 2 ("Taking") asks for confirmation, then moves that label's 3
		// notes to the trash.
		contextMenu(screen, lv, 2, 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Sent 3 note(s) to the trash", toast());
		assertEquals("Happy=2 Note=4", labels(lv));
		assertEquals(3, count(mDb.fetchAllNoteInTrash()));

		// A label whose notes are all gone already: nothing to send.
		mDb.updateNoteTrashByLabel("Happy", "T");
		contextMenu(screen, lv, 0, 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("No note was sent to the trash", toast());
		assertEquals("Note=4", labels(lv));
	}

	@Test
	public void menuStartsNewNoteAndOtherScreens() {
		ListLabel screen = (ListLabel) startApp();
		// Menu item 0 creates a note row before opening the editor. The intent carries the new
		// row's id, which is used to read its stored columns.
		menu(screen, 0);
		Intent edit = nextIntent(screen);
		assertEquals(EditNote.class.getName(), edit.getComponent().getClassName());
		long id = edit.getLongExtra("mSelectedId", -1);
		assertEquals("...", column(id, "ztxt1"));
		assertEquals("4", column(id, "groupid"));
		assertEquals("18-0-0-10-0-0-0", column(id, "theme"));

		menu(screen, 5);
		Intent cal = nextIntent(screen);
		assertEquals(GridCalendarMonth.class.getName(), cal.getComponent().getClassName());
		assertEquals(1, cal.getIntExtra("mExtraStackPosition", 0));
		menu(screen, 1);
		assertEquals(ListNote.class.getName(), nextIntent(screen).getComponent().getClassName());
		menu(screen, 2);
		assertEquals(MyPref.class.getName(), nextIntent(screen).getComponent().getClassName());
		menu(screen, 11);
		// Message types 2 and 5 are the same ones the settings' faq and intro entries send in
		// SettingsHelpTest.
		assertEquals(2, nextIntent(screen).getIntExtra("mMessageType", -1));
		menu(screen, 12);
		assertEquals(5, nextIntent(screen).getIntExtra("mMessageType", -1));
		// Nothing else was started beyond the intents already taken.
		assertNull(nextIntent(screen));
	}
}
