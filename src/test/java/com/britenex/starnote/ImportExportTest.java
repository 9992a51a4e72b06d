/*
 * Tests importing a file from external storage as a note and exporting the notes as text or CSV.
 * The import test builds a folder holding two text files and an image. It walks the import
 * screen's file list into that folder, checks that only the text files open a preview dialog, and
 * checks that Import stores each file under the "Imported" label. The export tests use the export
 * helper to answer the format, file type and target dialogs in that order, wait for the work to
 * finish, then read the one folder the export wrote.
 */
package com.britenex.starnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.britenex.starnote.data.MyApp;
import com.britenex.starnote.util.IOUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/** Import of a file as a note, and export of all notes. */
public class ImportExportTest extends AppTest {

	/**
	 * Scans every adapter row for one whose text2 field equals name. It throws instead of
	 * returning -1, so a missing row fails the test at the lookup and the message names the row.
	 */
	static int row(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (rowText(lv, i, R.id.text2).equals(name)) return i;
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void importATextFileAsANote() {
		// mkdirs runs first because stringIntoFile writes into this folder.
		File dir = new File(Environment.getExternalStorageDirectory(), "notes");
		dir.mkdirs();
		IOUtils.stringIntoFile(new File(dir, "shop.txt"), "Milk", false);
		IOUtils.stringIntoFile(new File(dir, "pic.png"), "PNG", false);
		IOUtils.stringIntoFile(new File(dir, "todo.txt"), "Eggs", false);

		MyPref pref = settings();
		clickPref(pref, "import");
		PrefImport screen = follow(pref);
		ListView lv = screen.findViewById(R.id.lv_01);
		// The first row is not "..", so the screen starts in a folder that shows no parent entry.
		assertFalse(rowText(lv, 0, R.id.text2).equals(".."));
		click(lv, row(lv, "notes/"));
		assertEquals("Folder: " + dir.getPath(), text(screen.getWindow().getDecorView(), R.id.tv_currDir));

		click(lv, row(lv, "pic.png"));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		click(lv, row(lv, "shop.txt"));
		AlertDialog d = dialog();
		String shown = shadowOfMessage(d);
		// "Milk" is four ASCII characters, hence "Size: 4 B". The message lists name, size and
		// time, then a blank line, then the file's text.
		assertTrue(shown, shown.startsWith("Name: shop.txt\nSize: 4 B\nTime: "));
		assertTrue(shown.endsWith("\n\nMilk"));
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Imported as a note", toast());

		// The title is the file name without ".txt". The body is that title, a blank line, then
		// the file text: "shop" + "\n\n" + "Milk".
		android.database.Cursor c = mDb.fetchAllNoteForListByLabel(new String[]{"title", "body"}, "Imported", null);
		assertTrue(c.moveToFirst());
		assertEquals("shop", c.getString(0));
		assertEquals("shop\n\nMilk", c.getString(1));
		c.close();

		// The next file's dialog shows that file, and Import takes its text.
		click(lv, row(lv, "todo.txt"));
		assertTrue(shadowOfMessage(dialog()).startsWith("Name: todo.txt\n"));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		c = mDb.fetchAllNoteForListByLabel(new String[]{"body"}, "Imported", "title ASC");
		assertTrue(c.moveToLast());
		assertEquals("todo\n\nEggs", c.getString(0));
		c.close();

		// ".." climbs back to the top folder, which has none.
		click(lv, 0);
		// Row 0 is "..", which moves up to the parent folder; that folder shows no ".." of its
		// own.
		assertEquals("Folder: " + dir.getParent(), text(screen.getWindow().getDecorView(), R.id.tv_currDir));
		assertFalse(rowText(lv, 0, R.id.text2).equals(".."));
	}

	static String shadowOfMessage(AlertDialog d) {
		return org.robolectric.Shadows.shadowOf(d).getMessage().toString();
	}

	/** Runs an export with the given format, file type and target choices. */
	static PrefExport1 export(int format, int fileType, int target) throws InterruptedException {
		MyPref pref = settings();
		clickPref(pref, "export");
		PrefExport1 screen = follow(pref);
		screen.findViewById(R.id.btn_format).performClick();
		pick(dialog(), format);
		if (screen.findViewById(R.id.btn_filetype).isEnabled()) {
			screen.findViewById(R.id.btn_filetype).performClick();
			pick(dialog(), fileType);
		}
		screen.findViewById(R.id.btn_target).performClick();
		pick(dialog(), target);
		screen.findViewById(R.id.btn_export).performClick();
		waitForWork();
		return screen;
	}

	static File exportFolder() {
		// Expects exactly one entry in the export directory, so each test can run only one export
		// before reading this folder.
		File[] dirs = new File(MyApp.EXPORT_DIR).listFiles();
		assertEquals(1, dirs.length);
		return dirs[0];
	}

	@Test
	public void txtOneFilePerNote() throws Exception {
		// Choices 0, 0, 0 write one .txt file per note, named by title. After sorting, "Alice
		// blue.txt" comes first of the 9.
		export(0, 0, 0);
		assertEquals("9 note(s) exported", toast());
		String[] names = exportFolder().list();
		Arrays.sort(names);
		assertEquals(9, names.length);
		assertEquals("Alice blue.txt", names[0]);
		String text = IOUtils.stringFromFile(new File(exportFolder(), "Beige.txt"));
		// Each per-note file starts with a newline, then Title and Created. Label and Star come
		// next, followed by the title and the body.
		assertTrue(text.startsWith("\nTitle: Beige\nCreated: "));
		assertTrue(text.contains("\nLabel: Taking\nStar: Blue\nBeige\n\n"));
	}

	@Test
	public void txtOneFileByEmail() throws Exception {
		// File type 1 writes every note into "All notes.txt", and target 1 starts a mail that
		// attaches it.
		PrefExport1 screen = export(0, 1, 1);
		File all = new File(exportFolder(), "All notes.txt");
		String text = IOUtils.stringFromFile(all);
		// Counts separators as pieces minus one, so 9 notes give 10 pieces. This holds only while
		// text follows the last separator, because split drops trailing empty pieces.
		assertEquals(9, text.split("_________________________").length - 1);
		Intent mail = nextIntent(screen);
		assertEquals("message/rfc822", mail.getType());
		assertEquals(Uri.fromFile(all), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void anExportEndsAfterItsScreenIsGone() throws Exception {
		MyPref pref = settings();
		clickPref(pref, "export");
		// The controller lets the test destroy the screen. Export is pressed without picking any
		// choices, and destroyDuringWork returns the toast shown after the screen is gone.
		ActivityController<PrefExport1> screen = followController(pref);
		screen.get().findViewById(R.id.btn_export).performClick();
		assertEquals("9 note(s) exported", destroyDuringWork(screen));
	}

	@Test
	public void csvQuotesEveryFieldAndDoublesQuotes() throws Exception {
		// Adds a tenth note whose title and body hold double quotes, and whose body also holds a
		// newline.
		mDb.createNote("Say \"hi\"", "Say \"hi\"\nnow", 0, 1, "18-0-0-10-0-0-0", "Quotes");
		PrefExport1 screen = export(1, 0, 0);
		// CSV disables the file-type choice, so export() skips that dialog.
		assertFalse(screen.findViewById(R.id.btn_filetype).isEnabled());
		assertEquals("Success\n10 note(s) exported", toast());
		String csv = IOUtils.stringFromFile(new File(exportFolder(), "All notes.csv"));
		String[] lines = csv.split("\n");
		assertEquals("\"No\",\"Title\",\"Body\",\"Created\",\"Label\",\"Star\",\"Trash\"", lines[0]);
		// Each embedded quote is doubled, and the newline stays inside the quoted Body field.
		assertTrue(csv.contains(",\"Say \"\"hi\"\"\",\"Say \"\"hi\"\"\nnow\",\""));
		// The added note's row ends with its label, its star name and the trash flag "N".
		assertTrue(csv.contains("\",\"Quotes\",\"Violet\",\"N\"\n"));
	}
}
