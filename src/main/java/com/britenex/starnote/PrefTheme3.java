/*
 * Lets the user edit one note theme and preview it live, then save it either to a note row in the
 * database or as the default theme in preferences. onCreate reads the note id and theme string and
 * wires the controls. onResume parses the string into mThemeData and applies every setting to the
 * preview. Size and spacing buttons and the four picker dialogs change mThemeData and the preview
 * in place. onPause and onSaveInstanceState serialize mThemeData back into mTheme, so edits
 * survive a pause or recreation. saveTheme writes the serialized string to its target.
 */
package com.britenex.starnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britenex.starnote.data.DBAdapter;
import com.britenex.starnote.data.Theme3;

import java.text.DecimalFormat;

//***************************************************************************************************
//                                      class PrefTheme3
//***************************************************************************************************
public class PrefTheme3 extends Activity {
    //===============================================================================================
    //                                        constants
    //===============================================================================================
    private static final String TAG = "PrefTheme";
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog, so each value must stay
     * distinct.
     */
    private static final int DIA_TEXTTYPE = 0;
    private static final int DIA_BULLET = 1;
    private static final int DIA_BACKGROUND = 2;
    private static final int DIA_TEXTCOLOR = 3;
    /**
     * Formats a line-spacing multiplier with one decimal for the label, e.g. a stored 12 tenths
     * becomes 1.2f and shows as "1.2".
     */
    private static final DecimalFormat DF1 = new DecimalFormat("0.0");
    // Dialog : buildBulletDialog : Bullet
    private static final int IV_BULLET_GRP[] = {R.id.btn_01, R.id.btn_02, R.id.btn_03, R.id.btn_04, R.id.btn_05, R.id.btn_06};
    /**
     * Each count is derived from its id array, so the loops, the view arrays below and the stored
     * index ranges stay in step when buttons are added.
     */
    private static final int IV_BULLET_COUNT = IV_BULLET_GRP.length;
    // Dialog : buildTextColorDialog : TextColor
    private static final int BT_COLOR_GRP[] = {R.id.btn_01, R.id.btn_02, R.id.btn_03, R.id.btn_04, R.id.btn_05, R.id.btn_06, R.id.btn_07, R.id.btn_08};
    private static final int BT_COLOR_COUNT = BT_COLOR_GRP.length;
    // Dialog : buildTextTypeDialog : Type
    private static final int BT_TYPEFACE_GRP[] = {R.id.btn_01, R.id.btn_02, R.id.btn_03, R.id.btn_04, R.id.btn_05, R.id.btn_06, R.id.btn_07, R.id.btn_08, R.id.btn_09, R.id.btn_10, R.id.btn_11, R.id.btn_12};
    private static final int BT_TYPEFACE_COUNT = BT_TYPEFACE_GRP.length;
    // Dialog : buildBackgroundDialog : Background
    private static final int IV_BACKGROUND_GRP[] = {R.id.btn_01, R.id.btn_02, R.id.btn_03, R.id.btn_04, R.id.btn_05, R.id.btn_06, R.id.btn_07, R.id.btn_08, R.id.btn_09, R.id.btn_10, R.id.btn_11, R.id.btn_12, R.id.btn_13, R.id.btn_14, R.id.btn_15, R.id.btn_16, R.id.btn_17, R.id.btn_18};
    private static final int IV_BACKGROUND_COUNT = IV_BACKGROUND_GRP.length;
    //===============================================================================================
    //                                        member variables
    //===============================================================================================
    private Theme3.ThemeData mThemeData;
    private DBAdapter mDbHelper;
    private Theme3 mTheme1;
    /**
     * A negative id means the default theme in preferences is being edited; zero or more is the
     * note row that saveTheme updates.
     */
    private long mSelectedId = -1L;
    /**
     * The serialized theme, kept current across pauses so onResume can rebuild mThemeData from it.
     */
    private String mTheme;
    private SharedPreferences mSharedPref;
    /**
     * Only created in onCreate when mSelectedId is negative, which is the same condition under
     * which saveTheme uses it.
     */
    private SharedPreferences.Editor mSharedPrefEdit;
    
