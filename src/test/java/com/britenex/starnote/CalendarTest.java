/*
 * Drives the month calendar as a user does: it opens the calendar from the label list's menu and
 * acts on the MyMonthView that the ViewSwitcher currently shows. Touches are MotionEvents aimed at
 * day-cell centres, which are computed with the view's own layout rule. The main looper is idled
 * so that the GestureDetector's tap and long-press messages and the month slide can run. The tests
 * check the drawn stars and backgrounds, month changes by fling, D-pad and taps on another month's
 * day, the long-press menu, and the options menu entries.
 */
package com.britenex.starnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;

/** The month calendar (GridCalendarMonth with MyMonthView). */
public class CalendarTest extends AppTest {

	static GridCalendarMonth calendar() {
		return fromLabelMenu(5);
	}

	static MyMonthView month(GridCalendarMonth g) {
		// The switcher puts in a new view on each month change, so callers look the view up again
		// after a change instead of keeping an old one.
		return (MyMonthView) ((ViewSwitcher) g.findViewById(R.id.switcher)).getCurrentView();
	}

	static String title(GridCalendarMonth g) {
		return text(g.getWindow().getDecorView(), R.id.tv_title);
	}

	/** Centre of a day's cell in the shown month: weeks of seven from the locale's first day. */
	static float[] cell(MyMonthView v, int monthDay) {
		// Repeats MyMonthView's offset and row count but takes the start day from the locale, so
		// it finds the right cell when the screen's start day is the locale's first day. Example:
		// a 31-day month starting on a Wednesday, with a Sunday start, gives offset (3 - 0 + 7) %
		// 7 = 3 and rows (3 + 31 + 6) / 7 = 5. Day 10 is then i = 12, column 5 of row 1. Day 0
		// gives i = offset - 1, the last day of the month before.
		Time first = new Time(v.getTime());
		first.monthDay = 1;
		first.normalize(true);
		int offset = (first.weekDay - (Calendar.getInstance().getFirstDayOfWeek() - 1) + 7) % 7;
		int rows = (offset + first.getActualMaximum(Time.MONTH_DAY) + 6) / 7;
		int i = offset + monthDay - 1;
		return new float[]{(i % 7 + 0.5f) * v.getWidth() / 7, (i / 7 + 0.5f) * v.getHeight() / rows};
	}

	static void touch(MyMonthView v, int action, float x, float y, long down, long at) {
		// Both events of a gesture share the down time, and the detector reads the event times to
		// tell a tap from a fling.
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(MyMonthView v, int monthDay) {
		float[] p = cell(v, monthDay);
		long t = SystemClock.uptimeMillis();
		// A down and an up at one point, 50 ms apart, come well before the long-press timeout, so
		// the detector reports a single tap.
		touch(v, MotionEvent.ACTION_DOWN, p[0], p[1], t, t);
		touch(v, MotionEvent.ACTION_UP, p[0], p[1], t, t + 50);
		idle();
	}

	static void longPress(MyMonthView v, int monthDay) {
		float[] p = cell(v, monthDay);
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, p[0], p[1], t, t);
		// Moving the looper's clock past the long-press timeout fires the detector's delayed
		// long-press message while the finger is still down, and that opens the context menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(v, MotionEvent.ACTION_UP, p[0], p[1], t, SystemClock.uptimeMillis());
		idle();
	}

