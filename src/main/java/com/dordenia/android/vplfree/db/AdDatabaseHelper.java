/*
 * Creates and upgrades the SQLite database KeiDB at version 2, holding the AdClick table that
 * AdClickDao reads and writes.
 */
package com.dordenia.android.vplfree.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 广告点击记录到本地
 */
public final class AdDatabaseHelper extends SQLiteOpenHelper {
	
	public AdDatabaseHelper(Context context) {
		super(context, "KeiDB", null, 2);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS AdClick " +
				"(id integer primary key autoincrement," +
				"isClick Integer NOT NULL," +
				"indata Integer NOT NULL," +
				"inmonth Integer NOT NULL," +
				"inyear Integer NOT NULL)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so all stored click rows are
		// lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS AdClick");
		db.execSQL("CREATE TABLE IF NOT EXISTS AdClick " +
				"(id integer primary key autoincrement," +
				"isClick Integer NOT NULL," +
				"indata Integer NOT NULL," +
				"inmonth Integer NOT NULL," +
				"inyear Integer NOT NULL)");
	}

}
