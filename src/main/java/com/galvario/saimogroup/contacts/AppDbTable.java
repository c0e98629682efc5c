/*
 * Holds the table and column names shared by AppDB's schema and by SQL strings built elsewhere,
 * and wraps one AppDB helper with two raw-SQL entry points. A caller creates an instance, runs
 * Update for statements or Query for a Cursor, closes any Cursor, and then calls close. Each
 * instance owns its own helper. The SQL text is run exactly as given, so callers quote values
 * themselves, as AppConfig does.
 */
package com.galvario.saimogroup.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class AppDbTable {
	  public static final String Table_ContactsList = "ContactsList";
	  public static final String CT_ID = "ContID";
	  public static final String CT_Name = "ContName";
	  public static final String CT_NamePy = "ContNamePy";
	  public static final String CT_Tel = "ContTel";
	  public static final String CT_ShortTel = "ContShortTel";
	  public static final String CT_WorkTel = "ContWorkTel";
	  public static final String CT_Mail = "ContEmail";
	  public static final String CT_Address = "ContAdd";
	  public static final String CT_Pst = "ContPst";
	  public static final String CT_Dep = "ContDep";
	  public static final String CT_Company = "ContCompany";
	  public static final String CT_GroupName = "ContGroupName";
	  public static final String CT_Info = "ContInfo";
	  public static final String CT_IsInside = "ContInside";
	  public static final String CT_GroupID = "ContGroup";
	  public static final String CT_GroupUID = "ContPubGroup";
	  public static final String CT_CleanFlag = "ContCleanFlag";
	  
	  public static final String Table_Group = "Groups";
	  public static final String FG_ID = "GID";
	  public static final String FG_Name = "GroName";
	  public static final String FG_NamePy = "GroNamePy";
	  public static final String FG_ParentGroupID = "ParentGroupID";
	  public static final String FG_Info = "GroupInfo";
	  
	  public static final String Table_ContactsGroup = "ContactsGroup";
	  public static final String FCG_ID = "CGID";
	  public static final String FCG_CTID = "CGContID";
	  public static final String FCG_FGID = "CGGID";
	  
	  /**
	   * CG_Data, CJ_Data, CS_Data and CP_Data all equal "CJData", and the three GroupID constants
	   * below all equal "CJGroupID". Each belongs to a different table, so the shared names do not
	   * collide.
	   */
	  public static final String Table_ContactsGroupJSON = "ContactsGroupJson";
	  public static final String CG_Data = "CJData";
	  
	  public static final String Table_ContactsJSON = "ContactsJson";
	  public static final String CJ_GroupID = "CJGroupID";
	  public static final String CJ_Data = "CJData";
	  
	  public static final String Table_ShareContactsGroupJSON = "ShareContactsGroupJson";
	  public static final String SC_Type = "SCType";
	  public static final String SC_Data = "SCData";
	  public static final String SC_ID = "SCID";
	  public static final String SC_CleanFlag = "SCCleanFlag";
	  
	  public static final String Table_ShareContactsJSON = "ShareContactsJson";
	  public static final String CS_GroupID = "CJGroupID";
	  public static final String CS_Data = "CJData";
	  
	  public static final String Table_PubContactsGroupJSON = "PubContactsGroupJson";
	  public static final String PC_Data = "PCData";
	  
	  public static final String Table_PubContactsJSON = "PubContactsJson";
	  public static final String CP_GroupID = "CJGroupID";
	  public static final String CP_Data = "CJData";
	  
	  /**
	   * AppConfig inserts into this table without naming columns, so AppDB must keep vKey before
	   * vVal.
	   */
	  public static final String Table_Config = "vConfig";
	  public static final String CC_Key = "vKey";
	  public static final String CC_Val = "vVal";
	  
	  public static final String Table_AreaCode = "AreaCode";
	  public static final String TA_ACID = "ACCode";
	  public static final String TA_Name = "ACName";
	  
	  
	  /**
	   * Created per instance. SQLiteOpenHelper opens the database file only on the first Update or
	   * Query.
	   */
	  private AppDB db = null;

	  public AppDbTable(Context context){
		  db = new AppDB(context);
	  }

	  /**
	   * getWritableDatabase creates the file or runs onUpgrade when needed, and execSQL throws
	   * SQLException on a bad statement. execSQL returns no rows, so SELECT statements belong in
	   * Query.
	   */
	  public void Update(String sql) throws SQLException{
	    	SQLiteDatabase table = this.db.getWritableDatabase();
	    	table.execSQL(sql);
	  }

	  /**
	   * The Cursor reads through this instance's helper, so the caller must finish with it and
	   * close it before calling close. It is called with no selection arguments, so any values
	   * must already be inside the SQL text.
	   */
	  public Cursor Query(String sql) throws SQLException{
	    	SQLiteDatabase table = this.db.getReadableDatabase();
	    	return table.rawQuery(sql, null);
	  }
	  
	  /**
	   * Closes the database opened through this helper; Cursors from Query should be closed before
	   * this call.
	   */
	  public void close(){
		  this.db.close();
	  }
}
