/*
 * Lets the user pick one of six star groups, either for a single note or as the default for new
 * notes. The intent's mSelectedId decides which: a negative id means the default, read from and
 * written to the default_groupid preference, and any other id names a note whose group is changed
 * in the database. onCreate outlines the current group's star and wires each star to goBack with
 * its index, which saves the choice and closes the activity.
 */
package com.britenex.starnote;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.britenex.starnote.data.DBAdapter;

public class PrefStar extends Activity {
	private static final String TAG = "PrefStar";
	/**
	 * Star view ids in group order; a group id is an index into this array, so its length bounds
	 * the valid groups.
	 */
	public static int[] iv_star_grp = {R.id.iv_star0, R.id.iv_star1, R.id.iv_star2,
									 R.id.iv_star3, R.id.iv_star4, R.id.iv_star5};

	private Resources mRes;
	/**
	 * A negative value means the default is being edited instead of a note. It is saved across
	 * recreation, while mGroupId is read again from the intent in onCreate.
	 */
	private long mSelectedId;
	private int mGroupId;
	private DBAdapter mDbHelper;

	private SharedPreferences mSharedPref;
	private SharedPreferences.Editor mSharedPrefEdit;

	private LinearLayout ll_01;
	private ImageView iv_star[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		    // Without extras both fields stay at 0.
		    mSelectedId = extras.getLong("mSelectedId");
		    mGroupId = extras.getInt("mGroupId");
		}

		mRes = getResources();
		mDbHelper = new DBAdapter(this);
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mSharedPrefEdit = mSharedPref.edit();

		if (mSelectedId < 0) {
		    // handle default
			mGroupId = mSharedPref.getInt("default_groupid", MyPref.VAL_GROUPID);
		} else {
		    // handle invalid
			if ((mGroupId < 0) || (mGroupId >= iv_star_grp.length)) {
				// An out-of-range group falls back to VAL_GROUPID, the default of the preference.
				mGroupId = MyPref.VAL_GROUPID;
			}
		}

		setContentView(R.layout.list_star);

		ll_01 = (LinearLayout) findViewById(R.id.ll_01);

		int count = iv_star_grp.length;
		iv_star = new ImageView[count];
		// With mGroupId 2, for example, iv_star[2] gets the white outline and the other five get
		// the normal button background.
		for (int i=0; i<count; i++) {
		    iv_star[i] = (ImageView) findViewById(iv_star_grp[i]);
		    if (i == mGroupId) {
		        // highlight the current star
		        iv_star[i].setBackgroundResource(R.drawable.outline_et_white);
		    } else {
		        iv_star[i].setBackgroundResource(R.drawable.btn_bckground);
		    }
		}
		// Each listener passes its own array index, so star i always selects group i.
		iv_star[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack(0);
			}
        });
		iv_star[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack(1);
			}
        });
		iv_star[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack(2);
			}
        });
		iv_star[3].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack(3);
			}
        });
		iv_star[4].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack(4);
			}
        });
		iv_star[5].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack(5);
			}
        });
	}

	@Override
	protected void onResume() {
		// Row or column layout is chosen again on every resume from the display's current width
		// and height.
		Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d.getWidth() > d.getHeight()) {
			ll_01.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			ll_01.setOrientation(LinearLayout.VERTICAL);
		}
		super.onResume();
	}

	private void goBack(int groupid) {
		if (mSelectedId < 0) {
			mSharedPrefEdit.putInt("default_groupid", groupid);
			// commit writes the preference synchronously, so it is stored before finish closes the
			// activity.
			mSharedPrefEdit.commit();
        } else {
        	// The database is opened only for this one update and then closed.
        	mDbHelper.open();
        	mDbHelper.updateNoteGroupId(mSelectedId, groupid);
        	mDbHelper.close();
        }
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("mSelectedId", mSelectedId);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mSelectedId = savedInstanceState.getLong("mSelectedId");
	}

}
