/*
 * Shows a month calendar grid of notes and lets the user move between months, add a note, or send
 * one day's notes to trash. A ViewSwitcher holds two MyMonthView pages: goTo loads the hidden page
 * with the target month, then slides it in upward or downward. mTime holds the displayed month; it
 * is saved with the instance state and restored in onCreate. The static mIsFromMenu flag is shared
 * by every instance and changes what createNote and the delete dialog do. Notes are read and
 * written through DBAdapter, which is opened and closed around each write.
 */
package com.britenex.starnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.britenex.starnote.data.DBAdapter;
import com.britenex.starnote.util.LangUtil;

import java.util.Calendar;
import java.util.Locale;

public class GridCalendarMonth extends Activity implements ViewSwitcher.ViewFactory, Animation.AnimationListener {

	private ViewSwitcher mSwitcher;
	private Animation mInAnimationPast;
	private Animation mInAnimationFuture;
	private Animation mOutAnimationPast;
	private Animation mOutAnimationFuture;
	/**
	 * Set to true every time the options menu is prepared, and cleared only through setIsFromMenu.
	 * While true, createNote dates the note with the clock rather than the selected day, and the
	 * delete dialog's Yes does nothing.
	 */
	private static boolean mIsFromMenu = false;
	/**
	 * Month currently shown; makeView reads it, so it must be set before the switcher factory is
	 * installed.
	 */
	private Time mTime;
	
    private static final String TAG = "GridCalendarMonth";
    private int mPrefStar;
    private String mPrefTheme;
    private DBAdapter mDbHelper;
    private SharedPreferences mSharedPref; 
    private String mLang;
    /**
     * Comes from intent extras and is 0 when absent; 0 gives the full options menu, and screens
     * opened from that menu get 1.
     */
    private int mExtraStackPosition;
    private long mExtraTime;
    /**
     * Short day names, indexed by Calendar day constant minus one, so the array must be in
     * Calendar order with Sunday first.
     */
    private String[] mDays;
    /**
     * Calendar first-day-of-week constant, 1 (Sunday) to 7 (Saturday).
     */
    private int mStartDay;
    
    private final static int MENU_ITEM_INS_NOTE = 0;
    private final static int MENU_ITEM_LABEL_LIST = 1;
    private final static int MENU_ITEM_PREF = 2;
    private final static int MENU_ITEM_NOTE_LIST = 4;
    private final static int MENU_ITEM_SUB0 = 10;
    private final static int MENU_ITEM_HELP = 11;
    private final static int MENU_ITEM_INTRO = 12;

    
    final static int DIA_DEL = 2;


	@Override
	public View makeView(){
		// The switcher calls this once for each of its two pages when the factory is set, so both
		// start at mTime.
		MyMonthView mv = new MyMonthView(this);
		mv.setLayoutParams(new ViewSwitcher.LayoutParams(ViewSwitcher.LayoutParams.FILL_PARENT, ViewSwitcher.LayoutParams.FILL_PARENT));
		mv.setSelectedTime(mTime);
		return mv;
	}
	
	public void goTo(Time time, boolean animate) {
		TextView tv_title = (TextView)this.findViewById(R.id.tv_title);
		MyMonthView mv = (MyMonthView)mSwitcher.getCurrentView();
		tv_title.setText(formatMonthYear(time));
		Time currentTime = mv.getTime();
		
		if( animate ){
			// Months are counted as year*12+month so that years compare correctly, e.g. Dec 2023 =
			// 24287 and Jan 2024 = 24288. A target in the same month counts as future.
			int currentMonth = currentTime.month + currentTime.year * 12;
			int nextMonth = time.month + time.year * 12;
			// With animate false the switcher keeps whichever animations were set last, if any.
			if( nextMonth < currentMonth ){
				mSwitcher.setInAnimation(mInAnimationPast);
				mSwitcher.setOutAnimation(mOutAnimationPast);
			}else{
				mSwitcher.setInAnimation(mInAnimationFuture);
				mSwitcher.setOutAnimation(mOutAnimationFuture);
			}
		}
		// The hidden page is filled before showNext, so it is already populated when it slides in.
		MyMonthView next = (MyMonthView)mSwitcher.getNextView();
		next.setSelectedTime(time);
		next.reloadEvents();
		next.animationStarted();
		
		mSwitcher.showNext();
		next.requestFocus();
		// Updated last so a following save of instance state stores the new month.
		mTime = time;
	}
	
