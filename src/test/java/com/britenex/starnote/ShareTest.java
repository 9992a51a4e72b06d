/*
 * Tests the four options under the note list's context item 2: save to a file, send as text
 * through a chooser, mail as an attachment, or add a calendar event. Both share overloads open the
 * context menu on row 0 and pick the option. The second overload lets a test prepare the list
 * first or share twice.
 */
package com.britenex.starnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.britenex.starnote.data.MyApp;
import com.britenex.starnote.util.IOUtils;

import org.junit.Test;

import java.io.File;

/** Sending a note (Note1.processShare) from the note list's long press. */
public class ShareTest extends AppTest {

	/** Shares the first listed note (Beige) with the given option. */
	static ListNote share(int option) {
		// Row 0 of the all-notes list is Beige.
		return share(ListNoteTest.allNotes(), option);
	}

	/** Shares the first note the list shows with the given option. */
	static ListNote share(ListNote screen, int option) {
		contextMenu(screen, (ListView) screen.findViewById(R.id.lv_01), 0, 2);
		pick(dialog(), option);
		return screen;
	}

	@Test
	public void saveToFileAddsRowIdForASecondFile() {
		ListNote screen = share(0);
		File f = new File(MyApp.EXPORT_DIR, "Beige.txt");
		assertTrue(toast().startsWith("Success"));
		String text = IOUtils.stringFromFile(f);
		// The saved text starts with Created. A combined label and star line then comes before the
		// title and body.
		assertTrue(text.startsWith("Created: "));
		assertTrue(text.contains("Label: Taking/ Star:Blue\nBeige\n\nThe first step"));

		long id = ((ListView) screen.findViewById(R.id.lv_01)).getAdapter().getItemId(0);
		// Saving the same note again keeps the first file and appends the row id to the new name,
		// e.g. "Beige" + id + ".txt".
		share(screen, 0);
		assertTrue(new File(MyApp.EXPORT_DIR, "Beige" + id + ".txt").isFile());
	}

	@Test
	public void sendAsTextAsksForAnApp() {
		ListNote screen = share(1);
		Intent chooser = nextIntent(screen);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent itself travels inside the chooser's EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("StarNote", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("by Ben Stein"));
	}

	@Test
	public void sendAsAttachmentWritesTheFile() {
		ListNote screen = ListNoteTest.allNotes();
		long id = ((ListView) screen.findViewById(R.id.lv_01)).getAdapter().getItemId(0);
		// Retitles the note to "Beige #2" so the test can see how the file name is formed.
		mDb.updateNoteBody(id, "Beige #2", column(id, "body"));
		share(screen, 2);
		Intent send = nextIntent(screen);
		assertEquals("message/rfc822", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// "Beige #2" becomes "Beige 2.txt": the "#" is dropped from the file name, and the space
		// stays.
		assertEquals("file:///sdcard/StarNote/export/Beige 2.txt", uri.toString());
		assertTrue(new File(uri.getPath()).isFile());
	}

	@Test
	public void addToCalendarIsAOneHourEvent() {
		ListNote screen = share(3);
		Intent event = nextIntent(screen);
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertEquals("Beige", event.getStringExtra("title"));
		long begin = event.getLongExtra("beginTime", 0);
		// Begins three days ahead (3*24*3600*1000 = 259,200,000 ms), allowing a minute of drift.
		assertTrue(Math.abs(begin - System.currentTimeMillis() - 3 * 24 * 3600 * 1000L) < 60000);
		// Ends exactly one hour (3,600,000 ms) after it begins.
		assertEquals(begin + 3600000, event.getLongExtra("endTime", 0));
	}
}
