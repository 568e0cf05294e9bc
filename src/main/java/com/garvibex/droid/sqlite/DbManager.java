/*
 * Wraps one writable SQLite database, opened through DbHelper in the constructor, with thin
 * insert, update, delete and query calls and a lookup of a table's AUTOINCREMENT counter; close()
 * ends use of the database.
 */
package com.garvibex.droid.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbManager {
	private SQLiteDatabase db;

	public DbManager(Context context) {
		DbHelper dbHelper = new DbHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Reads the table's counter from sqlite_sequence and returns it plus one, e.g. seq 7 gives 8;
	 * returns 1 when the table has no row there yet.
	 */
	public int preId(String table) {
		Cursor ret = db
				.rawQuery(
						"select seq from sqlite_sequence where name=? order by rowid limit 1",
						new String[] { table });
		if (ret.moveToFirst()) {
			int seq = ret.getInt(0) + 1;
			ret.close();
			return seq;
		}
		ret.close();
		return 1;
	}

	public int insert(String table, ContentValues cv) {
		// insertOrThrow throws on a constraint failure instead of returning -1; the new rowid is
		// then re-read with last_insert_rowid() and narrowed to int, with 0 if no row comes back.
		long id = db.insertOrThrow(table, null, cv);
		if (id > 0) {
			Cursor c = db.rawQuery("select last_insert_rowid() from " + table,
					null);
			if (c.moveToFirst()) {
				int rowId = c.getInt(0);
				c.close();
				return rowId;
			}
			c.close();
			return 0;
		}
		return 0;
	}

	public boolean delete(String table, String clause, String[] args) {
		// Both return true only when at least one row changed.
		return db.delete(table, clause, args) > 0;
	}

	public boolean update(String table, String clause, String[] args,
			ContentValues cv) {
		return db.update(table, cv, clause, args) > 0;
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);
	}

	public void close() {
		db.close();
	}

}
