/*
 * Tests the settings screen. Each entry key starts a screen, a help page or a developer mail, and
 * the start-screen and editor-mode choices are stored and used later. Help pages load a
 * per-language HTML asset under help/help-<lang>, with buttons to contact, open the store and
 * close.
 */
package com.britenex.starnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Scanner;

/** The settings and the help pages. */
public class SettingsHelpTest extends AppTest {

	/**
	 * Clicks the entry and returns the intent that click started.
	 */
	static Intent open(MyPref pref, String key) {
		clickPref(pref, key);
		return nextIntent(pref);
	}

	/**
	 * A plain contact mail with subject but no text, unlike the crash report in MainTest.
	 */
	static void assertMailToDeveloper(Intent mail) {
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@notes.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("StarNote", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertNull(mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void eachEntryOpensItsScreen() {
		MyPref pref = settings();
		Intent theme = open(pref, "default_theme");
		assertEquals(PrefTheme3.class.getName(), theme.getComponent().getClassName());
		// From settings the theme and star screens get -1 rather than a note id; StarThemeTest
		// shows these screens saving to the defaults.
		assertEquals(-1, theme.getLongExtra("mSelectedId", 0));
		Intent star = open(pref, "default_groupid");
		assertEquals(PrefStar.class.getName(), star.getComponent().getClassName());
		assertEquals(-1, star.getLongExtra("mSelectedId", 0));
		assertEquals(PrefImport.class.getName(), open(pref, "import").getComponent().getClassName());
		assertEquals(PrefExport1.class.getName(), open(pref, "export").getComponent().getClassName());
		assertEquals(PrefTransferTo.class.getName(), open(pref, "data_transfer").getComponent().getClassName());
		assertEquals(PrefTrash.class.getName(), open(pref, "trash").getComponent().getClassName());
		assertEquals(5, open(pref, "intro").getIntExtra("mMessageType", -1));
		assertEquals(2, open(pref, "faq").getIntExtra("mMessageType", -1));
		assertEquals(0, open(pref, "about").getIntExtra("mMessageType", -1));
		assertEquals(6, open(pref, "new_features").getIntExtra("mMessageType", -1));
		// new_features and advertisement both open message type 6.
		assertEquals(6, open(pref, "advertisement").getIntExtra("mMessageType", -1));
		assertMailToDeveloper(open(pref, "problem_report"));
		assertMailToDeveloper(open(pref, "header"));

		Preference vibrate = pref.findPreference("vibrate");
		// The vibrate entry is disabled, matching the startup repair in MainTest that turns it
		// off.
		assertFalse(vibrate.isEnabled());
		assertEquals("Vibrate on long press (for Android 1.x)", vibrate.getSummary());
	}

	@Test
	public void chosenStartScreenAndEditorModeAreUsed() {
		MyPref pref = settings();
		clickPref(pref, "default_view");
		// Choice 2 stores "calendar" and choice 1 of the editor mode stores "display".
		pick(dialog(), 2);
		assertEquals("calendar", MainTest.prefs().getString("default_view", null));
		clickPref(pref, "noteeditor_view");
		pick(dialog(), 1);
		assertEquals("display", MainTest.prefs().getString("noteeditor_view", null));

		// The app now starts in the calendar. Its menu item 4 leads to a note list, and the first
		// note opens with tv_body01 visible.
		GridCalendarMonth g = (GridCalendarMonth) startApp();
		menu(g, 4);
		ListNote notes = follow(g);
		click((ListView) notes.findViewById(R.id.lv_01), 0);
		EditNote e = follow(notes);
		assertEquals(View.VISIBLE, e.findViewById(R.id.tv_body01).getVisibility());
	}

	/**
	 * Each pair is a settings key and the asset file its help page loads.
	 */
	static final String[][] PAGES = {{"faq", "faq1.html"}, {"about", "about.html"}, {"intro", "intro.html"}, {"new_features", "newfeature.html"}};

	/** Opens a help page from the settings and checks that it loads its language's asset. */
	static PrefHelp helpPage(MyPref pref, String[] page, String lang) throws Exception {
		clickPref(pref, page[0]);
		PrefHelp help = follow(pref);
		String url = shadowOf((WebView) help.findViewById(R.id.wv_01)).getLastLoadedUrl();
		assertEquals("file:///android_asset/help/help-" + lang + "/" + page[1], url);
		// Opens the same asset to prove it exists and holds HTML; the "\\A" delimiter makes
		// Scanner return the whole stream as one token.
		InputStream in = help.getAssets().open("help/help-" + lang + "/" + page[1]);
		assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("<body"));
		in.close();
		return help;
	}

	@Test
	@Config(qualifiers = "ko")
	public void helpPagesInKorean() throws Exception {
		MyPref pref = settings();
		for (String[] page : PAGES) helpPage(pref, page, "ko");
	}

	@Test
	public void helpPagesWithContactStoreAndClose() throws Exception {
		MyPref pref = settings();
		for (String[] page : PAGES) {
			PrefHelp help = helpPage(pref, page, "en");
			// Only the new_features page shows the store button.
			boolean store = page[0].equals("new_features");
			assertEquals(store ? View.VISIBLE : View.GONE, help.findViewById(R.id.bt_02).getVisibility());

			help.findViewById(R.id.bt_01).performClick();
			assertMailToDeveloper(nextIntent(help));
			if (store) {
				help.findViewById(R.id.bt_02).performClick();
				Intent market = nextIntent(help);
				assertEquals(Intent.ACTION_VIEW, market.getAction());
				assertEquals("market://search?q=StarNote", market.getDataString());
			}
			// bt_03 closes the page; each loop pass opens a fresh help screen from the same
			// settings screen.
			help.findViewById(R.id.bt_03).performClick();
			assertTrue(help.isFinishing());
		}
	}
}
