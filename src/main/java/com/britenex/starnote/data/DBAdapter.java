/*
 * Wraps one SQLite table of notes. A private helper creates the table and seeds sample notes on
 * first open; the adapter then offers inserts, per-row and bulk updates, deletes and cursor
 * queries over that table. Call open() before any other method, since every operation uses the
 * database handle it sets, and call close() when done. A note is in the trash when its ztxt2
 * column is 'T'; most queries and bulk updates skip such rows, so moving a note in or out of the
 * trash is only a status update. Restore support empties the table and reinserts rows with their
 * original ids.
 */
package com.britenex.starnote.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.britenex.starnote.util.Backup;

public class DBAdapter {

	/**
	 * Database
	 */
	public static final String DATABASE_TABLE_NOTE = "note";
	
	public static final String KEY_NOTE_ID            = "_id";            // note ID
	public static final String KEY_NOTE_TITLE         = "title";          // note title
	public static final String KEY_NOTE_BODY          = "body";           // note body
	public static final String KEY_NOTE_CREATED       = "created";        // date created
	/**
	 * createNote sets this equal to created, and no update method here changes it afterwards, so
	 * only createNoteForRestore can store a different value.
	 */
	public static final String KEY_NOTE_MODIFIED      = "modified";
	public static final String KEY_NOTE_GROUPID       = "groupid";        // star type
	public static final String KEY_NOTE_THEME         = "theme";          // theme color
	public static final String KEY_NOTE_LABEL         = "ztxt1";          // label
	public static final String KEY_NOTE_TRASH         = "ztxt2";          // Trash or Normal (T)rash/(N)orm
	private static final String TAG = "DBAdapter";
	/**
	 * Both handles are set by open() and stay null until then, so any query or update made before
	 * open() fails.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public static final String DATABASE_NAME         = "data";
	/**
	 * Any change to this number makes the next open run onUpgrade, which drops the note table
	 * along with every stored note.
	 */
	private static final int DATABASE_VERSION        = 9;
	
	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE_NOTE =
			"create table note " +
			"(_id integer primary key autoincrement, " +
			     "title text, " +                // note title
			     "body text, " +                 // note body
			     "created integer, " +           // date created
			     "modified integer, " +          // date modified
			     "groupid integer, " +           // star type
			     "theme text, " +                // theme color
			     "ztxt1 text, " +                // label
			     "ztxt2 text, " +                // Trash or Normal (T/N)
			     "zint1 text, " +                // reserved
			     "zint2 text);";                 // reserved


	private final Context mCtx;

	/**
	 * SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when the stored
	 * version is lower than DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DATABASE_CREATE_NOTE);
				


			// Seeding happens in the same call as table creation, so both a fresh install and an
			// upgrade start with the nine sample notes.
			addSampleData(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade keeps no data, whatever the old version was: the table is dropped and
			// rebuilt through onCreate, which also reseeds the samples.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NOTE);
			onCreate(db);
		}
	}

	public DBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * getWritableDatabase runs onCreate or onUpgrade when needed and throws if the file cannot be
	 * opened. The method returns this so calls can be chained, e.g. new DBAdapter(ctx).open().
	 */
	public DBAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the helper's database; because the helper is only created in open(), this must follow
	 * open().
	 */
	public void close() {
		mDbHelper.close();
	}
	
