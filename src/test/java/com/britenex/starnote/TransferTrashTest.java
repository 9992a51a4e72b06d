/*
 * Tests the settings screens for data transfer and trash, and restoring through Backup, all
 * against the seeded database mDb and the helpers of AppTest. transfer writes a pair of files
 * through the screen's button and returns their common base name, which the restore tests then
 * feed to restoreDat or restoreXML. The counts follow from the seed: 9 notes in all, 2 of them
 * labelled Happy and 3 labelled Taking.
 */
package com.britenex.starnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.britenex.starnote.data.DBAdapter;
import com.britenex.starnote.data.MyApp;
import com.britenex.starnote.util.Backup;
import com.britenex.starnote.util.IOUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Data transfer and restore, and the trash. */
public class TransferTrashTest extends AppTest {

	/** Writes a transfer pair from the settings' data transfer screen; returns its base name. */
	String transfer(PrefTransferTo screen) throws InterruptedException {
		// The test's connection stays closed from before the click until waitForWork has returned,
		// then it is reopened for the assertions that follow.
		mDb.close();
		screen.findViewById(R.id.btn_backup).performClick();
		waitForWork();
		mDb.open();
		assertEquals("Transfer files written", toast());
		String[] names = new File(MyApp.TRANSFER_DIR).list();
		// Exactly two names means the folder held nothing else before this transfer: one .data
		// file and one .xml file.
		assertEquals(2, names.length);
		// The base name is cut at the last dot, so "x.data" gives "x"; names[0] may be either file
		// of the pair.
		return names[0].substring(0, names[0].lastIndexOf('.'));
	}

	static PrefTransferTo transferScreen() {
		MyPref pref = settings();
		clickPref(pref, "data_transfer");
		return follow(pref);
	}

