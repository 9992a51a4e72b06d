package com.britenex.starnote.data;

/**
 * Positions of columns in a cursor over the whole note row, counted in table creation order. They
 * hold only when every column is selected, as fetchNote(null, id) does.
 */
public class Calendar1 {
	
	/*
	 * NAME    TYPE    
	 * _id     integer
	 * title   text
	 * body    text
	 * created integer created/getTimeInMillis()
	 * modified integer
	 * groupid integer
	 * theme   text
	 * ztxt1   text
	 * ztxt2   text
	 * zint1   text
	 * zint2   text
	 */
	public static final int INDEX_ID             = 0;
	public static final int INDEX_TITLE          = 1;
	public static final int INDEX_BODY           = 2;
	public static final int INDEX_CREATED        = 3;
	/**
	 * Position 4 is the modified column, which is why groupid is 5.
	 */
	public static final int INDEX_GROUPID        = 5;
	public static final int INDEX_THEME          = 6;
	public static final int INDEX_LABEL          = 7;
	public static final int INDEX_TRASH          = 8;
	public static final int INDEX_ATTACH         = 9;
	public static final int INDEX_REMINDER_TIME  = 10;
	public static final int INDEX_REMINDER_TYPE  = 11;
	public static final int INDEX_LOCK           = 12;
	public static final int INDEX_NOTETYPE       = 13;
	
	public Calendar1 () {
		
	}
	

}