	/**
	 * Inserts a live note with trash status 'N' and with modified equal to created. Returns the
	 * new row id, or -1 if the insert fails.
	 */
	public long createNote(String title, String body, long created, int groupid,
			String theme, String label) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOTE_TITLE,  title);
		cv.put(KEY_NOTE_BODY,  body);
		cv.put(KEY_NOTE_CREATED, created);
		cv.put(KEY_NOTE_MODIFIED, created);
		cv.put(KEY_NOTE_GROUPID, groupid);
		cv.put(KEY_NOTE_THEME, theme);
		cv.put(KEY_NOTE_LABEL, label);
		cv.put(KEY_NOTE_TRASH, "N");
		return mDb.insert(DATABASE_TABLE_NOTE, null, cv);
	}
	
	/**
	 * Renames a label in bulk but touches only notes outside the trash, so trashed notes keep the
	 * old label. oldlabel is bound as a parameter rather than spliced into the SQL. Returns the
	 * number of rows changed.
	 */
	public int updateNoteLabel(String oldlabel, String newlabel) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOTE_LABEL, newlabel);
		
		return mDb.update(DATABASE_TABLE_NOTE, cv, KEY_NOTE_LABEL+"=? AND " +
				KEY_NOTE_TRASH + "!='T'", new String[]{oldlabel});
	}

	/**
	 * This method and the per-row updates below match on _id and return the number of rows
	 * changed, which is 0 when no note has that id.
	 */
	public int updateNoteLabel(long rowId, String newlabel) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOTE_LABEL, newlabel);
		return mDb.update(DATABASE_TABLE_NOTE, cv, KEY_NOTE_ID + "=" + rowId, null);
	}
	
	public int updateNoteBody(long rowId, String title, String body) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOTE_TITLE, title);
		cv.put(KEY_NOTE_BODY, body);		 
		return mDb.update(DATABASE_TABLE_NOTE, cv, KEY_NOTE_ID + "=" + rowId, null);
	}
	
	public int updateNoteLabelAndBody(long rowId, String label, String title, String body) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOTE_LABEL,  label);
		cv.put(KEY_NOTE_TITLE,  title);
		cv.put(KEY_NOTE_BODY,   body);
		
		return mDb.update(DATABASE_TABLE_NOTE, cv, KEY_NOTE_ID + "=" + rowId, null);
	}
	
	public int updateNoteGroupId(long rowId, int newgroup) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOTE_GROUPID, newgroup);
		return mDb.update(DATABASE_TABLE_NOTE, cv, KEY_NOTE_ID + "=" + rowId, null);
	}
	
	public int updateNoteCreated(long rowId, long created) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOTE_CREATED, created);
		return mDb.update(DATABASE_TABLE_NOTE, cv, KEY_NOTE_ID + "=" + rowId, null);
	}

	public int updateNoteTheme(long rowId, String theme) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOTE_THEME, theme);
		return mDb.update(DATABASE_TABLE_NOTE, cv, KEY_NOTE_ID + "=" + rowId, null);
	}
	
	/**
	 * status is stored as given. The queries here treat 'T' as trash and any other non-null value,
	 * such as 'N', as live.
	 */
	public int updateNoteTrash(long rowId, String status) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOTE_TRASH, status);
		return mDb.update(DATABASE_TABLE_NOTE, cv, KEY_NOTE_ID + "=" + rowId, null);
	}
	
	/**
	 * Sets the status of every live note carrying this label; passing 'T' moves the whole label to
	 * the trash.
	 */
	public int updateNoteTrashByLabel(String label, String status) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOTE_TRASH, status);
		return mDb.update(DATABASE_TABLE_NOTE, cv, 
				KEY_NOTE_LABEL+"=? AND " + KEY_NOTE_TRASH + "!='T'", new String[]{label});
	}
	
	/**
	 * Both bounds are inclusive and are compared with created in milliseconds. For example,
	 * periodf=1000 and periodt=2000 affect live notes created from 1000 through 2000.
	 */
	public int updateNoteTrashByPeriod(long periodf, long periodt, String status) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOTE_TRASH, status);
		return mDb.update(DATABASE_TABLE_NOTE, cv, 
				KEY_NOTE_TRASH + "!='T' AND " + KEY_NOTE_CREATED + ">=" + periodf+
				" AND " + KEY_NOTE_CREATED + "<=" + periodt, null);
	}
	
	/**
	 * Removes the row for good, whether or not it is in the trash.
	 */
	public int deleteNote(long rowId) {
		return mDb.delete(DATABASE_TABLE_NOTE, KEY_NOTE_ID + "=" + rowId, null);
	}
	
	/**
	 * Empties the trash by deleting only rows whose status is exactly 'T'.
	 */
	public int deleteAllNoteByTrash() {
		return mDb.delete(DATABASE_TABLE_NOTE, KEY_NOTE_TRASH + "='T'", null);
	}
	
	public Cursor fetchAllNote() {
		return mDb.query(DATABASE_TABLE_NOTE, null,
				KEY_NOTE_TRASH + "!='T'", null, null, null, null, null);
	}

	/**
	 * columns and sortOrder go straight to the query: null columns returns every column, and a
	 * null sortOrder leaves the row order unspecified. The created bounds are inclusive.
	 */
	public Cursor fetchAllNoteByPeriod(String[] columns, long periodf, long periodt,
			String sortOrder) {
		return mDb.query(DATABASE_TABLE_NOTE, columns, 
				KEY_NOTE_CREATED   + ">=" + periodf + " AND " +
				KEY_NOTE_CREATED   + "<="  + periodt + " AND " +
				KEY_NOTE_TRASH + "!='T'",                        // not in trash
				null, null, null, 
				sortOrder,   // order
				null);
	}
	
	public Cursor fetchAllNoteInTrash() {
		return mDb.query(DATABASE_TABLE_NOTE, null,
				KEY_NOTE_TRASH + "='T'", null, null, null, null, null);
	}
	
	// public for Grid view
	public Cursor fetchAllNoteForGrid(String[] columns, String sortOrder) {
		return mDb.query(DATABASE_TABLE_NOTE, columns,
				KEY_NOTE_TRASH + "!='T'",
				null, null, null, sortOrder, null);
	}
	
	// public for List view
	public Cursor fetchAllNoteForList(String[] columns, String sortOrder) {
		return mDb.query(DATABASE_TABLE_NOTE, columns, 
				KEY_NOTE_TRASH + "!='T'", 
				null, null, null, sortOrder, null);
	}

	// public for Listview
	public Cursor fetchAllNoteForListByLabel(String[] columns, String label, String sortOrder) {
		// A note whose label is NULL never satisfies label = ?, so such notes only show up here
		// after updateNullLabel has filled them in.
		return mDb.query(DATABASE_TABLE_NOTE, columns, 
				KEY_NOTE_LABEL + "=? AND " + KEY_NOTE_TRASH + "!='T' ", new String[]{label}, null, null, 
				sortOrder, null);
	}

	// public for Gridview
	public Cursor fetchAllNoteForGridByLabel(String[] columns, String label, String sortOrder) {
		return mDb.query(DATABASE_TABLE_NOTE, columns, 
				KEY_NOTE_LABEL + "=? AND " + KEY_NOTE_TRASH + "!='T' ", new String[]{label}, null, null, 
				sortOrder, null);
	}

	/**
	 * Uses distinct=true. With null columns the cursor holds every column in table order, which
	 * matches the Calendar1 index constants that Note1 reads by position. The result has at most
	 * one row because _id is the primary key.
	 */
	public Cursor fetchNote(String[] columns, long rowId) {
		return mDb.query(true, DATABASE_TABLE_NOTE, columns, 
				KEY_NOTE_ID + "=" + rowId, null, null, null, null, null);
	}

	/**
	 * Returns one row per distinct label among live notes: column 0 is the label and column 1 is
	 * its note count, in ascending label order. Notes with a NULL label form their own group,
	 * which SQLite sorts first.
	 */
	public Cursor fetchAllNoteLabels() {
		String sql="SELECT "+KEY_NOTE_LABEL+", COUNT(*) FROM "+DATABASE_TABLE_NOTE+
		   " WHERE "+ KEY_NOTE_TRASH +" != 'T'"+
		   "GROUP BY "+KEY_NOTE_LABEL + " ORDER BY "+KEY_NOTE_LABEL+ " ASC";
		return mDb.rawQuery(sql, null); 
	}
	
	/**
	 * Replaces missing labels with "..." so that the label-equality queries can match those notes.
	 * Returns the number of rows changed.
	 */
	public int updateNullLabel() {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOTE_LABEL, "...");
		return mDb.update(DATABASE_TABLE_NOTE, cv,
				" "+KEY_NOTE_LABEL+" is null ", null);
	}
	
	/**
	 * A NULL status fails both !='T' and ='T' in SQL, so such notes would appear in neither the
	 * live lists nor the trash until this sets them to 'N'.
	 */
	public int updateNullTrash() {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOTE_TRASH, "N");
		return mDb.update(DATABASE_TABLE_NOTE, cv,
				" "+KEY_NOTE_TRASH+" is null ", null);
	}

	/**
	 * Add sample data
	 * 
	 * @param database
	 */
	public static void addSampleData(SQLiteDatabase database) {
		// The method is static so the helper's onCreate can call it with just the raw database.
		long now = System.currentTimeMillis();
		// day is 86,400,000 ms. The samples are dated from six days before to five days after now,
		// so some of them fall in the future.
		long day = 24*60*60*1000;
		String[] sampleInserts =
				{
						"INSERT INTO note (title,body,created,modified,groupid,theme,ztxt1,ztxt2) " +
						"VALUES ('Stained white paper 1','Stained white paper\n\n" +
						"Before God we are all equally wise - and equally foolish.\n"+
						"by Einstein',"+
						(now-day*6)+","+(now-day*6)+",5,'20-0-0-10-0-0-0','Happy','N');",
		
						"INSERT INTO note (title,body,created,modified,groupid,theme,ztxt1,ztxt2) "+
						"VALUES ('Brick wall','Brick wall\n\n" +
						"Do not worry about your difficulties in Mathematics. I can assure you mine are still greater."+
						"',"+
						(now-day*6)+","+(now-day*6)+",4,'20-1-1-10-1-1-0','Happy','N');",
						
						"INSERT INTO note (title,body,created,modified,groupid,theme,ztxt1,ztxt2) "+
						"VALUES ('Cardboard box','Cardboard box\n\n" +
						"A wretched soul, bruised with adversity,\n" +
						"We bid be quiet when we hear it cry; \n" +
						"But were we burdened with like weight of pain,\n" + 
						"As much or more we should ourselves complain." +
						"',"+
						(now-day*4)+","+(now-day*4)+",4,'20-2-2-10-2-1-0','Note','N');",
		
						"INSERT INTO note (title,body,created,modified,groupid,theme,ztxt1,ztxt2) "+
						"VALUES ('Lemon Chiffon 2','Lemon Chiffon 2\n\n" +
						"All human actions have one or more of these seven causes: chance, nature, compulsion, " +
						"habit, reason, passion, and desire." +
						"',"+
						(now-day*3)+","+(now-day*3)+",3,'20-3-3-10-3-0-0','Note','N');",
						
						"INSERT INTO note (title,body,created,modified,groupid,theme,ztxt1,ztxt2) "+
						"VALUES ('Lemon chiffon 3','Lemon chiffon 3\n\n" +
						"All great things are simple, and many can be expressed in single words: freedom, " +
						"justice, honor, duty, mercy, hope." +
						"',"+
						(now-day*3)+","+(now-day*3)+",3,'26-0-4-10-4-1-0','Note','N');",
						
						"INSERT INTO note (title,body,created,modified,groupid,theme,ztxt1,ztxt2) "+
						"VALUES ('Lavender blush','Lavender blush\n\n"+
						"A man can be happy with any woman as long as he does not love her.\n"+
						"by Oscar Wilde" +
						"',"+
						(now-day*1)+","+(now-day*1)+",2,'20-1-5-10-5-0-0','Note','N');",

						"INSERT INTO note (title,body,created,modified,groupid,theme,ztxt1,ztxt2) "+
						"VALUES ('Alice blue','Alice blue\n\n"+
						"Happiness is when what you think, what you say, and what you do are in harmony.\n"+
						"by Mahatma Gandhi" +
						"',"+
						(now+day*2)+","+(now+day*2)+",1,'24-2-6-10-6-1-2','Taking','N');",
						
						"INSERT INTO note (title,body,created,modified,groupid,theme,ztxt1,ztxt2) "+
						"VALUES ('Beige','Beige\n\n"+
						"The first step to getting the things you want out of life is this: Decide what you want.\n"+
						"by Ben Stein" +
						"',"+
						(now+day*3)+","+(now+day*3)+",0,'20-3-7-10-7-0-0','Taking','N');",
						
						"INSERT INTO note (title,body,created,modified,groupid,theme,ztxt1,ztxt2) "+
						"VALUES ('Moccasin','Moccasin\n\n"+
						"The first step to getting the things you want out of life is this: Decide what you want.\n"+
						"by Ben Stein" +
						"',"+
						(now+day*5)+","+(now+day*5)+",0,'20-3-8-10-8-0-0','Taking','N');"

				};

		
		for (String sql : sampleInserts) {
			database.execSQL(sql);
		}
	}

	
	// BACKUP & RESTORE
	public String getDBPath() {
		// Returns the file path of the open database, so open() must have run first.
		return mDb.getPath();
	}
	
	/**
	 * Hands the open database to Backup for XML export and returns the string that Backup
	 * produces.
	 */
	public String backupXML(String filefullpath) {
		Backup b = new Backup();
		return b.backupXML(mDb, filefullpath);
	}

	// restore
	public long createNoteForRestore(long id, String title, String body, long created, long modified,
			     int groupid, String theme, String label, String trash) {
		// Unlike createNote, this writes the _id, modified and trash values exactly as given.
		// insert returns -1 when a row with that _id already exists, so the table should first be
		// emptied with deleteNoteForRestore.
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOTE_ID,       id);
		cv.put(KEY_NOTE_TITLE,    title);
		cv.put(KEY_NOTE_BODY,     body);
		cv.put(KEY_NOTE_CREATED,  created);
		cv.put(KEY_NOTE_MODIFIED, modified);
		cv.put(KEY_NOTE_GROUPID,  groupid);
		cv.put(KEY_NOTE_THEME,    theme);
		cv.put(KEY_NOTE_LABEL,    label);
		cv.put(KEY_NOTE_TRASH,    trash);
		return mDb.insert(DATABASE_TABLE_NOTE, null, cv);
	}
	/**
	 * A null where clause deletes every row, trashed or not; the method returns how many were
	 * removed.
	 */
	public int deleteNoteForRestore() {
		return mDb.delete(DATABASE_TABLE_NOTE, null, null);
	}
	
	
}
