/*
 * Tests the star picker and the theme editor, both for one note opened in EditNote and for the
 * defaults opened from settings. The tests check what each screen shows and what it writes to the
 * note's groupid or theme column or to the prefs. They also check how the editor looks after a
 * pause and resume reloads it. background() gives the resource id a view's background was loaded
 * from, so results compare directly with R.drawable ids. clickInDialog taps a button in the latest
 * dialog and then idles so posted work runs.
 */
package com.britenex.starnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.britenex.starnote.data.Theme3;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The star picker and the theme editor, for a note and for the defaults. */
public class StarThemeTest extends AppTest {

	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static void clickInDialog(int id) {
		AlertDialog d = dialog();
		d.findViewById(id).performClick();
		idle();
	}

	@Test
	public void starOfANote() {
		ActivityController<EditNote> c = EditNoteTest.firstNote();
		EditNote e = c.get();
		e.findViewById(R.id.iv_star).performClick();
		PrefStar stars = follow(e);
		// The note's current star has the outline background; the other stars have the plain
		// button background.
		assertEquals(R.drawable.outline_et_white, background(stars.findViewById(R.id.iv_star0)));
		assertEquals(R.drawable.btn_bckground, background(stars.findViewById(R.id.iv_star1)));

		// Picking star 2 closes the picker and writes groupid 2; pause and resume make the editor
		// reload and show the red star.
		stars.findViewById(R.id.iv_star2).performClick();
		assertTrue(stars.isFinishing());
		assertEquals("2", column(EditNoteTest.id(e), "groupid"));
		c.pause().resume();
		assertEquals(R.drawable.star_red, drawableOf((ImageView) e.findViewById(R.id.iv_star)));
	}

	@Test
	public void defaultStarForNewNotes() {
		MyPref pref = settings();
		clickPref(pref, "default_groupid");
		PrefStar stars = follow(pref);
		// From settings, star 4 is outlined as the current default; picking star 1 stores
		// default_groupid 1.
		assertEquals(R.drawable.outline_et_white, background(stars.findViewById(R.id.iv_star4)));
		stars.findViewById(R.id.iv_star1).performClick();
		assertEquals(1, MainTest.prefs().getInt("default_groupid", -1));

		// A new note takes that default: groupid 1 with the violet icon.
		EditNote e = EditNoteTest.newNote().get();
		assertEquals("1", column(EditNoteTest.id(e), "groupid"));
		assertEquals(R.drawable.star_violet, drawableOf((ImageView) e.findViewById(R.id.iv_star)));
	}

	@Test
	public void themeOfANote() {
		ActivityController<EditNote> c = EditNoteTest.firstNote();
		EditNote e = c.get();
		e.findViewById(R.id.iv_theme).performClick();
		// The controller lets the test pause and resume the theme screen.
		ActivityController<PrefTheme3> tc = followController(e);
		PrefTheme3 theme = tc.get();
		MyTextView preview = theme.findViewById(R.id.tv_body01);

		theme.findViewById(R.id.btn_font).performClick();
		clickInDialog(R.id.btn_04);
		theme.findViewById(R.id.btn_bullet).performClick();
		clickInDialog(R.id.btn_03);
		theme.findViewById(R.id.btn_textcolor).performClick();
		assertEquals(View.GONE, dialog().findViewById(R.id.tr_03).getVisibility());
		clickInDialog(R.id.btn_02);
		theme.findViewById(R.id.btn_background).performClick();
		assertEquals(View.GONE, dialog().findViewById(R.id.tr_05).getVisibility());
		clickInDialog(R.id.btn_05);
		((CheckBox) theme.findViewById(R.id.cb_line)).setChecked(true);
		// Two text-size steps up and six line-space steps down end at the 22 and 0.5 checked
		// below.
		theme.findViewById(R.id.btn_textsize_up).performClick();
		theme.findViewById(R.id.btn_textsize_up).performClick();
		for (int i = 0; i < 6; i++) theme.findViewById(R.id.btn_linespace_down).performClick();
		// Paused and resumed without a state save, as under a translucent screen, it keeps them.
		tc.pause().resume();

		assertEquals(Theme3.TEXT_COLOR_LIST[1], preview.getCurrentTextColor());
		assertEquals(R.drawable.lemon_chiffon_3, background(theme.findViewById(R.id.ll_00)));
		assertEquals("Text size\n22", text(theme.getWindow().getDecorView(), R.id.tv_textsize));
		assertEquals("Line space\n0.5", text(theme.getWindow().getDecorView(), R.id.tv_linespace));

		theme.findViewById(R.id.btn_save).performClick();
		assertTrue(theme.isFinishing());
		// Save closes the screen and writes the whole theme string into the note's theme column.
		assertEquals("22-1-4-5-3-1-2", column(EditNoteTest.id(e), "theme"));
		c.pause().resume();
		TextView body = e.findViewById(R.id.et_body01);
		// getTextSize returns pixels, so dividing by scaledDensity gives back the 22 sp.
		assertEquals(22f, body.getTextSize() / e.getResources().getDisplayMetrics().scaledDensity, 0.01);
		assertEquals(Theme3.TEXT_COLOR_LIST[1], body.getCurrentTextColor());
		assertEquals(R.drawable.lemon_chiffon_3, background(e.findViewById(R.id.ll_00)));
	}

