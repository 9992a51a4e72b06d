/*
 * Backs up and restores the notes database in two forms: an XML dump written through the inner
 * Exporter, and a byte copy of the SQLite file made with IOUtils.cp. backupXML walks every row of
 * each table in TABLES and writes each column as text. restoreXML checks the file's fourth
 * whitespace-separated token against XML_CHECK_KEY, then pull-parses the file and inserts one note
 * per row through DBAdapter. restoreDat checks the SQLite header words, copies the current
 * database to a temp file, then copies the source over the target. Each method returns a message
 * starting with "Success" or "Failed!".
 */
package com.britenex.starnote.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.britenex.starnote.data.DBAdapter;
import com.britenex.starnote.data.MyApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Backup {
	private static final String TAG = "Backup";
	
	/**
	 * Exporter writes no whitespace between tags, so a dump splits into the tokens "<?xml",
	 * "version=...", "encoding=...?><database" and then "name='<db path>'><table". The check
	 * therefore passes only for dumps taken from a database at this exact path.
	 */
	private static final String XML_CHECK_KEY = "name='/data/data/com.britenex.starnote/databases/data'><table";
	
	/**
	 * Only "note" is exported, and restoreXML handles rows of the "note" table alone.
	 */
	private final String[] TABLES = {"note"};
	
	private Exporter mExporter;
	
	/**
	 * Backup database to xml file
	 * 
	 * @param db: source
	 * @param target: target file path
	 * @return result
	 */
	public String backupXML(SQLiteDatabase db, String target){
		String resultString;

		// mkdir makes a single level and its result is ignored, so an existing directory is fine.
		File d = new File(MyApp.BASE_DIR);
		d.mkdir();

		File d2 = new File(MyApp.BACKUP_DIR);
		d2.mkdir();
		
		File targetf = new File(target);
		Log.e(TAG, "Check target file status: Exist:" + targetf.isFile() + ", Readable:" + targetf.canRead() + ", Writable:" + targetf.canWrite());
		// An existing file that cannot be written stops here. A missing file passes, and
		// FileOutputStream creates it.
		if (targetf.isFile() && !(targetf.canWrite())) {
			resultString = "Failed!\nTarget file not prepared";
			
			return resultString;
		}
		
		FileOutputStream fos = null;
		Cursor cursor = null;
		try {
			fos = new FileOutputStream(targetf);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			mExporter = new Exporter(bos);
			
			mExporter.writeDeclaration();
			// The order of calls builds the nesting: declaration, database tag with the path, then
			// one table element per entry in TABLES.
			mExporter.startDbExport(db.getPath());
			
			int numTables = TABLES.length;
			int i = 0;
			int j, k;
			String tableName;
			int numrows;
			int numcols;
			String sql;
			String name;
			String val;
			while (i < numTables) {
				tableName = TABLES[i];
				mExporter.startTable(tableName);
				sql = new StringBuilder()
						.append("select * from ")
						.append(tableName).toString();
				
				cursor = db.rawQuery(sql, new String[]{});
				numrows = cursor.getCount();
				
				j = 0;
				while (j < numrows) {
					// Rows are visited by position from 0 to the row count minus one.
					cursor.moveToPosition(j);
					
					numcols = cursor.getColumnCount();
					
					mExporter.startRow();
					
					k = 0;
					while (k < numcols) {
						name = cursor.getColumnName(k);
						// dealing with null while fetching resultset string value
						val = cursor.getString(k);
						if (null == val)
							val = "";
						else
							val = checkForIllegalChars(val);
						
						mExporter.addColumn(name, val);
						
						k++;
					}
					
					mExporter.endRow();
					
					j++;
				}
				
				cursor.close();
				
				mExporter.endTable();
				
				i++;
			}
			
			mExporter.endDbExport();
			mExporter.close();
			// On success the caller's database is closed here, so the caller must reopen it. On an
			// exception it stays open.
			db.close();
			bos.close();
			fos.close();
			
			resultString = "Success";
		} catch (Exception e) {
			e.printStackTrace();
			resultString = "Failed!\nbackupXML exception occured";
		} finally {
			// An error on the way leaves these open; closing them again does nothing.
			if (cursor != null) cursor.close();
			try { if (fos != null) fos.close(); } catch (IOException e) { }
		}
		
		return resultString;
	}
	
	/**
	 * "&" must be replaced first so the entities added for "<" and ">" are not escaped again. For
	 * example, "a<b" becomes "a&lt;b", not "a&amp;lt;b".
	 */
	public String checkForIllegalChars(String val){
		String originalString = val;
		
		// None of these patterns holds a regex metacharacter, so replaceAll replaces them
		// literally.
		if(originalString.contains("&"))
			originalString=originalString.replaceAll("&", "&amp;");
		
        if(originalString.contains("<"))
        	originalString=originalString.replaceAll("<", "&lt;");
        
        if(originalString.contains(">"))
        	originalString=originalString.replaceAll(">", "&gt;");
		
		return originalString;
	}
	
	/**
	 * Import XML to database
	 * 
	 * @param source
	 * @param dbHelper
	 * @return {result}
	 */
	public String restoreXML(String source, DBAdapter dbHelper){
		// This message is returned for any error in the header check, such as a missing file or
		// fewer than four tokens.
		String resultString = "Failed!\nSource file not readable";

		//checking if this is indeed right backup xml file
		Scanner sc = null;
		try {
			File sourcef = new File(source);
			sc = new Scanner(sourcef);

			// Skips the three tokens before the database name, as laid out at XML_CHECK_KEY.
			sc.next();
			sc.next();
			sc.next();
			String s = sc.next();
			Log.e(TAG, "Source header: " + s);

			if (!((s.equals(XML_CHECK_KEY)))) {
				resultString = "Failed!\nSource is not right backup file";
				return resultString;
			}
		} catch (Exception e) {
			return resultString;
		} finally {
			if (sc != null) sc.close();
		}
		//end checking

		String currentTable = "";
		String fieldName = "";

		NoteData note = null;
		InputStream is = null;
		int failed = 0;

		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			File f = new File(source);
			is = new FileInputStream(f);

			xpp.setInput(is, "utf-8");

			note = new NoteData();
			while(xpp.getEventType()!=xpp.END_DOCUMENT) {
				if(xpp.getEventType() == xpp.START_TAG) {
					if (xpp.getName().equals("table")) {
						// Attribute 0 is the name attribute, the only one Exporter writes.
						Log.e(TAG, xpp.getName()+"/"+xpp.getAttributeValue(0));
						currentTable = xpp.getAttributeValue(0);
					} else if (xpp.getName().equals("row")) {
						if (currentTable.equals("note")) {
							// One NoteData is reused for every row, so each row start resets it.
							// This keeps values from the previous note from leaking into a row
							// that lacks a column.
							note._id = 0;
							note.title = "";
							note.body = "";
							note.created = System.currentTimeMillis();
							note.modified = System.currentTimeMillis();
							note.groupid = 4;
							note.theme = "18-0-0-1-0-0-0";
							note.label = "...";
							note.trash = "N";
						}
					} else if (xpp.getName().equals("col")) {
						// fieldName is not cleared at the col end tag, so any text before the next
						// col is applied to this field. Dumps from backupXML have no text between
						// tags.
						fieldName = xpp.getAttributeValue(0);
					}
				} else if(xpp.getEventType() == xpp.TEXT) {
					if (currentTable.equals("note")) {
						if (fieldName.equals("_id")) {
							try {
								// A value that does not parse keeps the row default of 0.
								note._id = Long.parseLong(xpp.getText());
							} catch (Exception e) {
							}
						} else if (fieldName.equals("title")) {
							note.title = (xpp.getText());
						} else if (fieldName.equals("body")) {
							note.body = xpp.getText();
						} else if (fieldName.equals("created")) {
							try {
								note.created = Long.parseLong(xpp.getText());
							} catch (Exception e) {
							}
						} else if (fieldName.equals("modified")) {
							try {
								note.modified = Long.parseLong(xpp.getText());
							} catch (Exception e) {
							}
						} else if (fieldName.equals("groupid")) {
							try {
								note.groupid = Integer.parseInt(xpp.getText());
							} catch (Exception e) {
							}
						} else if (fieldName.equals("theme")) {
							note.theme = xpp.getText();
						} else if (fieldName.equals("ztxt1")) {
							note.label = xpp.getText();
						} else if (fieldName.equals("ztxt2")) {
							note.trash = xpp.getText();
						}
					}
				} else if(xpp.getEventType() == xpp.END_TAG) {
					if (xpp.getName().equals("row")) {
						if (currentTable.equals("note")) {
							// Each note is inserted at its row end tag with the id from the file.
							// A row with no _id passes 0. An insert that fails, as for an id
							// already taken, is counted.
							if (dbHelper.createNoteForRestore(note._id, note.title, note.body, note.created, note.modified, note.groupid, note.theme, note.label, note.trash) < 0) {
								failed++;
							}
						}
					}
				}
				xpp.next(); 
			}

			resultString = (failed == 0) ? "Success\nDatabase restored successfully"
					: "Failed!\n" + failed + " notes not restored";
		} catch (Throwable t) {
			resultString = "Failed!\nProblem found while restoring database.";
			Log.e(TAG, t.toString());
		} finally {
			try { if (is != null) is.close(); } catch (IOException e) { }
		}

		return resultString;
	}
	
	/**
	 * Mutable holder for one row's values, refilled for each row.
	 */
	private class NoteData {
		public long _id;
		public String title;
		public String body;
		public long created;
		public long modified;
		public int groupid;
		public String theme;
		public String label;
		public String trash;
	}

	/**
	 * Backup database file directly
	 * 
	 * @param source
	 * @param target
	 * @return {result}
	 */
	public String backupDat(String source, String target){
		String resultString;

		File d = new File(MyApp.BASE_DIR);
		d.mkdir();

		File d2 = new File(MyApp.BACKUP_DIR);
		d2.mkdir();

		// The prefix check needs cp to return at least seven characters, or substring throws.
		String result = IOUtils.cp(source, target);

		if (result.substring(0, 7).equals("Failed!")) {
			resultString = "Failed!\ncouldn't create backup file\n" + result;
		}
		else {
			resultString = "Success\ncreated database backup";
		}

		return resultString;
	}

	/**
	 * Restore database from database file
	 * 
	 * @param source
	 * @param target
	 * @return {result}
	 */
	public String restoreDat(String source, String target){
		String resultString = "Failed!\nSource file not readable";

		File d = new File(MyApp.BASE_DIR);
		d.mkdir();

		File d2 = new File(MyApp.BACKUP_DIR);
		d2.mkdir();

		// The current database is copied here before it is overwritten, and the copy is kept
		// whatever the outcome.
		String tempPathName = MyApp.BACKUP_DIR + File.separator + "data" + ".tmp";

		//checking if this is indeed right backup file
		Scanner sc = null;
		try {
			File sourcef = new File(source);
			// Read as a stream: the bytes after the header are not text, and a Scanner over the File
			// itself stops at them on a JVM host.
			sc = new Scanner(new FileInputStream(sourcef));
			// An SQLite file starts with the header text "SQLite format 3", so its first two
			// tokens are "SQLite" and "format".
			String s = sc.next(); String ss = sc.next();
			Log.e(TAG, "Source header: " + s + " " + ss);

			if (!((s.equals("SQLite")) && (ss.equals("format")))) {
				resultString = "Failed!\nSource is not right backup file";
				return resultString;
			}
		} catch (Exception e) {
			return resultString;
		} finally {
			if (sc != null) sc.close();
		}
		//end checking

		String result = IOUtils.cp(target, tempPathName);

		// If the current database cannot be copied aside, the target is left untouched.
		if (result.substring(0, 7).equals("Failed!")) {
			resultString = "Failed!\ncouldn't create current database backup\n" + result;
		} else {
			result = IOUtils.cp(source, target);
			if (result.substring(0, 7).equals("Failed!")) {
				resultString = "Failed!\ncouldn't restore\n" + result;
			} else {
				resultString = "Success\ndatabase restored";
			}
		}

		return resultString;
	}

	/**
	 * Writes tags back to back with no whitespace or newlines, which the header check in
	 * restoreXML depends on. Callers must call the methods in matching start and end order.
	 */
	class Exporter {
		private static final String START_DB = "<database name='",
		START_TABLE = "<table name='", START_ROW = "<row>", START_COL = "<col name='",
		CLOSING_WITH_TICK = "'>", END_COL = "</col>",
		END_ROW = "</row>", END_TABLE = "</table>", END_DB = "</database>";
		private BufferedOutputStream _bos;

		public Exporter(BufferedOutputStream bos) {
			_bos = bos;
		}

		/**
		 * Closing the buffered stream flushes it and closes the file stream under it.
		 */
		public void close() throws IOException{
			if(_bos!=null){
				_bos.close();
			}
		}

		public void writeDeclaration() throws IOException {
			String dbtag = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			_bos.write(dbtag.getBytes());
		}

		public void startDbExport(String dbName) throws IOException {
			String dbtag = START_DB + dbName + CLOSING_WITH_TICK;
			_bos.write(dbtag.getBytes());
		}

		public void endDbExport() throws IOException {
			_bos.write(END_DB.getBytes());
		}

		public void startTable(String tableName) throws IOException {
			String tag = START_TABLE + tableName + CLOSING_WITH_TICK;
			_bos.write(tag.getBytes());
		}

		public void endTable() throws IOException {
			_bos.write(END_TABLE.getBytes());
		}

		public void startRow() throws IOException {
			_bos.write(START_ROW.getBytes());
		}

		public void endRow() throws IOException {
			_bos.write(END_ROW.getBytes());
		}

		public void addColumn(String name, String val) throws IOException {
			// Names and values go in as given. backupXML escapes values with checkForIllegalChars
			// but not column names.
			String tag = START_COL + name + CLOSING_WITH_TICK + val + END_COL;
			_bos.write(tag.getBytes());
		}
	}
	
}
