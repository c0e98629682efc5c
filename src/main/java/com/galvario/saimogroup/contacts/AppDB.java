/*
 * Creates and versions the app's SQLite database, named "contacts", through SQLiteOpenHelper.
 * onCreate builds tables for contacts, groups and the links between them, several tables that hold
 * JSON text, the vConfig key/value table, and an indexed area-code table. onUpgrade drops every
 * one of these and calls onCreate again, so any version change discards all stored rows, saved
 * settings included. Table and column names come from AppDbTable constants, which the SQL built in
 * other classes also uses.
 */
package com.galvario.saimogroup.contacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDB extends SQLiteOpenHelper {
	  private static final String DbName = "contacts";
	  /**
	   * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing
	   * database is opened, which wipes and rebuilds all tables.
	   */
	  private static final int DbVer = 32;

	  public AppDB(Context context){
		 super(context, DbName, null, DbVer);
	  }

	  /**
	   * Runs when the database file does not exist yet. The IF NOT EXISTS clauses also let
	   * onUpgrade call it again after its drops.
	   */
	  @Override public void onCreate(SQLiteDatabase db){
		  
		  // This table name is written literally here, while onUpgrade drops it through
		  // AppDbTable.Table_ContactsList; the two must stay equal for the drop to hit this table.
		  db.execSQL("CREATE TABLE IF NOT EXISTS ContactsList (" +
		      		AppDbTable.CT_ID + " INTEGER PRIMARY KEY," +
		      		AppDbTable.CT_Name + " VARCHAR," +
		      		AppDbTable.CT_NamePy + " VARCHAR," +
		      		AppDbTable.CT_Tel + " VARCHAR," +
		      		AppDbTable.CT_ShortTel + " VARCHAR," +
		      		AppDbTable.CT_WorkTel + " VARCHAR," +
		      		AppDbTable.CT_Mail + " VARCHAR," +
		      		AppDbTable.CT_Address + " VARCHAR," +
		      		AppDbTable.CT_Pst + " VARCHAR," +
		      		AppDbTable.CT_Dep + " VARCHAR," +
		      		AppDbTable.CT_Company + " VARCHAR," +
		      		AppDbTable.CT_GroupName + " VARCHAR," +
		      		AppDbTable.CT_Info + " VARCHAR," +
		      		AppDbTable.CT_IsInside + " INTEGER," +
		      		AppDbTable.CT_GroupID + " INTEGER," +
		      		AppDbTable.CT_GroupUID + " INTEGER," +
		      		AppDbTable.CT_CleanFlag + " INTEGER" +
		      		")");
		  
		  db.execSQL("CREATE TABLE IF NOT EXISTS " + AppDbTable.Table_Group+ " (" +
		      		AppDbTable.FG_ID + " INTEGER PRIMARY KEY," +
		      		AppDbTable.FG_Name + " VARCHAR," +
		      		AppDbTable.FG_NamePy + " VARCHAR," +
		      		AppDbTable.FG_ParentGroupID + " INTEGER," +
		      		AppDbTable.FG_Info + " VARCHAR" +
		      		")");
		  
		  db.execSQL("CREATE TABLE IF NOT EXISTS " + AppDbTable.Table_ContactsGroup + " (" +
				    AppDbTable.FCG_ID + " INTEGER PRIMARY KEY," +
				    AppDbTable.FCG_CTID + " INTEGER," +
				    AppDbTable.FCG_FGID + " INTEGER" +
				    ")");
		  
		  // Several JSON tables reuse column names such as CJData; this works because a column
		  // name only has to be unique within its own table.
		  db.execSQL("CREATE TABLE IF NOT EXISTS " + AppDbTable.Table_ContactsGroupJSON + " (" +
		      		AppDbTable.CG_Data + " TEXT" +
		      		")");
		  
		  db.execSQL("CREATE TABLE IF NOT EXISTS " + AppDbTable.Table_ContactsJSON + " (" +
		      		AppDbTable.CJ_GroupID + " INTEGER," +		      		
		      		AppDbTable.CJ_Data + " TEXT" +
		      		")");
		  
		  db.execSQL("CREATE TABLE IF NOT EXISTS " + AppDbTable.Table_ShareContactsGroupJSON + " (" +
		      		AppDbTable.SC_Type + " INTEGER," +
		      		AppDbTable.SC_Data + " TEXT," +
		      		AppDbTable.SC_ID + " INTEGER," +
		      		AppDbTable.SC_CleanFlag + " INTEGER" +
		      		")");
		  
		  db.execSQL("CREATE TABLE IF NOT EXISTS " + AppDbTable.Table_ShareContactsJSON + " (" +
		      		AppDbTable.CS_GroupID + " INTEGER," +		      		
		      		AppDbTable.CS_Data + " TEXT" +
		      		")");
		  
		  db.execSQL("CREATE TABLE IF NOT EXISTS " + AppDbTable.Table_PubContactsGroupJSON + " (" +
		      		AppDbTable.PC_Data + " TEXT" +
		      		")");
		  
		  db.execSQL("CREATE TABLE IF NOT EXISTS " + AppDbTable.Table_PubContactsJSON + " (" +
		      		AppDbTable.CP_GroupID + " INTEGER," +		      		
		      		AppDbTable.CP_Data + " TEXT" +
		      		")");
		  
		  // vKey has no primary key or unique index, so AppConfig's delete-before-insert is what
		  // keeps each key to one row.
		  db.execSQL("CREATE TABLE IF NOT EXISTS " + AppDbTable.Table_Config + " (" +
		      		AppDbTable.CC_Key + " VARCHAR," +
		      		AppDbTable.CC_Val + " VARCHAR" +
		      		")");
		  
		  db.execSQL("CREATE TABLE IF NOT EXISTS " + AppDbTable.Table_AreaCode + " (" +
				    AppDbTable.TA_ACID + " INTEGER," +
				    AppDbTable.TA_Name + " VARCHAR" +
				    ")");
		  // Indexes the area code column so lookups by code avoid a full table scan.
		  db.execSQL("create index if not exists iAcIndex on " + AppDbTable.Table_AreaCode + "(" +
				  AppDbTable.TA_ACID + ")");
	  }

	  /**
	   * Discards everything rather than migrating: every table is dropped whatever the old and new
	   * versions are, then onCreate rebuilds the empty schema.
	   */
	  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		  db.execSQL("DROP TABLE IF EXISTS " + AppDbTable.Table_ContactsList);
		  db.execSQL("DROP TABLE IF EXISTS " + AppDbTable.Table_Group);
		  db.execSQL("DROP TABLE IF EXISTS " + AppDbTable.Table_ContactsGroup);
		  
		  db.execSQL("DROP TABLE IF EXISTS " + AppDbTable.Table_ContactsGroupJSON);
		  db.execSQL("DROP TABLE IF EXISTS " + AppDbTable.Table_ContactsJSON);
		  db.execSQL("DROP TABLE IF EXISTS " + AppDbTable.Table_ShareContactsGroupJSON);
		  db.execSQL("DROP TABLE IF EXISTS " + AppDbTable.Table_ShareContactsJSON);
		  db.execSQL("DROP TABLE IF EXISTS " + AppDbTable.Table_PubContactsGroupJSON);
		  db.execSQL("DROP TABLE IF EXISTS " + AppDbTable.Table_PubContactsJSON);
		  db.execSQL("DROP TABLE IF EXISTS " + AppDbTable.Table_Config);
		  
		  db.execSQL("DROP INDEX IF EXISTS iAcIndex");
		  db.execSQL("DROP TABLE IF EXISTS " + AppDbTable.Table_AreaCode);
		  
		  onCreate(db);
	  }
}
