/*
 * Defines the SQLite database file and creates its four bottle tables, one per DAO, the first time
 * the file is opened. All four tables share the same layout: an autoincrement id plus date, time
 * and content text columns.
 */
package org.lorlerio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "dritingbottle.db";
	/**
	 * Raising this number makes the helper call onUpgrade, which here leaves the schema as it is.
	 */
	private static final int VERSION = 1;
	/**
	 * The "if not exists" clause keeps the statement from failing when the table is already
	 * present.
	 */
	private final String SQLHAPPY = " create table if not exists driftingbottle_happy ( id integer primary key autoincrement , date varchar(20) ,time varchar(20),content varchar(1000))";
	private final String SQLSAD = " create table if not exists driftingbottle_sad ( id integer primary key autoincrement , date varchar(20) ,time varchar(20),content varchar(1000))";
	private final String SQLGRIEVANCE = " create table if not exists driftingbottle_grievance ( id integer primary key autoincrement , date varchar(20) ,time varchar(20),content varchar(1000))";
	private final String SQLMAKEFRIEND = " create table if not exists driftingbottle_makefriend ( id integer primary key autoincrement , date varchar(20) ,time varchar(20),content varchar(1000))";

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQLHAPPY);
		db.execSQL(SQLSAD);
		db.execSQL(SQLGRIEVANCE);
		db.execSQL(SQLMAKEFRIEND);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
