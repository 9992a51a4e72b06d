/*
 * An Android screen for viewing and editing one stored note, picked by the id passed in the
 * launching intent. The note's body, label, creation time, group and theme are read from the
 * database in onResume, and the database is closed again in onPause. A mode string switches the
 * screen between "edit" and "display"; label and body are written back only when edit mode is left
 * or the screen pauses. Dialogs and pickers change the label, the creation date and time, the
 * trash flag and which of five screen elements are shown. Each change is saved at once, and the
 * element choices are stored in shared preferences.
 */
package com.britenex.starnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.britenex.starnote.data.DBAdapter;
import com.britenex.starnote.data.Label1;
import com.britenex.starnote.data.Star1;
import com.britenex.starnote.data.Theme3;
import com.britenex.starnote.util.LangUtil;
import com.britenex.starnote.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The note id is the only input from the caller; every other note field is reloaded from the
 * database on each resume, so changes made in PrefStar or PrefTheme3 show up when this screen
 * returns.
 */
public class EditNote extends Activity
{
    private static final String TAG = "NoteEdit"; // Tag for debugging

    /**
     * Single-line layout, used when the display is taller than it is wide; an AM/PM suffix from
     * Util is appended after it.
     */
    private static final SimpleDateFormat sdf2 = new SimpleDateFormat("M/d, EEE, h:mm"); // For time display
    /**
     * Two-line layout, with the time on its own line, used when the display is wider than it is
     * tall.
     */
    private static final SimpleDateFormat sdf3 = new SimpleDateFormat("M/d,EEE\nh:mm"); // For time display

    // Menu item ID
    private static final int
        MENU_ITEM_EDITABLE = 0,
        MENU_ITEM_DEL_NOTE = 1,
        MENU_ITEM_DISP_OPTION = 2,
        MENU_ITEM_LABEL = 3,
        MENU_ITEM_DATE = 4,
        MENU_ITEM_THEME = 5;

    // Dialog ID
    private static final int
        DIA_DEL_NOTE = 0,
        DIA_UPD_LABEL = 3,
        DIA_DISP_OPTION = 8;

    // Values from calling activity
    private long mSelectedId;

    // Values read from database
    private String mLabel, mBody, mTheme;
    /**
     * Creation time in epoch milliseconds; the date and time pickers rewrite it and store it
     * straight away.
     */
    private long mCreated;
    /**
     * Used as an index into Star1.ICON_IMAGES and passed on to PrefStar.
     */
    private int mGroupId;

    // Members
    private InputMethodManager mIMM;
    private String mLang = null;
    private Display mDisplay;
    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor mSharedPrefEdit;
    /**
     * Holds "edit" or "display" and steers getBody, showhideElem, saving and the menu title; it
     * starts from the "noteeditor_view" preference, may be replaced by saved state, and becomes
     * "edit" whenever the body is empty.
     */
    private String mCurrMode;
    private DBAdapter mDbHelper;
    private Calendar mCalendar;
    /**
     * Cached date and time parts of mCreated, filled in onResume; they seed the pickers and are
     * kept in step when a date or time is set.
     */
    private int mYear, mMonthOfYear, mDayOfMonth, mHourOfDay, mMinute;
    private Label1 mLabel1;
    /**
     * Holds the list shown by the label dialog so its click handler can turn a position back into
     * a label string.
     */
    private String[] mLabelArray;

    // For user preferences
    public static final String[] SCREEN_ELEMS_PREF = {
        "showhide_elem0",
        "showhide_elem1",
        "showhide_elem2",
        "showhide_elem3",
        "showhide_elem4",
    };
    /**
     * Both pref keys and mScreenElems are indexed from 0 to this count minus one, so the two
     * arrays must have the same length.
     */
    public static final int SCREEN_ELEM_COUNT = SCREEN_ELEMS_PREF.length;
    /**
     * Visibility flags by index: 0 label, 1 star, 2 time, 3 theme button, 4 mode button.
     * loadPreferences overwrites the defaults, and the same array supplies the checked states of
     * the screen-elements dialog.
     */
    private boolean[] mScreenElems = new boolean[]{
        true,
        true,
        true,
        true,
        true,
    };

