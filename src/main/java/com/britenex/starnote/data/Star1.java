/*
 * Maps a note's groupid, from 0 to 5, to a star drawable and a display name. The two arrays are
 * parallel, so they must keep the same order and length.
 */
package com.britenex.starnote.data;

import com.britenex.starnote.R;

public class Star1 {

	public static final int[] ICON_IMAGES = { 
			R.drawable.star_blue,
			R.drawable.star_violet,
			R.drawable.star_red,
			R.drawable.star_orange,
			R.drawable.star_yellow,
			R.drawable.star_gray };

	public static final String[] ICON_NAMES = {
		"Blue", 
		"Violet",
		"Red",
		"Orange",
		"Yellow",
		"Grey"
	};


	public Star1() {
	}
}