	@Test
	public void writeListAndDeleteATransferPair() throws Exception {
		PrefTransferTo screen = transferScreen();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_nodata).getVisibility());
		String base = transfer(screen);
		assertTrue(new File(MyApp.TRANSFER_DIR, base + ".data").isFile());
		assertTrue(new File(MyApp.TRANSFER_DIR, base + ".xml").isFile());
		ListView lv = screen.findViewById(R.id.lv_01);
		assertEquals(1, lv.getAdapter().getCount());
		// The row's second line shows the date, a comma, then 12-hour time with AM or PM.
		assertTrue(rowText(lv, 0, R.id.text2).matches("\\d{4}-\\d\\d-\\d\\d, \\d\\d:\\d\\d:\\d\\d [AP]M"));

		// Context menu item 1 on the only row, once confirmed, deletes both files and brings back
		// the no-data text.
		contextMenu(screen, lv, 0, 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, new File(MyApp.TRANSFER_DIR).list().length);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_nodata).getVisibility());
		assertEquals(View.GONE, lv.getVisibility());
	}

	@Test
	public void aTransferEndsAfterItsScreenIsGone() throws Exception {
		MyPref pref = settings();
		clickPref(pref, "data_transfer");
		ActivityController<PrefTransferTo> screen = followController(pref);
		mDb.close();
		screen.get().findViewById(R.id.btn_backup).performClick();
		// destroyDuringWork destroys the screen while the transfer is still running and returns
		// the toast shown afterwards, so the message must arrive even without its screen.
		String done = destroyDuringWork(screen);
		mDb.open();
		assertEquals("Transfer files written", done);
	}

	@Test
	public void restoreFromTheDataFile() throws Exception {
		String base = transfer(transferScreen());
		// This tenth note is made after the pair was written, so a restore from that pair must
		// bring the count back to 9.
		mDb.createNote("later", "later", 1, 0, "18-0-0-10-0-0-0", "Later");
		String dbPath = mDb.getDBPath();
		mDb.close();

		Backup b = new Backup();
		assertEquals("Success\ndatabase restored",
				b.restoreDat(MyApp.TRANSFER_DIR + File.separator + base + ".data", dbPath));
		mDb.open();
		assertEquals(9, count(mDb.fetchAllNote()));

		File notDb = new File(MyApp.TRANSFER_DIR, "note.txt");
		IOUtils.stringIntoFile(notDb, "just text", false);
		// A readable file with the wrong content and a path that does not exist fail with
		// different messages.
		assertEquals("Failed!\nSource is not right backup file", b.restoreDat(notDb.getPath(), dbPath));
		assertEquals("Failed!\nSource file not readable", b.restoreDat(notDb.getPath() + ".gone", dbPath));
	}

	@Test
	public void restoreFromTheXmlFile() throws Exception {
		String base = transfer(transferScreen());
		File xml = new File(MyApp.TRANSFER_DIR, base + ".xml");
		Backup b = new Backup();
		// The file names the database it came from; here that is the host's path, not the phone's.
		assertEquals("Failed!\nSource is not right backup file", b.restoreXML(xml.getPath(), mDb));

		String fromPhone = IOUtils.stringFromFile(xml).replace(
				"name='" + mDb.getDBPath() + "'", "name='/data/data/com.britenex.starnote/databases/data'");
		File phone = new File(MyApp.TRANSFER_DIR, "phone.xml");
		IOUtils.stringIntoFile(phone, fromPhone, false);
		// Removing the notes first means the 9 counted below can only come from the restored file.
		mDb.deleteNoteForRestore();
		assertEquals("Success\nDatabase restored successfully", b.restoreXML(phone.getPath(), mDb));
		// Ordered by title ascending, the first row is the note titled "Alice blue", and its ztxt1
		// value must survive the round trip.
		android.database.Cursor c = mDb.fetchAllNoteForList(new String[]{"_id", "title", "ztxt1"}, "title ASC");
		assertEquals(9, c.getCount());
		c.moveToFirst();
		assertEquals("Alice blue", c.getString(1));
		assertEquals("Taking", c.getString(2));
		c.close();
	}

	static PrefTrash trash() {
		MyPref pref = settings();
		clickPref(pref, "trash");
		return follow(pref);
	}

	@Test
	public void trashListsViewsRecoversAndDeletes() {
		// Moves the 2 Happy notes into the trash, so the list starts with two rows.
		mDb.updateNoteTrashByLabel("Happy", "T");
		PrefTrash screen = trash();
		ListView lv = screen.findViewById(R.id.lv_01);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(rowText(lv, 0, R.id.tv_text1).matches("Label Happy, created \\d\\d/\\d\\d"));

		click(lv, 0);
		AlertDialog d = dialog();
		// The dialog shows the same text as the row's second line.
		assertEquals(rowText(lv, 0, R.id.tv_text2), ImportExportTest.shadowOfMessage(d));
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Recovered", toast());
		assertEquals(1, lv.getAdapter().getCount());
		// Recovering one note leaves 8 outside the trash and 1 inside it.
		assertEquals(8, count(mDb.fetchAllNote()));

		click(lv, 0);
		// The neutral button deletes the note for good: active plus trashed notes now add up to 8,
		// not 9.
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Deleted", toast());
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(8, count(mDb.fetchAllNote()) + count(mDb.fetchAllNoteInTrash()));
		// The remove-all button is turned off once the trash is empty.
		assertFalse(screen.findViewById(R.id.btn_removeall).isEnabled());
	}

	@Test
	public void deleteAllEmptiesTheTrash() {
		mDb.updateNoteTrashByLabel("Taking", "T");
		PrefTrash screen = trash();
		assertTrue(screen.findViewById(R.id.btn_removeall).isEnabled());
		screen.findViewById(R.id.btn_removeall).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, count(mDb.fetchAllNoteInTrash()));
		// Trashing the 3 Taking notes and emptying the trash leaves the other 6 of the 9.
		assertEquals(6, count(mDb.fetchAllNote()));
		assertFalse(screen.findViewById(R.id.btn_removeall).isEnabled());
	}
}