    // Widgets
    private EditText et_label;
    /**
     * Label and body each have an editable and a read-only view; getBody shows one of each pair
     * according to the mode.
     */
    private TextView tv_label, tv_time;
    private ImageView iv_label, iv_mode, iv_star;
    private MyTextView tv_body01;
    private MyEditText et_body01;
    private LinearLayout ll_00;
    private ImageView iv_theme;

    /**
     * Only views and listeners are set up here; note data is loaded in onResume, because the
     * database is open only between onResume and onPause.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Receive values passed from calling activity
        Bundle extras = getIntent().getExtras();
        // With no extras, mSelectedId stays 0.
        if(extras != null)
        {
            mSelectedId = extras.getLong("mSelectedId");
        }

        // Get input method manager
        mIMM = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // Current language code
        mLang = getResources().getConfiguration().locale.getLanguage().toLowerCase();

        // For sqlite
        mDbHelper = new DBAdapter(this);
        // Label1 shares this DBAdapter, so label lookups depend on the database being opened in
        // onResume.
        mLabel1 = new Label1(this, mDbHelper);

        // For user preferences
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is kept for the activity's lifetime; the screen-elements dialog commits
        // through it on each toggle.
        mSharedPrefEdit = mSharedPref.edit();

        // Display
        mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Content view
        setContentView(R.layout.edit_note);

        ll_00 = (LinearLayout)findViewById(R.id.ll_00);
        iv_label = (ImageView)findViewById(R.id.iv_label);
        et_label = (EditText)findViewById(R.id.et_label);
        tv_label = (TextView)findViewById(R.id.tv_label);
        iv_star = (ImageView)findViewById(R.id.iv_star);
        et_body01 = (MyEditText)findViewById(R.id.et_body01);
        tv_body01 = (MyTextView)findViewById(R.id.tv_body01);
        tv_time = (TextView)findViewById(R.id.tv_time);
        iv_mode = (ImageView)findViewById(R.id.iv_mode);
        iv_theme = (ImageView)findViewById(R.id.iv_theme);
        // Lets long read-only text scroll inside the display view.
        tv_body01.setMovementMethod(new ScrollingMovementMethod());

        // Register click events
        iv_mode.setOnClickListener(
            new ImageView.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Saving comes before the mode switch because saveLabelAndBody writes only
                    // while the mode is still "edit"; reversing the order would drop the typed
                    // text.
                    if(mCurrMode.equals("edit"))
                    {
                        saveLabelAndBody();
                        mCurrMode = "display";
                    }
                    else
                    {
                        mCurrMode = "edit";
                    }
                    getBody();
                }
            }
        );
        // Opens the star settings for this note; onResume rereads groupid afterwards, so the icon
        // refreshes on return.
        iv_star.setOnClickListener(
            new ImageView.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent();
                    i.setClass(EditNote.this, PrefStar.class);
                    i.putExtra("mSelectedId", mSelectedId);
                    i.putExtra("mGroupId", mGroupId);
                    startActivity(i);
                }
            }
        );
        // Opens the theme chooser with the current theme; onResume reloads the theme and reapplies
        // it on return.
        iv_theme.setOnClickListener(
            new ImageView.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent();
                    i.setClass(EditNote.this, PrefTheme3.class);
                    i.putExtra("mSelectedId", mSelectedId);
                    i.putExtra("mTheme", mTheme);
                    startActivity(i);
                }
            }
        );
        tv_label.setOnClickListener(
            new TextView.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Removing the managed dialog first forces onCreateDialog to build it again,
                    // so the label list is fetched fresh each time instead of reusing the first
                    // cached list.
                    removeDialog(DIA_UPD_LABEL);
                    showDialog(DIA_UPD_LABEL);
                }
            }
        );
        iv_label.setOnClickListener(
            new ImageView.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeDialog(DIA_UPD_LABEL);
                    showDialog(DIA_UPD_LABEL);
                }
            }
        );
        // Tapping the time starts the date picker, which then leads on to the time picker.
        tv_time.setOnClickListener(
            new TextView.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    changeDate();
                }
            }
        );

        // Default mode when no saved state sets it; onResume may still force "edit".
        mCurrMode = mSharedPref.getString("noteeditor_view", "edit");
    }

    @Override
    protected void onResume()
    {
        // Paired with the close in onPause; every database call in this screen runs while it is
        // open.
        mDbHelper.open();

        // Load settings from preferences
        loadPreferences();

        // Field IDs to use with cursor
        String[] proj = {
           "body",
           "created",
           "groupid",
           "theme",
           "ztxt1"
        };

        // Load clicked note data
        Cursor c = mDbHelper.fetchNote(proj, mSelectedId);
        // If no row matches, the fields keep their earlier values.
        if(c.moveToFirst())
        {
            mBody = c.getString(0); // body
            mCreated = c.getLong(1); // created
            mGroupId = c.getInt(2); // groupid
            mTheme = c.getString(3); // theme
            mLabel = c.getString(4); // ztxt1
        }
        c.close();

        // Set initial date
        mCalendar = Calendar.getInstance();
        // Seeds the calendar and cached parts from the stored time so the pickers open on the
        // note's current date and time.
        mCalendar.setTimeInMillis(mCreated);
        mYear = mCalendar.get(Calendar.YEAR);
        mMonthOfYear = mCalendar.get(Calendar.MONTH);
        mDayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
        mHourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
        mMinute = mCalendar.get(Calendar.MINUTE);

        // Calls this class's String overload that styles the views, not Activity.setTheme with a
        // resource id.
        setTheme(mTheme);

        // If no body, go to edit mode
        if(mBody.length() == 0)
        {
            // An empty note opens ready for typing, whatever the saved or preferred mode.
            mCurrMode = "edit";
        }

        // Display body
        getBody();

        // Show/hide screen elements
        for(int i = 0; i < SCREEN_ELEM_COUNT; i++)
        {
            // Runs after getBody because the star icon and the time text are filled in only
            // through showhideElem.
            showhideElem(i, mScreenElems[i]);
        }
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Saving must happen before the close, because saveLabelAndBody writes through mDbHelper.
        saveLabelAndBody();
        mDbHelper.close();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * A missing key reads as true, so an element is shown until the user hides it.
     */
    public void loadPreferences()
    {
        for(int i = 0; i < SCREEN_ELEM_COUNT; i++)
        {
            mScreenElems[i] = mSharedPref.getBoolean(SCREEN_ELEMS_PREF[i], true);
        }
    }

