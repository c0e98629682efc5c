/*
 * Defines the SQLite schema that the app's table helper opens: a key/value configuration table, a
 * task table, a task-child table with a parent task ID column, and a cached file list. onCreate
 * builds all four tables, and onUpgrade drops them and rebuilds them through it.
 */
package com.galvario.saimogroup.mobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDB extends SQLiteOpenHelper {

	public AppDB(Context context) {
		// Raising DBVER runs onUpgrade, which wipes every stored row.
		super(context, glSysProperty.DBNAME, null, glSysProperty.DBVER);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String ct;

		// IF NOT EXISTS lets onUpgrade reuse this method after its drops, and stops a second run
		// from failing on tables that already exist.
		ct = "CREATE TABLE IF NOT EXISTS " +
		"CONFIG" +
		" (" +
		"cnfKey VARCHAR" +
		"," +
		"cnfVal VARCHAR" +
		")";
		db.execSQL(ct);

		ct = "CREATE TABLE IF NOT EXISTS " +
		"Task" +
		" (" +
		"TaskID INTEGER PRIMARY KEY autoincrement" +
		"," +
		"TaskSbn VARCHAR" +
		"," +
		"TaskName VARCHAR" +
		"," +
		"TaskCallBack VARCHAR" +
		"," +
		"TaskJsonInfo VARCHAR" +
		"," +
		"TaskStatus INTEGER" +
		"," +
		"TaskDate INTEGER" +
		"," +
		"TaskResponse VARCHAR" +
		")";
		db.execSQL(ct);

		// PTaskID holds a Task row's TaskID only by convention, because no foreign key is
		// declared.
		ct = "CREATE TABLE IF NOT EXISTS " +
		"TaskChild" +
		" (" +
		"TcID INTEGER PRIMARY KEY autoincrement" +
		"," +
		"PTaskID INTEGER" +
		"," +
		"TcCallBack VARCHAR" +
		"," +
		"TcFileName VARCHAR" +
		"," +
		"TcFilePath VARCHAR" +
		"," +
		"TcJsonInfo VARCHAR" +
		"," +
		"TcStatus INTEGER" +
		"," +
		"TaskRsId VARCHAR" +
		"," +
		"TcDate INTEGER" +
		"," +
		"TcResponse VARCHAR" +
		")";
		db.execSQL(ct);

		ct = "CREATE TABLE IF NOT EXISTS " +
		"cache_list" +
		" (" +
		"fileid INTEGER PRIMARY KEY autoincrement" +
		"," +
		"listkey VARCHAR(48)" +
		"," +
		"filepath VARCHAR(128)" +
		"," +
		"filename VARCHAR(64)" +
		"," +
		"status INTEGER" +
		"," +
		"params TEXT" +
		"," +
		"taskid VARCHAR(48)" +
		"," +
		"url VARCHAR(128)" +
		")";
		db.execSQL(ct);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table that onCreate makes must be dropped here, or IF NOT EXISTS would keep the
		// old table and skip its new definition.
		db.execSQL("DROP TABLE IF EXISTS CONFIG");
		db.execSQL("DROP TABLE IF EXISTS Task");
		db.execSQL("DROP TABLE IF EXISTS TaskChild");
		db.execSQL("DROP TABLE IF EXISTS cache_list");

		onCreate(db);
	}

}
