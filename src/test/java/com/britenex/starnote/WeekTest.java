/*
 * Tests the week list opened from the month calendar, through the CalendarTest helpers. weekStart
 * and label work out, apart from the screen, the first moment of a week and the header the screen
 * should show, so each test can compare weekLabel against them. The tests check how notes are
 * grouped under day headers, moving week by week across the end of a year, the row context menu,
 * the options menu for new note, sort order and detail level, and the empty week.
 */
package com.britenex.starnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The week list, opened by tapping the selected day in the month calendar. */
public class WeekTest extends AppTest {

	/** Taps the month's selected day (today) once more to open its week. */
	static ListCalendarWeek thisWeek() {
		GridCalendarMonth g = CalendarTest.calendar();
		MyMonthView v = CalendarTest.month(g);
		CalendarTest.tap(v, v.getTime().monthDay);
		return follow(g);
	}

	/** First moment of the week holding time, weeks starting on the locale's first day. */
	static Calendar weekStart(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The number of days back is taken mod 7, with 7 added so it never goes negative: a
		// Wednesday (4) with weeks starting Sunday (1) goes back (4-1+7)%7 = 3 days; a Sunday with
		// weeks starting Monday (2) goes back (1-2+7)%7 = 6.
		c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
		return c;
	}

	/** The label the week list gives the week starting at start. */
	static String label(Calendar start) {
		SimpleDateFormat md = new SimpleDateFormat("MM/dd");
		// The clone leaves the caller's start untouched.
		Calendar last = (Calendar) start.clone();
		last.add(Calendar.DATE, 6);
		// The week number comes from the last day, not the first, which decides the number of a
		// week running across a year's end. Locale.US keeps the digits plain.
		return String.format(Locale.US, "Week %02d: %s~%s", last.get(Calendar.WEEK_OF_YEAR),
				md.format(start.getTime()), md.format(last.getTime()));
	}

	static String weekLabel(ListCalendarWeek w) {
		return text(w.getWindow().getDecorView(), R.id.tv_label);
	}

	@Test
	public void weeksNotesUnderDayHeadersWithTodayMarked() {
		long now = System.currentTimeMillis();
		// The note is dated now, so it falls in today's group of the opened week.
		long id = mDb.createNote("Now", "Now\nnote", now, 0, "18-0-0-10-0-0-0", "Day");
		Calendar start = weekStart(now);
		Calendar next = (Calendar) start.clone();
		next.add(Calendar.DATE, 7);
		// A note at the next week's first moment belongs to that week alone.
		mDb.createNote("Next", "Next", next.getTimeInMillis(), 0, "18-0-0-10-0-0-0", "Day");
		ListCalendarWeek w = thisWeek();
		assertEquals(label(start), weekLabel(w));

		long from = start.getTimeInMillis();
		// The upper bound stops one millisecond before next week, so the Next note is left out.
		// The list should show one row for each note plus one header for each distinct day that
		// has notes.
		android.database.Cursor c = mDb.fetchAllNoteByPeriod(new String[]{"created"}, from, next.getTimeInMillis() - 1, "created ASC");
		java.util.Set<Integer> days = new java.util.HashSet<Integer>();
		Calendar day = Calendar.getInstance();
		while (c.moveToNext()) {
			day.setTimeInMillis(c.getLong(0));
			days.add(day.get(Calendar.DAY_OF_YEAR));
		}
		ListView lv = w.findViewById(R.id.lv_01);
		assertEquals(c.getCount() + days.size(), lv.getAdapter().getCount());
		c.close();

		int today = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// View type 0 marks a day header; today's header starts with "Today . . . . ".
			if (lv.getAdapter().getItemViewType(i) == 0
					&& rowText(lv, i, R.id.date).startsWith("Today . . . . ")) today = i;
		}
		TextView header = (TextView) lv.getAdapter().getView(today, null, lv);
		assertEquals(0xFFFDD017, header.getCurrentTextColor());
		// Headers can't be clicked, and the test expects the new note in the row right below
		// today's header.
		assertFalse(lv.getAdapter().isEnabled(today));
		assertEquals(id, lv.getAdapter().getItemId(today + 1));

