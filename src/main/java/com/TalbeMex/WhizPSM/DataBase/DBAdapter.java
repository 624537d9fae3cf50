/*
 * Wraps the SQLite file WhizPSM.db through an inner SQLiteOpenHelper. open() must be called before
 * any method that uses db, because db is unset until then; close() releases it. The helper creates
 * tblCGL and tblAllContacts when the database is first made. The phone and email tables are built
 * at runtime by passing createTableString output to createTableInDatabase. Table names and
 * where-clauses are joined into SQL as plain strings. The synchronized methods lock on the adapter
 * instance.
 */
package com.TalbeMex.WhizPSM.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

	public static final String DATABASE_NAME = "WhizPSM.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Creates or opens the file only when open() asks it for a database.
	 */
	public SecureDBOpenHelper dbHelper;
	public SQLiteDatabase db;
	public final Context context;
	
	/******Table Contact Location ************/
	public static final String CGL_TABLE = "tblCGL";
	
	public static final String LOG_TIME = "log_time";
	public static final String GPS_ENABLE = "gps_enable";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "Longitude";
	public static final String SPEED    = "speed";
	
	/**
	 * Under SQLite's affinity rules, "long" gets NUMERIC and "double"/"float" get REAL. The table
	 * has no primary key, so rows are matched by log_time when deleted.
	 */
	public static final String CREATE_CGL_TABLE = "create table if not exists " + CGL_TABLE + 
													" (" + LOG_TIME + " long " +
													" , " + GPS_ENABLE + " integer"
													+ " , "+ LATITUDE + " double"
													+ " , "+ LONGITUDE + " double" 
													+ ", " + SPEED + " float"
													+ " );";
	
	/****** tblAllContacts ************/
	public static final String ALL_CONTACT_TABLE = "tblAllContacts";

	public static final String CONT_ID    	 = "contID";
	public static final String CONT_NAME 	 = "contName";
	public static final String STREET        = "street";
	public static final String City          = "city";
	public static final String ZIPCODE       = "zipcode";
	public static final String COUNTRY       = "country";


	public static final String CREATE_ALL_CONTACT_TABLE = "create table if not exists " + ALL_CONTACT_TABLE + 
													" (" + CONT_ID + " long" + 
													" , " + CONT_NAME + " text"
													+ " , "+ STREET + " text"
													+ " , "+ City + " text" 
													+", "+ ZIPCODE + " text" 
													+" ,"+ COUNTRY + " text "  
													+ " );";
	
	/**
	 * Phone and email tables are not made by the helper; they are built with createTableString,
	 * e.g. createTableString(ALL_PHONE_NO_TABLE, PHONE_NO).
	 */
	public static final String ALL_PHONE_NO_TABLE = "tblAllPhNumber";
	
	public static final String PHONE_NO   	 = "phone_no";
	
	public static final String ALL_EMAIL_ID_TABLE = "tblAllEmail";
	public static final String EMAIL_ID = "email_id";
	
	
	/**
	 * Only builds SQL; it does not execute it. createTableString("tblAllEmail","email_id") yields
	 * "create table if not exists tblAllEmail ( serial_no integer primary key autoincrement ,
	 * email_id text , contID long );".
	 */
	public String createTableString(String tableName,String fieldValue)
	{
		String CREATE_TABLE = "create table if not exists " + tableName + " ( serial_no "  + " integer primary key autoincrement" + " , " 
				+ fieldValue + " text"
				+ " , contID long "
		        + " );";
		
		return CREATE_TABLE;
	}
	
	
	public DBAdapter(Context _context) {
		context = _context;
		dbHelper = new SecureDBOpenHelper(context, DATABASE_NAME, 
		null, DATABASE_VERSION);
		}
	
	public void close()
		{
		if(db.isOpen())
			try{
				db.close();
			}catch (Exception e) {
					e.printStackTrace();
			}
		}
	
	
	public synchronized void open() throws SQLiteException {
		try {
			// Falls back to a read-only database when a writable one cannot be opened; in that
			// case later writes go through a read-only handle.
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
		db = dbHelper.getReadableDatabase();
		}
	}
	
	
	public synchronized long insertRecordIntoTable(String tableName, ContentValues cvCGLEntry)
	{
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return db.insert(tableName, null, cvCGLEntry);
	}
	
	public synchronized long updateRecord(String tableName,ContentValues values,long contId)
	{
		Log.i("DBAdapter", "UpdateRecordIntoTable tableName " + tableName + "contId" + contId);
		
		// Matches on the contID column, so the target table must have one; the return value is the
		// number of rows changed.
		long value = db.update(tableName, values, CONT_ID + "=" +contId,null);
		
		return value;
	}
	
	public void clearTable(String TABLE_NAME)
	{
		// Removes every row but keeps the table and its schema.
		db.execSQL("delete from " + TABLE_NAME);
		Log.i("DBAdapter", "Clear the " + TABLE_NAME + " TABLE");
	}

	public Cursor getAllTableCursor(String tableName)
	{
		return db.query(tableName, null, null, null, null, null, null);
	}

	public Cursor getTableCursorOfGivenValue(String tableName,int contID)
	{
		Log.i("DBAdapter", "getAllTableCursor tableName " + tableName);
		// Cursor of rows whose contID equals the given id, with all columns.
		return db.query(tableName, null, CONT_ID + "=" +contID , null, null, null, null);
	}
	
	/**
	 * Reads tblCGL in query order and, for the first limit rows, deletes rows of tableName whose
	 * log_time equals that row's value. With log times 10, 20, 30, 40 and limit 2, rows with 10
	 * and 20 go, including any duplicates of those times. A limit of zero or less deletes nothing.
	 */
	public synchronized void removeRecordUptoGivenLimit(String tableName , long limit)
	{
		Log.i("DBAdapter", "removeRecordUptoGivenLimit()/" +limit);
		
		Cursor cur = getAllTableCursor(CGL_TABLE);
		cur.moveToFirst();
		
		if (limit > 0)
		{
			for (int i = 0; i < limit; i++) {
				Log.i("DBAdapter", Long.toString(cur.getLong(0)));
				
				db.delete(tableName , LOG_TIME+ "= " +Long.toString(cur.getLong(0)) , null);
				cur.moveToNext();
			}
		}
		cur.close();
	}
	
	public long getFirstRecordLogTime()
	{
		// No ORDER BY, so "first" is whichever row SQLite returns first.
		Cursor cur = db.query(CGL_TABLE, new String[]{LOG_TIME},null, null, null, null, null);
	  
		// Stays 0 when tblCGL is empty.
		long time = 0;
		if (cur.moveToFirst())
		{
			time = cur.getLong(0);
		}
		cur.close();
		return time;
	}
	
	
	//------create a table int the database--------------
	public void createTableInDatabase(String createTableSql) {
		Log.i("DBAdapter", "createTableInDatabase name " + createTableSql);
		
		db.execSQL(createTableSql);
	}
	
	public void deleteTable(String tableName) {
		Log.i("DBAdapter", "deleteTable");
		
		// IF EXISTS makes dropping a table that is not there a no-op instead of an error.
		db.execSQL("DROP TABLE IF EXISTS " + tableName );
	}
	
	//--- create a private class "SecureDBOpenHelper"---
	private static class SecureDBOpenHelper extends SQLiteOpenHelper {
		@Override
	
		public void onCreate(SQLiteDatabase _db) {
		
			_db.execSQL(CREATE_CGL_TABLE);
			_db.execSQL(CREATE_ALL_CONTACT_TABLE);
		

			}

		@Override
		public void onUpgrade(SQLiteDatabase _db, 
		int _oldVersion, int _newVersion) {
			Log.w("TaskDBAdapter", "Upgrading from version " + 
			_oldVersion + " to " + _newVersion + 
			", which will destroy all old data");
			// Only tblCGL is dropped. Because of "if not exists", onCreate leaves tblAllContacts
			// and the runtime tables in place with their data.
			_db.execSQL("DROP TABLE IF EXISTS " + CGL_TABLE);
			onCreate(_db);
			}

		public SecureDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			}
		}

	
}
