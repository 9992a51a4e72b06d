/*
 * Tests the note editor on a new note, opened from the label list's menu, or on the first listed
 * note, opened by a tap. Results are read back from the database by the row id the editor was
 * started with. The tests cover saving on pause, the title rule, display and edit modes, the label
 * picker, setting the time with a date dialog and then a time dialog, showing and hiding screen
 * elements, and deleting to the trash.
 */
package com.britenex.starnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The note editor. */
public class EditNoteTest extends AppTest {

	/** A new, empty note from the label list's menu. */
	static ActivityController<EditNote> newNote() {
		Activity labels = startApp();
		menu(labels, 0);
		return followController(labels);
	}

	/** The first note of the note list (Beige), opened by a tap. */
	static ActivityController<EditNote> firstNote() {
		ListNote notes = ListNoteTest.allNotes();
		click((ListView) notes.findViewById(R.id.lv_01), 0);
		return followController(notes);
	}

	static long id(EditNote e) {
		// A new note already has this id, so its row can be read right after opening.
		return e.getIntent().getLongExtra("mSelectedId", -1);
	}

	@Test
	public void typingBodyAndLabelIsSavedOnLeaving() {
		ActivityController<EditNote> c = newNote();
		EditNote e = c.get();
		assertEquals(View.VISIBLE, e.findViewById(R.id.et_body01).getVisibility());
		assertEquals(View.GONE, e.findViewById(R.id.tv_body01).getVisibility());
		assertEquals(R.drawable.mode_edit, drawableOf((ImageView) e.findViewById(R.id.iv_mode)));

		((EditText) e.findViewById(R.id.et_body01)).setText("Milk\nEggs");
		((EditText) e.findViewById(R.id.et_label)).setText("Shop");
		// Pausing the editor saves the note; the title is the body's first line.
		c.pause();
		assertEquals("Milk", column(id(e), "title"));
		assertEquals("Milk\nEggs", column(id(e), "body"));
		assertEquals("Shop", column(id(e), "ztxt1"));

		// An empty label is stored as "...".
		c.resume();
		((EditText) e.findViewById(R.id.et_label)).setText("");
		// After resuming, clearing the label and pausing again saves over the same row.
		c.pause();
		assertEquals("...", column(id(e), "ztxt1"));
	}

	@Test
	public void titleIsTheFirstLineOrTheFirst30Characters() {
		EditNote e = newNote().get();
		assertEquals("Milk", e.getTitle("Milk\nEggs and more"));
		// When the first line is longer than 30 characters, the title is cut there, so 36
		// characters become 30.
		assertEquals("abcdefghijklmnopqrstuvwxyz0123", e.getTitle("abcdefghijklmnopqrstuvwxyz0123456789"));
		// A break at the start does not give an empty title; the expected title begins with a
		// space where the break was.
		assertEquals(" leading break", e.getTitle("\nleading break"));
	}

	@Test
	public void displayModeSettingAndModeToggle() {
		// The display setting opens a saved note in the text view instead of the edit field.
		MainTest.prefs().edit().putString("noteeditor_view", "display").commit();
		EditNote e = firstNote().get();
		TextView body = e.findViewById(R.id.tv_body01);
		assertEquals(View.VISIBLE, body.getVisibility());
		// The shown body starts with "Beige" and an empty line.
		assertTrue(body.getText().toString().startsWith("Beige\n\n"));
		assertEquals(View.GONE, e.findViewById(R.id.et_body01).getVisibility());
		assertEquals(R.drawable.mode_view, drawableOf((ImageView) e.findViewById(R.id.iv_mode)));

		// Tapping the mode icon switches to the edit field and changes the icon to the edit one.
		e.findViewById(R.id.iv_mode).performClick();
		EditText et = e.findViewById(R.id.et_body01);
		assertEquals(View.VISIBLE, et.getVisibility());
		assertEquals(R.drawable.mode_edit, drawableOf((ImageView) e.findViewById(R.id.iv_mode)));

		// Leaving edit mode from the menu saves what was typed.
		et.setText("Ivory\nwhite");
		menu(e, 0);
		assertEquals(View.VISIBLE, body.getVisibility());
		// The saved title is taken again from the new first line.
		assertEquals("Ivory", column(id(e), "title"));

		// An empty note opens in edit mode whatever the setting.
		assertEquals(View.VISIBLE, newNote().get().findViewById(R.id.et_body01).getVisibility());
	}

	@Test
	public void labelFromTheList() {
		MainTest.prefs().edit().putString("noteeditor_view", "display").commit();
		EditNote e = firstNote().get();
		// Tapping the label opens a list of labels, in which entry 1 is "Note".
		e.findViewById(R.id.tv_label).performClick();
		idle();
		AlertDialog d = dialog();
		assertEquals("Note", d.getListView().getAdapter().getItem(1));
		pick(d, 1);
		assertEquals("Label: Note", text(e.getWindow().getDecorView(), R.id.tv_label));
		// Choosing a label saves it at once, without a pause.
		assertEquals("Note", column(id(e), "ztxt1"));
	}

	@Test
	public void dateThenTimeSetTheNotesTime() {
		EditNote e = firstNote().get();
		e.findViewById(R.id.tv_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2025, Calendar.JANUARY, 15);
		press(date, DatePickerDialog.BUTTON_POSITIVE);
		// Confirming the date opens the time dialog, so the latest dialog is now the time picker.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(21, 5);
		press(time, TimePickerDialog.BUTTON_POSITIVE);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Long.parseLong(column(id(e), "created")));
		assertEquals(2025, cal.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, cal.get(Calendar.MONTH));
		assertEquals(15, cal.get(Calendar.DAY_OF_MONTH));
		assertEquals(21, cal.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, cal.get(Calendar.MINUTE));
		// 15 January 2025 is a Wednesday; the label shows month/day, weekday and a 12-hour time.
		assertEquals("1/15, Wed, 9:05 PM", text(e.getWindow().getDecorView(), R.id.tv_time));
	}

	@Test
	public void screenElementsAreShownOrHiddenAndKept() {
		EditNote e = firstNote().get();
		// Menu entry 2 opens the show/hide list. Picking entries 1 and 2 hides the star and the
		// time, and the choice is kept in preferences.
		menu(e, 2);
		pick(dialog(), 1);
		pick(dialog(), 2);
		assertEquals(View.GONE, e.findViewById(R.id.iv_star).getVisibility());
		assertEquals(View.GONE, e.findViewById(R.id.tv_time).getVisibility());
		assertFalse(MainTest.prefs().getBoolean("showhide_elem1", true));

		// A newly opened editor keeps the star hidden, while the theme icon stays visible.
		EditNote again = firstNote().get();
		assertEquals(View.GONE, again.findViewById(R.id.iv_star).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_theme).getVisibility());
	}

	@Test
	public void deleteSendsTheNoteToTheTrash() {
		EditNote e = firstNote().get();
		menu(e, 1);
		// Confirming the delete marks the row with "T" in ztxt2 instead of removing it, shows a
		// toast and closes the editor.
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Sent to the trash", toast());
		assertTrue(e.isFinishing());
		assertEquals("T", column(id(e), "ztxt2"));
	}
}
