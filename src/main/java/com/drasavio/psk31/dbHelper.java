/*
 * Keeps one SQLite table of contact log entries and offers insert, query, update and delete calls
 * over it. The constructor only names the database file and schema version. SQLiteOpenHelper calls
 * onCreate to build the table when the file is missing, and calls onUpgrade when the stored
 * version is lower than the one given here. Each public method opens the database itself through
 * getWritableDatabase or getReadableDatabase, so callers hold only the helper. The query methods
 * return an open Cursor, which the caller must close.
 */
package com.drasavio.psk31;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

class dbHelper extends SQLiteOpenHelper {

	/**
	 * File name and schema version handed to SQLiteOpenHelper; raising the version is what makes
	 * onUpgrade run where the file already exists.
	 */
	private static final String DATABASE_NAME = "events.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Table and column names. getLog spells call, dateoff and freq out literally in its selection
	 * and sort strings, so renaming these constants alone would not carry over to those queries.
	 */
	private static final String TABLE = "events";
	private static final String CALL = "call";
	private static final String RSTS = "rsts";
	private static final String NAME = "name";
	private static final String FREQ = "freq";
	private static final String RSTR = "rstr";
	private static final String QTH = "qth";
	private static final String DATEON = "dateon";
	private static final String DATEOFF = "dateoff";
	private static final String COMMENT = "comment";
	private static final String MODE = "mode";
	private static final String BAND = "band";
	private static final String TXPWR = "txpwr";
	private static final String GRIDSQUARE = "gridsquare";
	private static final String QSLSENT = "qslsent";
	private static final String QSLRCVD = "qslrcvd";

	public dbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _ID autoincrements, so ids of deleted rows are not handed out again; addLog and
		// updatebyID each write every other column.
		String sql = "create table " + TABLE + "( "
				+ BaseColumns._ID + " integer primary key autoincrement, " 
				+ CALL + " text, "
				+ RSTS + " text, "
				+ NAME + " text, "
				+ FREQ + " float, "
				+ RSTR + " text, "
				+ QTH + " text, "
				+ DATEON + " long, "
				+ DATEOFF + " long, "
				+ COMMENT + " text, "
				+ MODE + " text, "
				+ BAND + " text, "
				+ TXPWR + " text, "
				+ GRIDSQUARE + " text, "
				+ QSLSENT + " text, "
				+ QSLRCVD + " text);"; 
			db.execSQL(sql); 
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Returns without changes unless the version actually goes up.
		if (oldVersion >= newVersion) {
			return;
		}
		String sql = null;
		// Each branch picks one statement keyed only on the starting version, so a jump over
		// several versions runs just the step for oldVersion; from version 1 it adds a note column
		// that no method here reads or writes.
		if (oldVersion == 1) {
		    sql = "alter table " + TABLE + " add note text;";
		}
		if (oldVersion == 2) {
		    sql = "";
		}
		// When oldVersion matches neither branch, no statement runs.
		if (sql != null) {
		    db.execSQL(sql);
		}
	}
	/**
	 * Add a new log 
	 */
	public void addLog(String call, String rsts, String name, Float freq, String rstr, String qth, long dateon, long dateoff, 
			String comment, String mode, String band, String txpwr, String gridsquare, String qslsent, String qslrcvd ) {
		// freq is a boxed Float, so a null frequency is stored as SQL NULL; dateon and dateoff go
		// in as the longs the caller passes, which logedit takes from Calendar milliseconds.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CALL, call); 
		values.put(RSTS, rsts); 
		values.put(NAME, name); 
		values.put(FREQ, freq); 
		values.put(RSTR, rstr); 
		values.put(QTH, qth); 
		values.put(DATEON, dateon); 
		values.put(DATEOFF, dateoff); 
		values.put(COMMENT, comment); 
		values.put(MODE, mode);
		values.put(BAND, band);
		values.put(TXPWR, txpwr);
		values.put(GRIDSQUARE, gridsquare);
		values.put(QSLSENT, qslsent);
		values.put(QSLRCVD, qslrcvd);
		
		// Inserting Row 
		db.insert(TABLE, null, values); 
	}

	/**
	 * Retrieves all the logs matching call, or all logs if call is empty
	 */
	public Cursor getLog(int sort, String call) {
	    // call must not be null, since compareTo below would throw; a non-empty call is matched
	    // exactly, as a bound parameter.
	    SQLiteDatabase db = this.getReadableDatabase();
	    String selection = "call = ? ";
	    String[] selectionArgs = {call};
	    String orderby = null;
	    
	    // sort 0 to 5 picks dateoff, call or freq, ascending then descending; any other value, for
	    // example 9, leaves ORDER BY empty and row order up to SQLite.
	    if (sort == 0) orderby = "dateoff ASC ";
	    else if (sort == 1) orderby = "dateoff DESC ";
	    else if (sort == 2) orderby = "call ASC ";
	    else if (sort == 3) orderby = "call DESC ";
	    else if (sort == 4) orderby = "freq ASC ";
	    else if (sort == 5) orderby = "freq DESC ";
	    else orderby = "" ; // unsorted

	    // All columns come back, including _id, so callers can obtain the id that getLogbyID,
	    // updatebyID and deleteItem expect.
	    String[] projection = {"*"};

	    // An empty call drops the WHERE clause and its argument together, returning every row.
	    if(call.compareTo("")==0) {
	        selection = null;
	        selectionArgs = null;
	    }
	    return db.query(TABLE, projection , selection, selectionArgs, null, null, orderby , null);
	}

	/**
	 * Retrieves a single log 
	 */
	public Cursor getLogbyID(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Columns come back in this fixed order, and logedit reads them by index 0 to 14, so
		// inserting or reordering a column here shifts every reader.
		return db.query(TABLE, new String[] { CALL, RSTS, NAME, FREQ, RSTR, QTH, DATEON, DATEOFF, COMMENT, 
				MODE, BAND, TXPWR, GRIDSQUARE, QSLSENT, QSLRCVD}, BaseColumns._ID + " = ?", new String[] {id}, null, null, null, null);
	}

	/**
	 * Updates a single log 
	 */
	public void updatebyID(String id, String call, String rsts, String name, float freq, String rstr, String qth, 
			long dateon, long dateoff, String comment, String mode, String band, String txpwr, String gridsquare, String qslsent, String qslrcvd){
		// Every column is overwritten, so callers must pass all current values, not just the
		// changed ones; _ID is written back with the same id it is matched on.
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(BaseColumns._ID, id); 
		values.put(CALL, call); 
		values.put(RSTS, rsts); 
		values.put(NAME, name); 
		values.put(FREQ, freq); 
		values.put(RSTR, rstr); 
		values.put(QTH, qth); 
		values.put(DATEON, dateon); 
		values.put(DATEOFF, dateoff); 
		values.put(COMMENT, comment); 
		values.put(MODE, mode);
		values.put(BAND, band);
		values.put(TXPWR, txpwr);
		values.put(GRIDSQUARE, gridsquare);
		values.put(QSLSENT, qslsent);
		values.put(QSLRCVD, qslrcvd);
		
		// update Row 
		db.update(TABLE, values, BaseColumns._ID + " = ?", new String[] {String.valueOf(id)}); 
	}

	/**
	 * deletes a single log
	 */
	public void deleteItem(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// An id that matches no row deletes nothing.
		db.delete(TABLE, BaseColumns._ID + " = ?", new String[] {String.valueOf(id)});
	}

	/**
	 * deletes all logs 
	 */
	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null WHERE removes every row but keeps the table itself.
		db.delete(TABLE, null, null); 
	}
}