		click(lv, today + 1);
		assertEquals(id, nextIntent(w).getLongExtra("mSelectedId", -1));
	}

	@Test
	public void backAndForwardAcrossTheYearsEnd() {
		GridCalendarMonth g = CalendarTest.calendar();
		// Month is zero-based, so each down key moves one month forward until December (11).
		for (int m = CalendarTest.month(g).getTime().month; m < 11; m++) {
			CalendarTest.month(g).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			CalendarTest.slide();
		}
		MyMonthView v = CalendarTest.month(g);
		// The first tap selects day 30 and the second opens its week, whose next week runs into
		// the new year.
		CalendarTest.tap(v, 30);
		CalendarTest.tap(v, 30);
		ListCalendarWeek w = follow(g);
		Calendar start = weekStart(v.getSelectedTimeInMillis());
		assertEquals(label(start), weekLabel(w));

		w.findViewById(R.id.iv_forward).performClick();
		// Forward moves one week on; the two back presses move 14 days from there, to the week
		// before the start.
		start.add(Calendar.DATE, 7);
		assertEquals(label(start), weekLabel(w));
		w.findViewById(R.id.iv_back).performClick();
		w.findViewById(R.id.iv_back).performClick();
		start.add(Calendar.DATE, -14);
		assertEquals(label(start), weekLabel(w));
	}

	@Test
	public void longPressEditDeleteAndShare() {
		long id = mDb.createNote("Now", "Now\nnote", System.currentTimeMillis(), 0, "18-0-0-10-0-0-0", "Day");
		ListCalendarWeek w = thisWeek();
		ListView lv = w.findViewById(R.id.lv_01);
		int row = -1;
		// Finds the note's row by its id; rows are headers and notes mixed.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) if (lv.getAdapter().getItemId(i) == id) row = i;
		int count = lv.getAdapter().getCount();

		// Context item 0 opens the editor for the note, passing its id as mSelectedId.
		contextMenu(w, lv, row, 0);
		assertEquals(id, nextIntent(w).getLongExtra("mSelectedId", -1));

		// Item 2 with choice 1 shares the note; the chooser intent carries the send intent in
		// EXTRA_INTENT, and its text ends with the note's body.
		contextMenu(w, lv, row, 2);
		pick(dialog(), 1);
		Intent send = nextIntent(w).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Now\nnote"));

		// Item 1, once confirmed, marks the note as trashed with "T" in ztxt2 and removes it from
		// the list.
		contextMenu(w, lv, row, 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("T", column(id, "ztxt2"));
		assertTrue(lv.getAdapter().getCount() < count);
	}

	@Test
	public void newNoteSortOrderAndDetailLevel() {
		ListCalendarWeek w = thisWeek();
		ListView lv = w.findViewById(R.id.lv_01);
		// mExtraTime is the time the week was opened for; a note made from menu item 0 gets it as
		// its created value.
		long shown = w.getIntent().getLongExtra("mExtraTime", 0);

		menu(w, 0);
		assertEquals(String.valueOf(shown), column(nextIntent(w).getLongExtra("mSelectedId", -1), "created"));

		menu(w, 2);
		pick(dialog(), 1);
		// Option 1 of the sort dialog is stored as newest first.
		assertEquals("created DESC, groupid ASC", MainTest.prefs().getString("sort_order_calendar", null));
		String first = rowText(lv, 0, R.id.date);
		String last = null;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItemViewType(i) == 0) last = rowText(lv, i, R.id.date);
		}
		assertTrue(first.compareTo(last) != 0);
		// Row 0 is a header, so row 1 is the first note; under newest first, its created time must
		// be later than that of the last row.
		long firstId = lv.getAdapter().getItemId(1);
		long lastId = lv.getAdapter().getItemId(lv.getAdapter().getCount() - 1);
		assertTrue(Long.parseLong(column(firstId, "created")) > Long.parseLong(column(lastId, "created")));

		assertTrue(((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_body)).isSingleLine());
		// Menu item 6, option 1 sets detail_level2 to 1, and the body then wraps over more than
		// one line.
		menu(w, 6);
		pick(dialog(), 1);
		assertEquals(1, MainTest.prefs().getInt("detail_level2", -1));
		assertFalse(((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_body)).isSingleLine());
	}

	@Test
	public void emptyWeekShowsNoDataAndNewNoteIsDatedInIt() {
		ListCalendarWeek w = thisWeek();
		// Three forward steps land 21 days ahead, a week the test expects to be empty.
		for (int i = 0; i < 3; i++) w.findViewById(R.id.iv_forward).performClick();
		assertEquals(View.VISIBLE, w.findViewById(R.id.tv_nodata).getVisibility());
		assertEquals(View.GONE, w.findViewById(R.id.lv_01).getVisibility());

		menu(w, 0);
		Calendar shown = weekStart(System.currentTimeMillis());
		shown.add(Calendar.DATE, 21);
		// A new note made from an empty week is dated one second (1000 ms) after that week's first
		// moment.
		assertEquals(String.valueOf(shown.getTimeInMillis() + 1000),
				column(nextIntent(w).getLongExtra("mSelectedId", -1), "created"));
	}
}