	/**
	 * Unlike goTo, this resets the visible page in place, with no page switch and no animation.
	 */
	public void goToToday(){
		TextView tv_title = (TextView)this.findViewById(R.id.tv_title);
		MyMonthView mv = (MyMonthView)mSwitcher.getCurrentView();
		Time now = new Time();
		now.set(System.currentTimeMillis());
        now.minute = 0;
        now.second = 0;
        now.normalize(false);
        mTime = now;
		tv_title.setText(formatMonthYear(now));
		mv.setSelectedTime(now);
		mv.reloadEvents();
	}
	
	int getStartDay(){
		return mStartDay;
	}
	
	/**
	 * Only the visible page is reloaded; the hidden page is reloaded when goTo next brings it in.
	 */
	void eventsChanged() {
		MyMonthView view = (MyMonthView) mSwitcher.getCurrentView();		
		view.reloadEvents();
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the in-animations have this listener, so this runs when the incoming page finishes
		// sliding; it is the counterpart of the animationStarted call in goTo.
		MyMonthView monthView = (MyMonthView) mSwitcher.getCurrentView();
		monthView.animationFinished();		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // load values from intent extras
        Bundle extras = getIntent().getExtras(); 
        if(extras != null){
        	mExtraStackPosition = extras.getInt("mExtraStackPosition");
        	mExtraTime = extras.getLong("mExtraTime");
        }
        // A recreated screen shows the month it showed.
        if(savedInstanceState != null){
        	// The intent's value is the default, so it still applies when the saved key is
        	// missing.
        	mExtraTime = savedInstanceState.getLong("EVENT_BEGIN_TIME", mExtraTime);
        }
        // open DB
        mDbHelper = new DBAdapter(this); 
        // get sharedpref manager
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
	    Locale locale = getResources().getConfiguration().locale;
	    // Lowercased for the "ko" check in formatMonthYear.
	    mLang = locale.getLanguage().toLowerCase();        
		// initialize layout
	    setContentView(R.layout.grid_calendar);
    	// Needs mSharedPref, which is set a few lines above.
    	loadPreferences();

		// A missing or zero time falls back to now.
		if( mExtraTime == 0 ){
			mExtraTime = System.currentTimeMillis();
		}

		mTime = new Time();
		mTime.set(mExtraTime);
		mTime.normalize(true);
		
		mStartDay = Calendar.getInstance().getFirstDayOfWeek();
		// Translate to locale start of week
	    int dayOffset = (mStartDay - 1) - 1; // our 7 consts start with 1
		mDays = getResources().getStringArray(R.array.common_short_days); 	
		((TextView)findViewById(R.id.day0)).setText(getDayOfWeekString((dayOffset + 1) % 7 + 1));
		((TextView)findViewById(R.id.day1)).setText(getDayOfWeekString((dayOffset + 2) % 7 + 1));
		((TextView)findViewById(R.id.day2)).setText(getDayOfWeekString((dayOffset + 3) % 7 + 1));
		((TextView)findViewById(R.id.day3)).setText(getDayOfWeekString((dayOffset + 4) % 7 + 1));
		((TextView)findViewById(R.id.day4)).setText(getDayOfWeekString((dayOffset + 5) % 7 + 1));
		((TextView)findViewById(R.id.day5)).setText(getDayOfWeekString((dayOffset + 6) % 7 + 1));
		((TextView)findViewById(R.id.day6)).setText(getDayOfWeekString((dayOffset + 7) % 7 + 1));

		TextView tv_title = (TextView)this.findViewById(R.id.tv_title);
		tv_title.setText(formatMonthYear(mTime));
		
		mSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
		// Calls makeView twice, which is why mTime is set before this line.
		mSwitcher.setFactory(this);
		mSwitcher.getCurrentView().requestFocus();
		mInAnimationPast = AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
		mOutAnimationPast = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
		mInAnimationFuture = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
		mOutAnimationFuture = AnimationUtils.loadAnimation(this, R.anim.slide_up_out);
		// The out-animations get no listener, so onAnimationEnd runs once per switch.
		mInAnimationPast.setAnimationListener(this);
		mInAnimationFuture.setAnimationListener(this);
    }

	
    @Override
    protected void onResume() {
        super.onResume();
        // update layout
        loadJournal();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    
    public void loadPreferences(){
    	mPrefTheme = mSharedPref.getString("default_theme", MyPref.VAL_THEME3);
    	mPrefStar = mSharedPref.getInt("default_groupid", MyPref.VAL_GROUPID);
    }

    @Override
	protected void onSaveInstanceState(Bundle map) {
		super.onSaveInstanceState(map);
		// Read back in onCreate under the same key.
		map.putLong("EVENT_BEGIN_TIME", mTime.toMillis(true));
	}

    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {    	
    	// Runs each time the menu opens, so the static flag is true from the first menu use
    	// onward.
    	mIsFromMenu = true;
    	return super.onPrepareOptionsMenu(menu);
    }
   
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, MENU_ITEM_INS_NOTE, 3, R.string.common_new_note)
    		.setIcon(android.R.drawable.ic_menu_add);
    	// Screens opened from the full menu pass 1, so their calendar menu shows only New note.
    	if(mExtraStackPosition == 0){
    		menu.add(0, MENU_ITEM_LABEL_LIST, 1, R.string.common_label_list)
    			.setIcon(android.R.drawable.ic_menu_agenda);
    		menu.add(0, MENU_ITEM_NOTE_LIST, 2, R.string.common_all_notes)
    	 		.setIcon(R.drawable.ic_menu_grid);
			menu.add(0, MENU_ITEM_PREF, 4, R.string.common_settings)
				.setIcon(android.R.drawable.ic_menu_preferences);
			SubMenu sub0 = menu.addSubMenu(0, MENU_ITEM_SUB0, 5, R.string.common_help)
					.setIcon(android.R.drawable.ic_menu_help);			
    		sub0.add(1, MENU_ITEM_INTRO, 0, R.string.common_intro);
    		sub0.add(1, MENU_ITEM_HELP, 0, R.string.common_faq);
    	}
    	return super.onCreateOptionsMenu(menu);
    }
    
    /** Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();	

        switch (item.getItemId()) {
        // Label list, help and intro use break and return the superclass result; the other cases
        // return true.
        case MENU_ITEM_LABEL_LIST:
        	intent.setClass(this, ListLabel.class);	
        	intent.putExtra("mExtraStackPosition",1);  
        	this.startActivity(intent);
        	break;
        case MENU_ITEM_NOTE_LIST:
        	intent.setClass(this, ListNote.class);	
        	intent.putExtra("mExtraStackPosition",1);  
        	startActivity(intent); 
        	return true;
        case MENU_ITEM_INS_NOTE:
            createNote();
            return true;
        case MENU_ITEM_PREF:
            // open setting activity
          	intent.setClass(this, MyPref.class);	
          	this.startActivity(intent);
            return true;
        case MENU_ITEM_HELP:
        	intent.setClass(this, PrefHelp.class);
        	intent.putExtra("mMessageType",PrefHelp.TYPE_FAQ1);
        	this.startActivity(intent);
        	break;
        case MENU_ITEM_INTRO:
        	intent.setClass(this, PrefHelp.class);
        	intent.putExtra("mMessageType",PrefHelp.TYPE_INTRO);
        	this.startActivity(intent);
        	break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    
    /* DIALOGS */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Unknown ids give null, so no dialog is shown.
        AlertDialog dialog = null;
        switch(id) {
        case DIA_DEL:
            dialog = buildDeleteDayDialog();
            break;
        default:
            break;
        }
        return dialog;
    }

    
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    }
    
    public AlertDialog buildDeleteDayDialog() {
    	/* yes no dialog */
    	AlertDialog.Builder dialogB = new AlertDialog.Builder(this)
    	.setIcon(android.R.drawable.ic_dialog_alert)
    	.setTitle(R.string.gridcalendar_really_delete)
    	.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			// The selected day is ignored whenever the menu flag is set.
    			if (mIsFromMenu){
    				return;
    			}
    			MyMonthView mv = (MyMonthView)mSwitcher.getCurrentView();
    			// Example: a selection of 15 Mar 14:30 gives periodF at 15 Mar 00:00:00.000 and
    			// periodT at 15 Mar 23:59:59.999 local time, inclusive.
    			long created = mv.getSelectedTimeInMillis();
        		Calendar cal = Calendar.getInstance();
        		cal.setTimeInMillis(created);
    			cal.set(Calendar.HOUR_OF_DAY, 0);
    			cal.set(Calendar.MINUTE, 0);
    			cal.set(Calendar.SECOND, 0);
    			cal.set(Calendar.MILLISECOND, 0);
    			long periodF = cal.getTimeInMillis();
    			// Adding a calendar day rather than a fixed number of milliseconds keeps the range
    			// ending just before the next local midnight, even on days with a daylight-saving shift.
    			cal.add(Calendar.DATE, 1);
    			long periodT = cal.getTimeInMillis() - 1;
    			int result1;
    			// send the selected day's notes to trash
    			{
    				mDbHelper.open();
    				// "T" is the trash value written to every note in the range; a positive return
    				// is shown as a count in the toast.
    				result1 = mDbHelper.updateNoteTrashByPeriod(periodF,periodT,"T");
    				if (result1>0){
        				String s1 = getString(R.string.gridcalendar_sent_to_trash_yes1)+result1+" "+getString(R.string.gridcalendar_sent_to_trash_yes2);
	   					Toast.makeText(GridCalendarMonth.this, s1, Toast.LENGTH_LONG).show();
    				}else{
    					String s1 = getString(R.string.gridcalendar_sent_to_trash_no);
						Toast.makeText(GridCalendarMonth.this, s1, Toast.LENGTH_LONG).show();
    				}
    				// Reloads the visible page before the database is closed, so the trashed notes
    				// disappear.
    				loadJournal();
					mDbHelper.close();
    			}
    		}
    	})
    	.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    		}
    	});
    	return (dialogB.create());
    }
        
    void loadJournal(){
        eventsChanged();
   	}
    
    public String formatMonthYear(final Time t) {
       // Korean uses LangUtil with a "yyyyM" pattern; other languages use Time's strftime form,
       // e.g. "March, 2024".
       return mLang.equals("ko") ?
    		LangUtil.getDateString(this.getResources(), t.toMillis(false), "yyyyM")
    		: 
    		t.format("%B, %Y");    		    
    }
    
    
    public static void setIsFromMenu(boolean extra){
    	mIsFromMenu = extra;
    }
    
    
    
    /**
     * Inserts an empty note with label "..." and the preferred star group and theme, then opens
     * EditNote on the new row id.
     */
    public void createNote(){
        String title = "";
		String body="";
		String label="...";
        long created = System.currentTimeMillis();
		// Without the menu flag the note is dated at the day selected in the visible page.
		if (!mIsFromMenu){
			MyMonthView mv = (MyMonthView)mSwitcher.getCurrentView();
			created = mv.getSelectedTimeInMillis();
		}
        mDbHelper.open();
        long noteid=mDbHelper.createNote(title, body, created, mPrefStar, mPrefTheme, label);
        mDbHelper.close();
        Intent intent = new Intent();
	  	intent.setClass(this, EditNote.class);
	  	intent.putExtra("mSelectedId",noteid);
	  	startActivity(intent);
    }
    
	/**
	 * p_day must be 1 to 7; values outside that range index past the array.
	 */
	public String getDayOfWeekString(int p_day) {
	    return mDays[p_day - 1]; // our 7 consts start with 1
	  }

}