    private Button btn_font, btn_bullet, btn_background, btn_textcolor;
    private CheckBox cb_line;
    private TextView tv_textsize, tv_linespace;
    private Button btn_textsize_down, btn_textsize_up;
    private Button btn_linespace_down, btn_linespace_up;    
    /**
     * Sample text that previews every theme setting as it changes.
     */
    private MyTextView tv_body01;  
    private Button btn_save, btn_cancel;
    private LinearLayout ll_00;
    
    /**
     * These arrays are refilled each time a dialog is built, so they always hold the views of the
     * most recently built dialog.
     */
    private Button[] btn_color = new Button[BT_COLOR_COUNT]; // buildTextColorDialog : TextColor
    private Button[] btn_typeface = new Button[BT_TYPEFACE_COUNT]; // buildTextTypeDialog : Type
    private ImageView[] iv_bullet = new ImageView[IV_BULLET_COUNT]; // buildBulletDialog : Bullet
    private ImageView[] iv_background = new ImageView[IV_BACKGROUND_COUNT]; // buildBackgroundDialog : Background

    //===============================================================================================
    //                                        activity life cycle
    //===============================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes later in this
        // method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //-----------------------------------------------------------------------
        // get intent extras
        Bundle extras = getIntent().getExtras();
        // Without extras, mSelectedId stays -1 and the theme is then read from preferences below.
        if (extras != null) {
        	mSelectedId = extras.getLong("mSelectedId");
        	mTheme = extras.getString("mTheme");
        }
        
        // The adapter is only opened and closed around the single update in saveTheme.
        mDbHelper = new DBAdapter(this);
        
        mTheme1 = new Theme3();
        
        setContentView(R.layout.pref_theme3);
        
        ll_00 = (LinearLayout)findViewById(R.id.ll_00);
        
        btn_font = (Button)findViewById(R.id.btn_font);
        btn_bullet = (Button)findViewById(R.id.btn_bullet);
        btn_background = (Button)findViewById(R.id.btn_background);
        btn_textcolor = (Button)findViewById(R.id.btn_textcolor);
        
        cb_line = (CheckBox)findViewById(R.id.cb_line);
        
        tv_textsize = (TextView)findViewById(R.id.tv_textsize);
        btn_textsize_down = (Button)findViewById(R.id.btn_textsize_down);
        btn_textsize_up = (Button)findViewById(R.id.btn_textsize_up);
        
        tv_linespace = (TextView)findViewById(R.id.tv_linespace);
        btn_linespace_down = (Button)findViewById(R.id.btn_linespace_down);
        btn_linespace_up = (Button)findViewById(R.id.btn_linespace_up);
        
