/*
 * Turns a note's display theme into a string of seven dash-separated integers and back, and maps a
 * typeface index to an Android Typeface. The integers follow the order of THEME_ITEM_DEFAULT_KEY:
 * text size, an index into TEXT_COLOR_LIST, an index into BACKGROUND_DRAWABLES, line spacing, an
 * index into TYPEFACE_DESC, a 0 or 1 line flag and an index into BULLET_DRAWABLES. getThemeString
 * writes that order and getTheme reads it back. getTheme keeps the default for any field that is
 * missing, not a number or out of range.
 */
package com.britenex.starnote.data;

import android.content.Context;
import android.graphics.Typeface;

import com.britenex.starnote.R;

public class Theme3 {
	/**
	 * Holds indices and sizes, not resolved colors, drawables or fonts. It is an inner, non-static
	 * class, so each instance needs an enclosing Theme3 object, as in getTheme.
	 */
	public class ThemeData{
		public int textSize ;
		public int textColor ;
		public int backgroundImage ;
		public int lineSpacing ;
		public int typeface ;
		public int showLine;
		public int bullet;
	}
	
	
	private static final String TAG = "Theme3";

	//Theme item default values, in order: textSize, textColor, backgroundImage, lineSpacing, typeface, showLine, bullet
	public static final int[] THEME_ITEM_DEFAULT_KEY = {18, 0, 0, 10, 0, 0, 0};
	

	/**
	 * ARGB values with full alpha. textColor is an index into this array, so getTheme accepts 0 to
	 * 7.
	 */
	public static final int[] TEXT_COLOR_LIST = {0xFF121212, 0xFF0B3B0B, 0xFF610B0B, 0xFF0B0B61, 0xFF0B7000, 0xFFC50000, 0xFF001BA2, 0xFF53006E};
	
	//Theme background options
	public static final int[] BACKGROUND_DRAWABLES = {R.drawable.background1, R.drawable.background2, R.drawable.background3, R.drawable.lemon_chiffon_2, R.drawable.lemon_chiffon_3,
		R.drawable.lavender_blush, R.drawable.aliceblue, R.drawable.beige, R.drawable.moccasin, R.drawable.background4, R.drawable.background5, R.drawable.color_american_teeth, R.drawable.background8, R.drawable.background9, R.drawable.background10,
		R.drawable.background11, R.drawable.background12, R.drawable.background13};
	
	/**
	 * Indices 0 and 1 both give the reticle, so MARKER_DRAWABLES[i] is the same drawable as
	 * BULLET_DRAWABLES[i + 1]. getTheme accepts bullet values 0 to 5.
	 */
	public static final int[] BULLET_DRAWABLES = {R.drawable.bullet_reticle, R.drawable.bullet_reticle, R.drawable.bullet_check, R.drawable.bullet_heart, R.drawable.bullet_arrow, R.drawable.bullet_square};
	public static final int[] MARKER_DRAWABLES = {R.drawable.bullet_reticle, R.drawable.bullet_check, R.drawable.bullet_heart, R.drawable.bullet_arrow, R.drawable.bullet_square};

	/**
	 * Thirteen entries, so getTheme accepts typeface values 0 to 12.
	 */
	public static final String[] TYPEFACE_DESC = {"Sans serif", "Serif", "Monotype", "Handwriting",  "Comic", "Typewriter", "Script", "Sans serif (Bold)", "Serif (Bold)", "Serif (Bold Italic)", "Serif (Italic)", "Santana", "Sans serif"};

	/**
	 * Writes the fields in default-key order with no checks, so a default theme gives
	 * "18-0-0-10-0-0-0". Fields must be non-negative, since a minus sign adds a dash that getTheme
	 * would split on.
	 */
	public static String getThemeString(ThemeData td) {
		StringBuilder sb = new StringBuilder();
		sb.append(td.textSize).append("-").append(td.textColor).append("-").append(td.backgroundImage)
		.append("-").append(td.lineSpacing).append("-").append(td.typeface).append("-").append(td.showLine)
		.append("-").append(td.bullet);

		return sb.toString();
	}

