/*
 * Launches Main under Robolectric, takes the intent Main fires during setup and builds the
 * activity it names with that same intent, so the screen gets Main's extras. It then prints the
 * screen's visible views as an indented text outline. print walks the view tree recursively: list
 * rows are built from their adapter, a text view with text is printed on its own line, and in
 * other groups the plain text children share one row.
 */
package com.britenex.starnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of the start (README): launches Main in Robolectric, follows the activity Main
 * starts and prints what that screen shows. Not run by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The rest of the test depends on Main starting an activity while it is being set up.
		Intent next = shadowOf(main).getNextStartedActivity();
		Class<? extends Activity> screen =
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		System.out.println("== " + screen.getSimpleName());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			// Each row is built fresh from the adapter and printed two spaces deeper; a list with
			// no adapter or no items prints nothing.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				print(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = g.getChildAt(i);
				// Button extends TextView, so it is left out here and printed by the recursive
				// call, before the joined row; e.g. children "A", "B" and a button "OK" print "OK"
				// and then "A  B".
				if (c instanceof TextView && !(c instanceof android.widget.Button) && c.getVisibility() == View.VISIBLE) {
					row.append(row.length() > 0 ? "  " : "").append(((TextView) c).getText());
				} else {
					print(c, indent);
				}
			}
			if (row.length() > 0) System.out.println(indent + row);
		}
	}
}
