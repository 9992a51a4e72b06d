/*
 * Tests startup through Main. It checks that invalid stored settings and notes are repaired, valid
 * settings are kept, and default_view picks the first screen. A crash saved by the
 * uncaught-exception handler is offered by mail at the next start, and only once. prefs() returns
 * the app's default SharedPreferences, which the other test classes also read.
 */
package com.britenex.starnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start, and the crash report. */
public class MainTest extends AppTest {

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void startRepairsDataAndSettingsAndOpensLabelList() {
		// Seeds a malformed theme, a star of 9, a sort_order that is not one of the asserted forms
		// and vibrate=true. Row 50 is stored with null ztxt1 and ztxt2.
		prefs().edit().putString("default_theme", "x-99-3").putInt("default_groupid", 9)
				.putString("sort_order", "title; DROP").putBoolean("vibrate", true).commit();
		mDb.createNoteForRestore(50, "t", "t", 1, 1, 2, "18-0-0-10-0-0-0", null, null);

		Activity screen = startApp();

		assertTrue(screen instanceof ListLabel);
		assertEquals("18-0-3-10-0-0-0", prefs().getString("default_theme", null));
		assertEquals(4, prefs().getInt("default_groupid", -1));
		assertEquals("groupid ASC", prefs().getString("sort_order", null));
		// Startup turns vibrate off even though it was set to true.
		assertFalse(prefs().getBoolean("vibrate", true));
		Cursor c = mDb.fetchNote(new String[]{"ztxt1", "ztxt2"}, 50);
		c.moveToFirst();
		// The null columns are filled with "..." and "N".
		assertEquals("...", c.getString(0));
		assertEquals("N", c.getString(1));
		c.close();
	}

	@Test
	public void startKeepsValidSettings() {
		prefs().edit().putString("default_theme", "24-2-6-10-6-1-2").putInt("default_groupid", 0)
				.putString("sort_order", "created DESC").commit();
		// A star of 0 and "created DESC" pass unchanged, so 0 lies inside the accepted range.
		startApp();
		assertEquals("24-2-6-10-6-1-2", prefs().getString("default_theme", null));
		assertEquals(0, prefs().getInt("default_groupid", -1));
		assertEquals("created DESC", prefs().getString("sort_order", null));
	}

	@Test
	public void defaultViewSettingChoosesTheFirstScreen() {
		prefs().edit().putString("default_view", "note").commit();
		// Each startApp call starts Main afresh and rereads default_view.
		assertTrue(startApp() instanceof ListNote);
		prefs().edit().putString("default_view", "calendar").commit();
		assertTrue(startApp() instanceof GridCalendarMonth);
	}

	@Test
	public void crashIsSavedAndOfferedToTheDeveloperAtNextStart() {
		Main first = Robolectric.buildActivity(Main.class).setup().get();
		// Discards the screen the first start opened, so later reads see only the second start's
		// intents.
		nextIntent(first);
		// Calls the process-wide handler as a crash on this thread would.
		Thread.getDefaultUncaughtExceptionHandler()
				.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

		// The second start finds the saved report and starts both the mail and the list screen.
		Main second = Robolectric.buildActivity(Main.class).setup().get();
		// The screen is started after the e-mail, so it comes first off the stack.
		assertEquals(ListLabel.class.getName(), nextIntent(second).getComponent().getClassName());
		Intent mail = nextIntent(second);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@notes.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body begins with the app's report message and then includes the exception's class
		// and message.
		assertTrue(body.startsWith(first.getString(R.string.oth_PostMortemReportExceptionHandler_msg)));
		assertTrue(body.contains("IllegalStateException: boom"));

		// The report is offered once.
		Main third = Robolectric.buildActivity(Main.class).setup().get();
		// On the third start only the list screen is started, so the report is gone after being
		// offered.
		assertEquals(ListLabel.class.getName(), nextIntent(third).getComponent().getClassName());
		assertEquals(null, nextIntent(third));
	}
}