	/** Lets the month slide finish. */
	static void slide() {
		// One second of looper time lets the switch animation end. While it runs, MyMonthView
		// ignores touches and D-pad keys.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The drawing of the view, as the host records it. */
	static String drawing(MyMonthView v) {
		Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(c);
		// Robolectric's shadow canvas keeps a text description of the drawing calls, with the
		// resource names of the drawn drawables, which the tests search and count.
		return shadowOf(c).getDescription();
	}

	static int occurrences(String s, String part) {
		// With limit -1 the trailing empty piece is kept, so the number of pieces minus one is the
		// number of matches. For example, "xAyA" split on "A" gives 3 pieces, so 2 matches. The
		// part is read as a regular expression.
		return s.split(part, -1).length - 1;
	}

	@Test
	public void monthShowsNotesStarsAndChangesByFlingAndDpad() {
		Activity labels = startApp();
		menu(labels, 5);
		ActivityController<GridCalendarMonth> screen = followController(labels);
		GridCalendarMonth g = screen.get();
		MyMonthView v = month(g);
		Time now = new Time();
		now.set(System.currentTimeMillis());
		assertEquals(now.format("%B, %Y"), title(g));
		assertEquals("Sun", text(g.getWindow().getDecorView(), R.id.day0));

		// The month view draws each day's stars once, whatever the number of notes with them.
		Cursor notes = mDb.fetchAllNoteByPeriod(new String[]{"created", "groupid"}, 0, Long.MAX_VALUE, null);
		// "day/groupid" keys merge notes that share a day and a group, as MyMonthView's boolean
		// star table does, so the set's size equals the number of star drawables drawn.
		java.util.Set<String> marks = new java.util.HashSet<String>();
		Time t = new Time();
		while (notes.moveToNext()) {
			t.set(notes.getLong(0));
			if (t.month == now.month && t.year == now.year) marks.add(t.monthDay + "/" + notes.getInt(1));
		}
		notes.close();
		String drawing = drawing(v);
		assertTrue(drawing.contains("drawable/month_view_selected"));
		assertEquals(marks.size(), occurrences(drawing, "drawable/star_"));

		// A fling up goes to the next month, with the slide.
		float x = v.getWidth() / 2f;
		long t0 = SystemClock.uptimeMillis();
		// Going from y 300 to 100 in 20 ms with x fixed gives a strongly negative vertical speed,
		// which MyMonthView takes as a fling to the next month.
		touch(v, MotionEvent.ACTION_DOWN, x, 300, t0, t0);
		touch(v, MotionEvent.ACTION_MOVE, x, 200, t0, t0 + 10);
		touch(v, MotionEvent.ACTION_UP, x, 100, t0, t0 + 20);
		MyMonthView next = month(g);
		assertNotSame(v, next);
		Time expect = new Time(now);
		expect.monthDay = 1;
		expect.month++;
		// normalize turns month 12 into January of the next year.
		expect.normalize(true);
		assertEquals(expect.format("%B, %Y"), title(g));
		assertEquals(expect.month, next.getTime().month);
		slide();

		// D-pad up goes back to this month.
		next.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		slide();
		assertEquals(now.format("%B, %Y"), title(g));
		assertEquals(now.month, month(g).getTime().month);
		month(g).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		expect.month -= 2;
		// Two months back from the next month is the month before the current one; a negative
		// month rolls into the previous year.
		expect.normalize(true);
		assertEquals(expect.format("%B, %Y"), title(g));

		// Recreated, as on rotation, the screen shows the month it showed.
		slide();
		// Recreating runs the full destroy-and-create cycle, so the title shows that the shown
		// month survives it.
		screen.recreate();
		assertEquals(expect.format("%B, %Y"), title(screen.get()));
	}

	@Test
	public void tapOnTheLastMonthsDayTakesThePastSlide() {
		GridCalendarMonth g = calendar();
		ViewSwitcher switcher = g.findViewById(R.id.switcher);
		// The first step goes back a month so that the switcher's in-animation is the one used for
		// earlier months; it is kept for the comparison below.
		month(g).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		slide();
		android.view.animation.Animation past = switcher.getInAnimation();
		// Forward to a month that shows days of the month before it.
		do {
			// The loop steps forward while the 1st sits in the first column, and stops at a month
			// that shows at least one day of the month before.
			month(g).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			slide();
		} while (cell(month(g), 1)[0] < month(g).getWidth() / 7f);
		int shown = month(g).getTime().month;
		// Day 0 is the cell just before the 1st, the last day of the previous month.
		tap(month(g), 0);
		// (shown + 11) % 12 is the previous month and wraps January, 0, to December, 11.
		assertEquals((shown + 11) % 12, month(g).getTime().month);
		// The same Animation object shows that the move to a past day used the backward slide,
		// even after the forward steps.
		assertSame(past, switcher.getInAnimation());
	}

	@Test
	public void longPressNewNoteIsDatedThatDay() {
		GridCalendarMonth g = calendar();
		MyMonthView v = month(g);
		longPress(v, 10);
		AlertDialog menu = dialog();
		// Entry 0 of the long-press menu is the new note, which opens the editor with the new
		// row's id.
		pick(menu, 0);
		Intent edit = nextIntent(g);
		assertEquals(EditNote.class.getName(), edit.getComponent().getClassName());
		Calendar cal = Calendar.getInstance();
		// The new note's time comes from its database row; it must fall on the long-pressed day of
		// the shown month.
		cal.setTimeInMillis(Long.parseLong(column(edit.getLongExtra("mSelectedId", -1), "created")));
		assertEquals(10, cal.get(Calendar.DAY_OF_MONTH));
		assertEquals(v.getTime().month, cal.get(Calendar.MONTH));
	}

	@Test
	public void longPressTrashSendsThatDaysNotes() {
		GridCalendarMonth g = calendar();
		MyMonthView v = month(g);
		Time day = new Time(v.getTime());
		// Two notes are made on the selected day and one at midnight of the next day, so only the
		// first two belong to the long-pressed day.
		mDb.createNote("a", "a", day.toMillis(true), 2, "18-0-0-10-0-0-0", "Day");
		mDb.createNote("b", "b", day.toMillis(true) + 1000, 3, "18-0-0-10-0-0-0", "Day");
		Time next = new Time(day);
		// monthDay + 1 may go past the month's end; normalize carries it into the next month.
		next.set(0, 0, 0, day.monthDay + 1, day.month, day.year);
		mDb.createNote("c", "c", next.normalize(true), 3, "18-0-0-10-0-0-0", "Day");
		longPress(v, day.monthDay);
		pick(dialog(), 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Sent 2 note(s) to the trash", toast());
		assertEquals(2, count(mDb.fetchAllNoteInTrash()));

		// The second delete finds no note on that day, because both notes are already in the
		// trash.
		longPress(v, day.monthDay);
		pick(dialog(), 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("This day has no note", toast());
	}

	@Test
	public void tapSelectsAndTapOnSelectedDayOpensTheWeek() {
		GridCalendarMonth g = calendar();
		MyMonthView v = month(g);
		// Choosing 12 or 13, whichever is not the selected day, makes the first tap a selection
		// rather than opening the week.
		int day = v.getTime().monthDay == 12 ? 13 : 12;
		tap(v, day);
		assertEquals(day, v.getTime().monthDay);
		assertEquals(null, nextIntent(g));
		// Once another day is selected, today's cell is drawn with its own today background.
		assertTrue(drawing(v).contains("drawable/month_view_today_background"));

		tap(v, day);
		Intent week = nextIntent(g);
		assertEquals(ListCalendarWeek.class.getName(), week.getComponent().getClassName());
		// The week screen gets the selected day's time in mExtraTime.
		assertEquals(v.getSelectedTimeInMillis(), week.getLongExtra("mExtraTime", 0));
	}

	@Test
	public void optionsMenuNewNoteIsDatedNowAndEntriesStartScreens() {
		// With default_view set to calendar, Main opens the calendar directly.
		MainTest.prefs().edit().putString("default_view", "calendar").commit();
		GridCalendarMonth g = (GridCalendarMonth) startApp();
		// A day other than the selected one is selected first, to show that the options menu's new
		// note uses the current time and not the selection.
		tap(month(g), month(g).getTime().monthDay == 3 ? 4 : 3);
		g.openOptionsMenu();
		idle();
		menu(g, 0);
		long created = Long.parseLong(column(nextIntent(g).getLongExtra("mSelectedId", -1), "created"));
		assertTrue(Math.abs(created - System.currentTimeMillis()) < 60000);

		menu(g, 1);
		assertEquals(ListLabel.class.getName(), nextIntent(g).getComponent().getClassName());
		menu(g, 4);
		assertEquals(ListNote.class.getName(), nextIntent(g).getComponent().getClassName());
		menu(g, 2);
		assertEquals(MyPref.class.getName(), nextIntent(g).getComponent().getClassName());
		menu(g, 12);
		// Entry 12 starts a screen with mMessageType 5, and none of the entries closes the
		// calendar.
		assertEquals(5, nextIntent(g).getIntExtra("mMessageType", -1));
		assertFalse(g.isFinishing());
	}
}