    // Set look&feel related settings
    public void setTheme(String theme)
    {
        // lineSpacing is stored in tenths and used as a multiplier; for example 12 becomes 1.2f,
        // and 10 gives normal spacing.
        Theme3 t = new Theme3();
        Theme3.ThemeData td = t.getTheme(theme);
        float lineSpacingF = (float)td.lineSpacing / 10;

        et_body01.setTextSize(td.textSize);
        et_body01.setLineSpacing(0, lineSpacingF);
        et_body01.setTextColor(Theme3.TEXT_COLOR_LIST[td.textColor]);
        // The background is set on the container only; both body views get the same text styling
        // below.
        ll_00.setBackgroundResource(Theme3.BACKGROUND_DRAWABLES[td.backgroundImage]);
        et_body01.setBullet(td.bullet);
        et_body01.setTypeface(Theme3.getTypeface(this, td.typeface));
        // Only a showLine value of 1 turns the lines on; any other value turns them off.
        et_body01.setLineEnabled(td.showLine == 1);

        tv_body01.setTextSize(td.textSize);
        tv_body01.setLineSpacing(0, lineSpacingF);
        tv_body01.setTextColor(Theme3.TEXT_COLOR_LIST[td.textColor]);
        tv_body01.setBullet(td.bullet);
        tv_body01.setTypeface(Theme3.getTypeface(this, td.typeface));
        tv_body01.setLineEnabled(td.showLine == 1);
    }