	//translate theme header string to list of constant options
	public ThemeData getTheme(String themeString) {
		// Defaults go in first, so a null string, a short string or a rejected field still leaves
		// a complete theme.
		ThemeData td = new ThemeData();

		td.textSize = THEME_ITEM_DEFAULT_KEY[0];
		td.textColor = THEME_ITEM_DEFAULT_KEY[1];
		td.backgroundImage = THEME_ITEM_DEFAULT_KEY[2];
		td.lineSpacing = THEME_ITEM_DEFAULT_KEY[3];
		td.typeface = THEME_ITEM_DEFAULT_KEY[4];
		td.showLine = THEME_ITEM_DEFAULT_KEY[5];
		td.bullet = THEME_ITEM_DEFAULT_KEY[6];

		if (themeString == null) return td;

		// Only the first seven parts are read, since later ones match no case. For "20-3" the size
		// becomes 20, the color index 3, and the other five fields keep their defaults.
		String[] result = themeString.split("-");
		int v = 0;
		int cnt = result.length;
		for (int i = 0; i < cnt; i++) {
			// A part that is not an integer throws, is caught here, and leaves that field at its
			// default while the loop moves on.
			try {
				v = Integer.parseInt(result[i]);
				switch(i){
				case 0:
					// Sizes 0 to 28 are kept, and 29 or more keeps 18.
					if (v < 29 && v >= 0) 
						td.textSize = v;
					break;
				case 1:
					if (v < TEXT_COLOR_LIST.length && (v >= 0)) 
						td.textColor = v;
					break;
				case 2:
					if (v < BACKGROUND_DRAWABLES.length && (v >= 0)) 
						td.backgroundImage = v;
					break;
				case 3:
					// Accepts 5 to 20. A stored 1, as in restoreXML's default theme, falls back to
					// 10.
					if (v <= 20 && (v >= 5)) 
						td.lineSpacing = v;
					break;
				case 4:
					if (v < TYPEFACE_DESC.length && (v >= 0)) 
						td.typeface = v;
					break;
				case 5:
					if (v < 2 && (v >= 0)) 
						td.showLine = v;
					break;
				case 6:
					if (v < BULLET_DRAWABLES.length && (v >= 0)) 
						td.bullet = v;
					break;
				}
			} catch (Exception e) {
			}
		}

		return td;
	}

	//type is the index into TYPEFACE_DESC
	public static Typeface getTypeface(Context context, int type) {

		Typeface tf;

		// Cases follow TYPEFACE_DESC order. Index 12 and any other value fall to the default sans
		// serif, the same face as index 0.
		switch (type) {

		case 0: //sans serif
			tf = Typeface.SANS_SERIF;
			break;

		case 1: //serif
			tf = Typeface.SERIF;
			break;

		case 2: //monotype
			tf = Typeface.MONOSPACE;
			break;

		case 3: //handwriting
			// Each call loads the font file from the app's assets again, and nothing here caches
			// it.
			tf = Typeface.createFromAsset(context.getAssets(), "danielbd.ttf");
			break;

		case 4: //comic
			tf = Typeface.createFromAsset(context.getAssets(), "vtc_letterer_pro.ttf");
			break;

		case 5: //typewriter
			tf = Typeface.createFromAsset(context.getAssets(), "myunderwood.ttf");
			break;

		case 6: //script
			tf = Typeface.createFromAsset(context.getAssets(), "saginawbold.ttf");
			break;
			
		case 7: //sans serif bold
			tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
			break;
			
		case 8: //serif bold
			tf = Typeface.create(Typeface.SERIF, Typeface.BOLD);
			break;
			
		case 9: //serif bold italic
			tf = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
			break;
		
		case 10: //serif italic
			tf = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
			break;
			
		case 11:
			tf = Typeface.createFromAsset(context.getAssets(), "candelabook.ttf");
			break;
			
		default:		
			tf = Typeface.SANS_SERIF;
		}

		return tf;
	}
}
