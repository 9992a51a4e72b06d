package com.britenex.starnote;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.britenex.starnote.data.DBAdapter;
import com.britenex.starnote.data.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Drives the app as a user does: from Main's start, following each activity a screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected DBAdapter mDb;

	@Before
	public void openDb() {
		mDb = new DBAdapter(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void cleanUp() {
		mDb.close();
		delete(new File(MyApp.BASE_DIR));
	}

	static void delete(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++) delete(files[i]);
		f.delete();
	}

	/** Starts the app at Main and returns the screen Main opens. */
	static Activity startApp() {
		return follow(Robolectric.buildActivity(Main.class).setup().get());
	}

	/** Builds and shows the activity that from started last. */
	static <T extends Activity> T follow(Activity from) {
		return AppTest.<T>followController(from).get();
	}

	/** As follow, with the controller that drives the activity's life cycle. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> followController(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		try {
			Class<T> c = (Class<T>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(c, next).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static Intent nextIntent(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a screen's background work: until its progress dialog is dismissed. */
	static void waitForWork() throws InterruptedException {
		for (int i = 0; i < 500 && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	/**
	 * Destroys a screen, as on rotation, while its background work runs: its progress dialog goes
	 * with it. Returns the toast the work ends with.
	 */
	static String destroyDuringWork(ActivityController<?> screen) throws InterruptedException {
		android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		assertFalse("progress dialog left showing", progress.isShowing());
		for (int i = 0; i < 500 && toast() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		return toast();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a dialog's button and lets its work run. */
	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	/** Clicks the dialog's list item at position. */
	static void pick(AlertDialog d, int position) {
		shadowOf(d).clickOnItem(position);
		idle();
	}

	static void menu(Activity a, int id) {
		shadowOf(a).clickMenuItem(id);
		idle();
	}

	/** Long-presses the list row at position and picks the context menu item with that id. */
	static void contextMenu(Activity a, AdapterView<?> list, int position, int id) {
		if (list.getChildAt(position - list.getFirstVisiblePosition()) == null) {
			list.setSelection(position);
			idle();
		}
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		idle();
		AlertDialog d = dialog();
		ListAdapter items = d.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((android.view.MenuItem) items.getItem(i)).getItemId() == id) {
				pick(d, i);
				return;
			}
		}
		throw new AssertionError("no context menu item " + id);
	}

	static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getAdapter().getItemId(position));
		idle();
	}

	/** Row count of a cursor, which is closed. */
	static int count(android.database.Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	/** One column of a note's row. */
	String column(long id, String column) {
		android.database.Cursor c = mDb.fetchNote(new String[]{column}, id);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	/** Clicks a settings entry as the user taps it in the list. */
	static void clickPref(android.preference.PreferenceActivity a, String key) {
		ListView lv = a.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof android.preference.Preference
					&& key.equals(((android.preference.Preference) item).getKey())) {
				lv.performItemClick(null, i, lv.getAdapter().getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no setting " + key);
	}

	/** The screen a label list menu item opens, from the app's start. */
	static <T extends Activity> T fromLabelMenu(int item) {
		Activity labels = startApp();
		menu(labels, item);
		return follow(labels);
	}

	/** The settings screen, opened from the label list's menu. */
	static MyPref settings() {
		return fromLabelMenu(2);
	}

	static int drawableOf(android.widget.ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of a view in the list row at position. */
	static String rowText(AdapterView<?> list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}
}
