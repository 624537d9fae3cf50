package com.TalbeMex.WhizPSM.DataBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.TalbeMex.WhizPSM.WhizTestBase;

import org.junit.Test;

/**
 * DBAdapter run against the test database.
 */
public class DBAdapterTest extends WhizTestBase {

	@Test
	public void PositionLogTable() {
		DBAdapter db = new DBAdapter(app);
		db.open();
		// Returns 0 when the table is empty.
		assertEquals(0, db.getFirstRecordLogTime());
		// The times are out of order and one repeats, to show that "first" means first inserted,
		// not the lowest time.
		for (long time : new long[] { 300, 100, 100, 200 }) {
			ContentValues values = new ContentValues();
			values.put(DBAdapter.LOG_TIME, time);
			values.put(DBAdapter.GPS_ENABLE, 1);
			values.put(DBAdapter.LATITUDE, 19.5);
			values.put(DBAdapter.LONGITUDE, -99.25);
			values.put(DBAdapter.SPEED, 2.5f);
			db.insertRecordIntoTable(DBAdapter.CGL_TABLE, values);
		}
		// The time of the first inserted row, 300, not the smallest.
		assertEquals(300, db.getFirstRecordLogTime());
		// the first two rows go, with every row of their times
		db.removeRecordUptoGivenLimit(DBAdapter.CGL_TABLE, 2);
		Cursor cur = db.getAllTableCursor(DBAdapter.CGL_TABLE);
		// Rows 300 and 100 go, and the second 100 goes with them, leaving 200.
		assertEquals(1, cur.getCount());
		cur.moveToFirst();
		assertEquals(200, cur.getLong(0));
		// Column 3 holds the longitude and column 0 the log time.
		assertEquals(-99.25, cur.getDouble(3), 0);
		cur.close();
		db.close();
		// close also closes the underlying SQLiteDatabase.
		assertFalse(db.db.isOpen());
	}

	@Test
	public void ContactTables() {
		DBAdapter db = new DBAdapter(app);
		db.open();
		db.createTableInDatabase(db.createTableString(DBAdapter.ALL_EMAIL_ID_TABLE, DBAdapter.EMAIL_ID));
		for (int id = 7; id <= 8; id++) {
			ContentValues values = new ContentValues();
			values.put(DBAdapter.EMAIL_ID, "friend" + id + "@example.com");
			values.put(DBAdapter.CONT_ID, id);
			// The row id is returned, 1 and 2 in a new table.
			assertEquals(id - 6, db.insertRecordIntoTable(DBAdapter.ALL_EMAIL_ID_TABLE, values));
		}
		ContentValues contact = new ContentValues();
		contact.put(DBAdapter.CONT_ID, 7);
		contact.put(DBAdapter.CONT_NAME, "Ana");
		db.insertRecordIntoTable(DBAdapter.ALL_CONTACT_TABLE, contact);
		contact.put(DBAdapter.CONT_NAME, "Ana Ruiz");
		// updateRecord matches on CONT_ID and returns the number of rows changed.
		assertEquals(1, db.updateRecord(DBAdapter.ALL_CONTACT_TABLE, contact, 7));

		Cursor cur = db.getTableCursorOfGivenValue(DBAdapter.ALL_EMAIL_ID_TABLE, 8);
		assertEquals(1, cur.getCount());
		cur.moveToFirst();
		assertEquals("friend8@example.com", cur.getString(cur.getColumnIndex(DBAdapter.EMAIL_ID)));
		cur.close();
		cur = db.getTableCursorOfGivenValue(DBAdapter.ALL_CONTACT_TABLE, 7);
		cur.moveToFirst();
		assertEquals("Ana Ruiz", cur.getString(cur.getColumnIndex(DBAdapter.CONT_NAME)));
		cur.close();

		db.clearTable(DBAdapter.ALL_EMAIL_ID_TABLE);
		assertEquals(0, db.getAllTableCursor(DBAdapter.ALL_EMAIL_ID_TABLE).getCount());
		// After deleteTable the table no longer exists, so a query throws SQLiteException.
		db.deleteTable(DBAdapter.ALL_EMAIL_ID_TABLE);
		try {
			db.getAllTableCursor(DBAdapter.ALL_EMAIL_ID_TABLE).getCount();
			throw new AssertionError("table still there");
		} catch (SQLiteException e) {
		}
		db.close();
	}
}