	@Test
	public void textSizeAndLineSpaceStayInRangeAndCancelWritesNothing() {
		EditNote e = EditNoteTest.firstNote().get();
		String before = column(EditNoteTest.id(e), "theme");
		e.findViewById(R.id.iv_theme).performClick();
		PrefTheme3 theme = follow(e);
		// Twenty steps up stop at size 28 and line space 2.0, and thirty steps down stop at size
		// 10, so the values stay within those limits.
		for (int i = 0; i < 20; i++) theme.findViewById(R.id.btn_textsize_up).performClick();
		for (int i = 0; i < 20; i++) theme.findViewById(R.id.btn_linespace_up).performClick();
		assertEquals("Text size\n28", text(theme.getWindow().getDecorView(), R.id.tv_textsize));
		assertEquals("Line space\n2.0", text(theme.getWindow().getDecorView(), R.id.tv_linespace));
		for (int i = 0; i < 30; i++) theme.findViewById(R.id.btn_textsize_down).performClick();
		assertEquals("Text size\n10", text(theme.getWindow().getDecorView(), R.id.tv_textsize));

		// Cancel closes the screen and leaves the theme column as it was read before opening.
		theme.findViewById(R.id.btn_cancel).performClick();
		assertTrue(theme.isFinishing());
		assertEquals(before, column(EditNoteTest.id(e), "theme"));
	}

	@Test
	public void defaultThemeForNewNotes() {
		MyPref pref = settings();
		clickPref(pref, "default_theme");
		PrefTheme3 theme = follow(pref);
		theme.findViewById(R.id.btn_background).performClick();
		// Background choice btn_07 and ten line-space steps up are saved to default_theme instead
		// of a note.
		clickInDialog(R.id.btn_07);
		for (int i = 0; i < 10; i++) theme.findViewById(R.id.btn_linespace_up).performClick();
		theme.findViewById(R.id.btn_save).performClick();
		assertEquals("18-0-6-20-0-0-0", MainTest.prefs().getString("default_theme", null));

		// Label-list menu item 0 creates a new note, which copies the saved default theme:
		// alice-blue background and a line-spacing multiplier of 2.
		EditNote e = fromLabelMenu(0);
		assertEquals("18-0-6-20-0-0-0", column(EditNoteTest.id(e), "theme"));
		assertEquals(R.drawable.aliceblue, background(e.findViewById(R.id.ll_00)));
		assertEquals(2f, ((TextView) e.findViewById(R.id.et_body01)).getLineSpacingMultiplier(), 0.01);
	}
}