        tv_body01 = (MyTextView)findViewById(R.id.tv_body01);
        btn_save = (Button)findViewById(R.id.btn_save);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        
        //-----------------------------------------------------------------------
        // set click listeners
        btn_font.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog(DIA_TEXTTYPE);
			}
        });
        
        btn_bullet.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog(DIA_BULLET);
			}
        });
        
        btn_background.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog(DIA_BACKGROUND);
			}
        });
        
        btn_textcolor.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog(DIA_TEXTCOLOR);
			}
        });
        
        btn_save.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Saving happens before finish so the chosen target holds the theme once this
				// screen closes.
				saveTheme();
				finish();
			}
        });
        
        btn_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        // This and the other value listeners dereference mThemeData, which is first assigned in
        // onResume, so they depend on no event firing before then.
        cb_line.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// showLine is kept as an int flag, 1 for lines shown and 0 for hidden, matching
				// the check in onResume.
				mThemeData.showLine = (isChecked) ? 1 : 0;
				tv_body01.setLineEnabled(isChecked);
			}        	
        });
        
        btn_textsize_up.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mThemeData.textSize ++;
				// Size is clamped to 10..28; pressing up at 28 gives 29, which is reset to 28, so
				// the label never exceeds 28.
				if (mThemeData.textSize > 28) mThemeData.textSize = 28;
				tv_body01.setTextSize(mThemeData.textSize);
				tv_textsize.setText(getString(R.string.preftheme_text_size) + "\n" + mThemeData.textSize);
			}        	
        });
        
        btn_textsize_down.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mThemeData.textSize --;
				if (mThemeData.textSize < 10) mThemeData.textSize = 10;
				tv_body01.setTextSize(mThemeData.textSize);
				tv_textsize.setText(getString(R.string.preftheme_text_size) + "\n" + mThemeData.textSize);
			}        	
        });

        btn_linespace_up.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mThemeData.lineSpacing ++;
				if (mThemeData.lineSpacing > 20) mThemeData.lineSpacing = 20;
				// lineSpacing is stored in tenths and used as the multiplier, with no extra
				// spacing added; 20 tenths gives 2.0f, the upper limit.
				float lineSpacing_f = mThemeData.lineSpacing / 10f;
				tv_body01.setLineSpacing(0f, lineSpacing_f);
				tv_linespace.setText(getString(R.string.preftheme_line_space) + "\n" + DF1.format(lineSpacing_f));
			}        	
        });
        
        btn_linespace_down.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mThemeData.lineSpacing --;
				// The lower clamp of 5 tenths gives a 0.5f multiplier, so lines can be squeezed to
				// half height but no further.
				if (mThemeData.lineSpacing < 5) mThemeData.lineSpacing = 5;
				float lineSpacing_f = mThemeData.lineSpacing / 10f;
				tv_body01.setLineSpacing(0f, lineSpacing_f);
				tv_linespace.setText(getString(R.string.preftheme_line_space) + "\n" + DF1.format(lineSpacing_f));
			}        	
        });
        
        //-----------------------------------------------------------------------
        // Get preference instances
        if (mSelectedId < 0) {
            // When no note is selected, the stored default theme replaces any mTheme extra,
            // falling back as the existing comment says.
            mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            mSharedPrefEdit = mSharedPref.edit();
            
            // VAL_THEME3 is the fallback when no default theme has been stored yet.
            mTheme = mSharedPref.getString("default_theme", MyPref.VAL_THEME3);
        }
    }
	
	//-------------------------------------------------------------------------------------------
	@Override
    protected void onResume() {
		// The theme is rebuilt from the string mTheme on every resume; onPause writes the edits
		// held in mThemeData back into mTheme first, so a pause keeps them.
		mThemeData = mTheme1.getTheme(mTheme);
		// The stored tenths are converted to a float multiplier, as in the spacing buttons.
		float lineSpacing_f = mThemeData.lineSpacing / 10f;

		tv_textsize.setText(getString(R.string.preftheme_text_size) + "\n" + mThemeData.textSize);
		tv_linespace.setText(getString(R.string.preftheme_line_space) + "\n" + DF1.format(lineSpacing_f));
		tv_body01.setTextSize(mThemeData.textSize);
		tv_body01.setLineSpacing(0f, lineSpacing_f);
		// Stored color and background values are used directly as array indexes, so they must lie
		// within the lists that the dialogs index into.
		tv_body01.setTextColor(Theme3.TEXT_COLOR_LIST[mThemeData.textColor]);
		
		ll_00.setBackgroundResource(Theme3.BACKGROUND_DRAWABLES[mThemeData.backgroundImage]);
		tv_body01.setTypeface(Theme3.getTypeface(this, mThemeData.typeface));
		
		tv_body01.setLineEnabled(mThemeData.showLine == 1);
    	// If the checked state changes, setChecked fires the listener, which writes the same
    	// showLine value back and repeats the preview call.
    	cb_line.setChecked(mThemeData.showLine == 1);
    	tv_body01.setBullet(mThemeData.bullet);
    	
	    super.onResume();
	}

	//-------------------------------------------------------------------------------------------
    @Override
    protected void onPause() {
        // Serializing here makes the next onResume parse the current edits instead of the theme
        // the screen opened with.
        mTheme = Theme3.getThemeString(mThemeData);
        super.onPause();
    }

  //-------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //-------------------------------------------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mThemeData is serialized first so the saved bundle carries unsaved edits, not the string
		// from the last pause.
		mTheme = Theme3.getThemeString(mThemeData);
	
		outState.putLong("mSelectedId", mSelectedId);
		outState.putString("mTheme", mTheme);
	}
	
	//-------------------------------------------------------------------------------------------
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Android runs this after onCreate and before onResume, so these values replace the extras
		// and onResume parses the restored string.
		mSelectedId = savedInstanceState.getLong("mSelectedId");
		mTheme = savedInstanceState.getString("mTheme");
	}	
	
	//===============================================================================================
    //                                         Dialogs
    //===============================================================================================
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		
		// showDialog builds a dialog here only the first time for each id; the change methods call
		// removeDialog, so each opening rebuilds and re-wires a fresh view.
		switch(id) {
		case DIA_TEXTTYPE:
			dialog = buildTextTypeDialog();
			break;
		case DIA_BULLET:
			dialog = buildBulletDialog();
			break;	
		case DIA_BACKGROUND:
			dialog = buildBackgroundDialog();
			break;
		case DIA_TEXTCOLOR:
			dialog = buildTextColorDialog();
			break;
		default:
			// Unknown ids yield no dialog.
			dialog = null;
		}

		return dialog;
	}
	
	//---------------------------------------------------------------------------
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	}
	
	//---------------------------------------------------------------------------
	public AlertDialog buildBulletDialog() // Bullet
	{
		View v = LayoutInflater.from(this).inflate(R.layout.diag_list_bullet, null);
		// Every bullet image gets the same listener; changeBulletV tells them apart by view id.
		for (int i = 0; i < IV_BULLET_COUNT; i++) {
			iv_bullet[i] = (ImageView)v.findViewById(IV_BULLET_GRP[i]);
			iv_bullet[i].setOnClickListener(new View.OnClickListener(){				
				@Override
				public void onClick(View view) {
					changeBulletV(view);
				}});
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.preftheme_bullet).setView(v);
		return builder.create();
	}

    //-------------------------------------------------------------------------------------------
	public void changeBulletV(View view)
    {
    	// The clicked view's id is matched against the group; if none matches, the bullet stays as
    	// it was.
    	for (int i = 0; i< IV_BULLET_COUNT; i++) {
    		if (view.getId() == IV_BULLET_GRP[i]) {
    			// The position in IV_BULLET_GRP is the stored bullet value, so reordering that array
    			// changes what saved themes mean.
    			mThemeData.bullet = i;
    			break;
    		}
    	}
    	
    	tv_body01.setBullet(mThemeData.bullet);
    	// removeDialog dismisses and drops the cached dialog, so the next button press goes
    	// through onCreateDialog again.
    	removeDialog(DIA_BULLET);
    }
    
	//-----------------------------------------------------------------------------
    public AlertDialog buildTextColorDialog() // TextColor
    {
        View v = LayoutInflater.from(this).inflate(R.layout.diag_text_color1, null);
        for (int i = 0; i < BT_COLOR_COUNT; i++) {
        	btn_color[i] = (Button)v.findViewById(BT_COLOR_GRP[i]);
        	btn_color[i].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					changeTextColor(view);
				}});
        }
        
        // lite edition hides the extra color rows
        if ("LITE".equals("LITE")) {
        	v.findViewById(R.id.tr_03).setVisibility(View.GONE);
        	v.findViewById(R.id.tr_04).setVisibility(View.GONE);
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.preftheme_text_color).setView(v);
        
        return builder.create();
     }

	 //-------------------------------------------------------------------------------------------
	 public void changeTextColor(View view)
	 {
		 // Same index mapping as the bullet picker: the matched position is stored, and an
		 // unmatched id leaves the color unchanged.
		 int count = BT_COLOR_GRP.length;
		 for (int i = 0; i < count; i++) {
			 if (view.getId() == BT_COLOR_GRP[i]) {
				 // The position in BT_COLOR_GRP becomes the index into Theme3.TEXT_COLOR_LIST.
				 mThemeData.textColor = i;
	    		 break;
			 }
       	}
    	
		 tv_body01.setTextColor(Theme3.TEXT_COLOR_LIST[mThemeData.textColor]);
		 removeDialog(DIA_TEXTCOLOR);
    }

    //-----------------------------------------------------------------------------
	public AlertDialog buildTextTypeDialog() // Text Type
    {
        View v = LayoutInflater.from(this).inflate(R.layout.diag_text_type2, null);
        
        for (int i = 0; i < BT_TYPEFACE_COUNT; i++) {
        	btn_typeface[i] = (Button)v.findViewById(BT_TYPEFACE_GRP[i]);
        	// Each button is drawn in the typeface its position selects, so button i previews the
        	// exact face that choosing it stores.
        	btn_typeface[i].setTypeface(Theme3.getTypeface(this, i));
        	btn_typeface[i].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					changeTextType(view);
				}});
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.preftheme_text_type).setView(v);
        
        return builder.create();
    }

    //-------------------------------------------------------------------------------------------
	public void changeTextType(View v)
    {
    	// The first matching position wins and is stored; an unmatched id leaves the typeface
    	// unchanged.
    	for (int i = 0; i < BT_TYPEFACE_COUNT; i++) {
    		if (v.getId() == BT_TYPEFACE_GRP[i]) {
    			// The position in BT_TYPEFACE_GRP is the typeface index passed to Theme3.getTypeface.
    			mThemeData.typeface = i;
    			break;
    		}
    	}
    	
    	tv_body01.setTypeface(Theme3.getTypeface(this, mThemeData.typeface));
    	
        // The dialog is dropped rather than kept, so the next opening re-inflates it and
        // re-applies the button typefaces.
        removeDialog(DIA_TEXTTYPE);
    }

	//-----------------------------------------------------------------------------
    public AlertDialog buildBackgroundDialog() // Background
    {
    	View v = LayoutInflater.from(this).inflate(R.layout.diag_list_background, null);
    	// The images are looked up in the inflated dialog view, not the activity layout, because
    	// the same ids are reused across dialogs.
    	for (int i = 0; i < IV_BACKGROUND_COUNT; i++) {
    		iv_background[i] = (ImageView)v.findViewById(IV_BACKGROUND_GRP[i]);
			iv_background[i].setOnClickListener(new View.OnClickListener(){				
				@Override
				public void onClick(View view) {
					changeBackgroundV(view);
				}});
    	}
    	
    	// lite edition hides the extra background rows
    	if ("LITE".equals("LITE")) {
    		v.findViewById(R.id.tr_05).setVisibility(View.GONE);
    		v.findViewById(R.id.tr_06).setVisibility(View.GONE);
        }
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
        	.setTitle(R.string.preftheme_background).setView(v);
    	return builder.create();
    }

    //-------------------------------------------------------------------------------------------
	public void changeBackgroundV(View view)
    {
    	int count = IV_BACKGROUND_GRP.length;
    	for (int i = 0; i < count; i++) {
    		if (view.getId() == IV_BACKGROUND_GRP[i]) {
    			// The position in IV_BACKGROUND_GRP becomes the index into Theme3.BACKGROUND_DRAWABLES.
    			mThemeData.backgroundImage = i;
    			break;
    		}
    	}
    	
    	// Only the outer layout's background changes, so the preview shows the background behind
    	// the text rather than on it.
    	ll_00.setBackgroundResource(Theme3.BACKGROUND_DRAWABLES[mThemeData.backgroundImage]);
    	removeDialog(DIA_BACKGROUND);
    }

    //===============================================================================================
    //                                        Database
    //===============================================================================================
	public void saveTheme() {
		// Saving leaves the field mTheme unchanged.
		String theme = Theme3.getThemeString(mThemeData);
		
		// mSelectedId picks the target: the note row when zero or more, otherwise the default
		// theme in preferences.
		if (mSelectedId >= 0) {		
			//-----------------------------------------------------------
			// update database
			mDbHelper.open();
	        // The adapter is opened just for this update and closed right after, so no connection
	        // is held while the screen is open.
	        mDbHelper.updateNoteTheme(mSelectedId,  theme);
	        mDbHelper.close();
		} else {
			//---------------------------------------------------------------------------
			// store as default theme in preferences
			mSharedPrefEdit.putString("default_theme", theme);				
	        // commit writes synchronously before the finish that follows in the save listener.
	        mSharedPrefEdit.commit();
		}
	}
}
