/*
 * Opens the app's SQLite database at version 1 with empty onCreate and onUpgrade, so no tables are
 * created and raising VERSION leaves the schema unchanged.
 */
package com.garvibex.droid.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DbManager 打开的数据库；代码中没有用到任何表，故不建表
 */
public class DbHelper extends SQLiteOpenHelper {
	private static final String NAME = "shou65.db";
	
	private static final int VERSION = 1;
	
	public DbHelper(Context context) {
		super(context, NAME, null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