    /**
     * The three dialogs are discarded before state is saved, then the note id, label and mode are
     * kept for onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        removeDialog(DIA_DEL_NOTE);
        removeDialog(DIA_UPD_LABEL);
        removeDialog(DIA_DISP_OPTION);

        outState.putLong("mSelectedId", mSelectedId);
        outState.putString("mLabel", mLabel);
        outState.putString("mCurrMode", mCurrMode);
    }

    /**
     * Runs before onResume, so the restored mode takes effect there, and the label is replaced
     * again by the database value when the note row is found.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        mSelectedId = savedInstanceState.getLong("mSelectedId");
        mLabel = savedInstanceState.getString("mLabel");
        mCurrMode = savedInstanceState.getString("mCurrMode");
    }

    // Handle change in orientation or keyboard state
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order values 1 to 6 fix the menu order; the edit-mode item's title and icon are swapped
     * later in onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        menu.add(0, MENU_ITEM_EDITABLE, 1, R.string.common_edit_mode)
            .setIcon(android.R.drawable.ic_menu_edit);
        menu.add(0, MENU_ITEM_DEL_NOTE, 2, R.string.common_delete_note)
            .setIcon(android.R.drawable.ic_menu_delete);
        menu.add(0, MENU_ITEM_DISP_OPTION, 3, R.string.common_disp_option)
            .setIcon(R.drawable.ic_menu_show_list);
        menu.add(0, MENU_ITEM_LABEL, 4, R.string.common_change_label)
            .setIcon(android.R.drawable.ic_menu_agenda);
        menu.add(0, MENU_ITEM_DATE, 5, R.string.common_change_date)
            .setIcon(android.R.drawable.ic_menu_month);
        menu.add(0, MENU_ITEM_THEME, 6, R.string.common_theme)
            .setIcon(R.drawable.ic_menu_theme);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // The item names the mode it switches to: in edit mode it offers display mode, and the
        // reverse.
        if(mCurrMode.equals("edit"))
        {
            menu.findItem(MENU_ITEM_EDITABLE).setTitle(R.string.common_display_mode);
            menu.findItem(MENU_ITEM_EDITABLE).setIcon(android.R.drawable.ic_menu_view);
        }
        else
        {
            menu.findItem(MENU_ITEM_EDITABLE).setTitle(R.string.common_edit_mode);
            menu.findItem(MENU_ITEM_EDITABLE).setIcon(android.R.drawable.ic_menu_edit);
        }
        return true;
    }

    // Item selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // Same toggle as the mode button: save while still in edit mode, switch, then redraw.
            case MENU_ITEM_EDITABLE:
                if(mCurrMode.equals("edit"))
                {
                    saveLabelAndBody();
                    mCurrMode = "display";
                }
                else
                {
                    mCurrMode = "edit";
                }
                getBody();
                break;
            case MENU_ITEM_DEL_NOTE:
                showDialog(DIA_DEL_NOTE);
                break;
            case MENU_ITEM_DISP_OPTION:
                showDialog(DIA_DISP_OPTION);
                break;
            case MENU_ITEM_LABEL:
                // Rebuilt each time for the same reason as the label taps, so the list is current.
                removeDialog(DIA_UPD_LABEL);
                showDialog(DIA_UPD_LABEL);
                break;
            case MENU_ITEM_DATE:
                changeDate();
                break;
            case MENU_ITEM_THEME:
                {
                    Intent i = new Intent();
                    i.setClass(EditNote.this, PrefTheme3.class);
                    i.putExtra("mSelectedId", mSelectedId);
                    i.putExtra("mTheme", mTheme);
                    startActivity(i);
                }
                break;
        }
        return true;
    }

    /**
     * Any id not handled here yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog dialog = null;

        switch(id)
        {
            case DIA_DEL_NOTE:
                dialog = buildDeleteNoteDialog();
                break;
            case DIA_UPD_LABEL:
                dialog = buildChangeLabelDialog();
                break;
            case DIA_DISP_OPTION:
                dialog = buildScreenElementsDialog();
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
    }

    /**
     * The picker opens on the cached date. On confirm, Calendar.set(year, month, day) keeps the
     * hour and minute already in mCalendar, the new time is stored at once, and then the time
     * picker follows; cancelling the date picker never opens it.
     */
    public void changeDate()
    {
        new DatePickerDialog(
            this,
            new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    mYear = year;
                    mMonthOfYear = monthOfYear;
                    mDayOfMonth = dayOfMonth;
                    mCalendar.set(mYear, mMonthOfYear, mDayOfMonth);
                    mCreated = mCalendar.getTimeInMillis();
                    tv_time.setText(getTimeString());

                    int rows = mDbHelper.updateNoteCreated(mSelectedId, mCreated);
                    if(rows <= 0)
                    {
                        String s1 = getString(R.string.noteedit_date_save_fail);
                        Toast.makeText(EditNote.this, s1, Toast.LENGTH_SHORT).show();
                    }

                    changeTime();
                }
            },
            mYear, mMonthOfYear, mDayOfMonth
        ).show();
    }

    /**
     * A 12-hour picker on the cached hour and minute. Seconds and milliseconds already in
     * mCalendar are left unchanged by the five-argument set, so only the date, hour and minute
     * change.
     */
    public void changeTime()
    {
        new TimePickerDialog(
            this,
            new TimePickerDialog.OnTimeSetListener()
            {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                {
                    mHourOfDay = hourOfDay;
                    mMinute = minute;

                    mCalendar.set(mYear, mMonthOfYear, mDayOfMonth, mHourOfDay, mMinute);
                    mCreated = mCalendar.getTimeInMillis();
                    tv_time.setText(getTimeString());

                    int rows = mDbHelper.updateNoteCreated(mSelectedId, mCreated);
                    if(rows <= 0)
                    {
                        String s1 = getString(R.string.noteedit_time_save_fail);
                        Toast.makeText(EditNote.this, s1, Toast.LENGTH_SHORT).show();
                    }
                }
            },
            mHourOfDay, mMinute, false
        ).show();
    }

    /**
     * Yes marks the note with trash flag "T" rather than removing the row, and closes the screen
     * only when at least one row was updated; otherwise the screen stays open with a failure
     * toast.
     */
    public AlertDialog buildDeleteNoteDialog()
    {
        AlertDialog.Builder dialogB = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.listnote_really_delete)
            .setPositiveButton(R.string.common_yes,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        int result1 = mDbHelper.updateNoteTrash(mSelectedId, "T");
                        if(result1 > 0)
                        {
                            String s1 = getString(R.string.common_successfully_deleted);
                            Toast.makeText(EditNote.this, s1, Toast.LENGTH_LONG).show();
                            finish();
                        }
                        else
                        {
                            String s1 = getString(R.string.common_deletion_failed);
                            Toast.makeText(EditNote.this, s1, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            )
            .setNegativeButton(R.string.common_no,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                }
            );
        return dialogB.create();
    }

    /**
     * Each toggle is committed to preferences and applied to the views at once, so the close
     * button has nothing left to do.
     */
    public AlertDialog buildScreenElementsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.noteedit_screen_element)
            .setMultiChoiceItems(
                R.array.screen_elements_desc_lite, mScreenElems,
                new DialogInterface.OnMultiChoiceClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked)
                    {
                        mSharedPrefEdit.putBoolean(SCREEN_ELEMS_PREF[whichButton], isChecked);
                        mSharedPrefEdit.commit();
                        showhideElem(whichButton, isChecked);
                    }
                }
            )
            .setPositiveButton(R.string.common_close,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                }
            );
        return builder.create();
    }

    /**
     * The label list is read when the dialog is built, which is why callers remove the dialog
     * before showing it.
     */
    public AlertDialog buildChangeLabelDialog()
    {
        mLabelArray = mLabel1.getLabelList();

        AlertDialog.Builder dialogB = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.common_label)
            .setItems(mLabelArray,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // In edit mode the choice only fills et_label and is saved with the body
                        // later; in display mode it is saved at once, because saveLabelAndBody
                        // writes nothing in that mode.
                        mLabel = mLabelArray[whichButton];
                        et_label.setText(mLabel);
                        tv_label.setText(getString(R.string.common_label) + ": " + mLabel);
                        if(mCurrMode.equals("display"))
                        {
                            saveLabel();
                        }
                    }
                }
            );
        return dialogB.create();
    }

    // Save data that can be edited
    public void saveLabelAndBody()
    {
        // In display mode the edit views are hidden, and saving their contents is skipped.
        if(!mCurrMode.equals("edit"))
        {
            return;
        }

        mLabel = et_label.getText().toString();
        if(mLabel.length() == 0)
        {
            // A blank label is stored as "..." rather than as an empty string.
            mLabel = "...";
        }

        mBody = et_body01.getText().toString();
        // The stored title is derived from the body on every save, so it always follows the latest
        // text.
        String title = getTitle(mBody);

        int rows = mDbHelper.updateNoteLabelAndBody(mSelectedId, mLabel, title, mBody);

        // A count of zero or less means no row was updated; the user sees a toast and the
        // in-memory values stay as typed.
        if(rows <= 0)
        {
            String s1 = getString(R.string.noteedit_note_save_fail);
            Toast.makeText(EditNote.this, s1, Toast.LENGTH_SHORT).show();
        }
    }

    // Save label only
    public void saveLabel()
    {
        // Reads from et_label, so callers must put the chosen label into that view first.
        mLabel = et_label.getText().toString();
        if(mLabel.length() == 0)
        {
            mLabel = "...";
        }

        int rows = mDbHelper.updateNoteLabel(mSelectedId, mLabel);

        if(rows <= 0)
        {
            String s1 = getString(R.string.noteedit_label_save_fail);
            Toast.makeText(EditNote.this, s1, Toast.LENGTH_SHORT).show();
        }
    }

    // Generate title from body
    public String getTitle(String body)
    {
        // Example: "Milk\nEggs" has its first newline at 4, so the title is "Milk". With no
        // newline, or a newline at position 0, the title is the first 30 characters (or the whole
        // body if shorter) with newlines turned into spaces; "\nabc" gives " abc".
        int j = body.length();
        int i = body.indexOf("\n");
        String title;

        if(i > 0)
        {
            title = body.substring(0, i);
        }
        else
        {
            if(j >= 30)
            {
                title = body.substring(0, 30).replace("\n", " ");
            }
            else
            {
                title = body.replace("\n", " ");
            }
        }
        return title;
    }

    // Display body
    public void getBody()
    {
        // Both views of each pair are refreshed from the fields; edits are not lost because
        // callers save into mBody before a redraw leaves edit mode.
        et_label.setText(mLabel);
        tv_label.setText(getString(R.string.common_label) + ": " + mLabel);
        et_body01.setText(mBody);
        tv_body01.setText(mBody);

        // Hiding element 0 hides all three label views in either mode.
        if(mScreenElems[0] == true)
        {
            if(mCurrMode.equals("edit"))
            {
                iv_label.setVisibility(View.VISIBLE);
                et_label.setVisibility(View.VISIBLE);
                tv_label.setVisibility(View.GONE);
            }
            else
            {
                iv_label.setVisibility(View.GONE);
                et_label.setVisibility(View.GONE);
                tv_label.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            iv_label.setVisibility(View.GONE);
            et_label.setVisibility(View.GONE);
            tv_label.setVisibility(View.GONE);
        }

        if(mCurrMode.equals("edit"))
        {
            tv_body01.setVisibility(View.GONE);
            et_body01.setVisibility(View.VISIBLE);
            iv_mode.setImageResource(R.drawable.mode_edit);
        }
        else
        {
            tv_body01.setVisibility(View.VISIBLE);
            // The keyboard is dismissed before the editor is hidden, using the editor's window
            // token.
            mIMM.hideSoftInputFromWindow(et_body01.getWindowToken(), 0);
            et_body01.setVisibility(View.GONE);
            iv_mode.setImageResource(R.drawable.mode_view);
        }
    }

    // Show/hide screen elements
    public void showhideElem(int whichButton, boolean isChecked)
    {
        // Recording the flag keeps getBody and the dialog's check states in step with what is
        // shown.
        mScreenElems[whichButton] = isChecked;

        switch(whichButton)
        {
            case 0:
                if(isChecked)
                {
                    if(mCurrMode.equals("edit"))
                    {
                        iv_label.setVisibility(View.VISIBLE);
                        et_label.setVisibility(View.VISIBLE);
                        tv_label.setVisibility(View.GONE);
                    }
                    else
                    {
                        iv_label.setVisibility(View.GONE);
                        et_label.setVisibility(View.GONE);
                        tv_label.setVisibility(View.VISIBLE);
                    }
                    et_label.setText(mLabel);
                    tv_label.setText(getString(R.string.common_label) + ": " + mLabel);
                }
                else
                {
                    iv_label.setVisibility(View.GONE);
                    et_label.setVisibility(View.GONE);
                    tv_label.setVisibility(View.GONE);
                }
                break;
            case 1:
                if(isChecked)
                {
                    iv_star.setVisibility(View.VISIBLE);
                    // mGroupId must be a valid index into Star1.ICON_IMAGES.
                    iv_star.setImageResource(Star1.ICON_IMAGES[mGroupId]);
                }
                else
                {
                    iv_star.setVisibility(View.GONE);
                }
                break;
            case 2:
                if(isChecked)
                {
                    tv_time.setVisibility(View.VISIBLE);
                    // The time text is set each time the element is shown, so it matches the
                    // current mCreated.
                    tv_time.setText(getTimeString());
                }
                else
                {
                    tv_time.setVisibility(View.GONE);
                }
                break;
            case 3:
                if(isChecked)
                {
                    iv_theme.setVisibility(View.VISIBLE);
                }
                else
                {
                    iv_theme.setVisibility(View.GONE);
                }
                break;
            case 4:
                if(isChecked)
                {
                    iv_mode.setVisibility(View.VISIBLE);
                }
                else
                {
                    iv_mode.setVisibility(View.GONE);
                }
                break;
        }
    }

    // Generate time string
    public String getTimeString()
    {
        String timeString;

        // Landscape puts the time on a second line. Korean uses a numeric "M.d" date, a weekday
        // from LangUtil and Util.getShortTime1. Other languages use sdf3 or sdf2 plus
        // Util.getAMPM; sdf2 gives text like "3/7, Tue, 4:05" before the suffix.
        if(mDisplay.getWidth() > mDisplay.getHeight())
        {
            if(mLang.equals("ko"))
            {
                timeString= DateFormat.format("M.d", mCreated)
                    + " " + LangUtil.getDateString(getResources(), mCreated, "E")
                    + "\n" + Util.getShortTime1(mCreated);
            }
            else
            {
                timeString= sdf3.format(mCreated) + Util.getAMPM(mCreated);
            }
        }
        else
        {
            if(mLang.equals("ko"))
            {
                timeString= DateFormat.format("M.d", mCreated)
                    + " " + LangUtil.getDateString(getResources(), mCreated, "E")
                    + " " + Util.getShortTime1(mCreated);
            }
            else
            {
                timeString= sdf2.format(mCreated) + Util.getAMPM(mCreated);
            }
        }
        return timeString;
    }
}
