/*
 * Wraps the schema helper with table and column name constants and two raw SQL entry points.
 * Update runs statements that return no rows, and Query returns a cursor over a result. Each call
 * asks the helper for a database, which opens it and runs creation or upgrade on first use.
 */
package com.galvario.saimogroup.mobile;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class AppDbTable {
    private AppDB db = null;

    /**
     * These names must match the table and column names written in AppDB's CREATE statements, and
     * the TH_ names belong to the cache_list table.
     */
    public static final String
    Table_Config = "CONFIG",
    Table_Task = "Task",
    Table_TaskChild = "TaskChild",
    Table_Upload = "cache_list";
    
    public static final String
    TC_Key = "cnfKey",
    TC_Value = "cnfVal";
    
    public static final String
    TH_ID = "fileid",
    TH_List = "listkey",
    TH_Filepath = "filepath",
    TH_Filename = "filename",
    TH_Status = "status",
    TH_Url = "url",
    TH_Params = "params",
    TH_Taskid = "taskid";
    
    public static final String
    TK_ID = "TaskID",
    TK_Sbn = "TaskSbn",
    TK_Name = "TaskName",
    TK_CallBack = "TaskCallBack",
    TK_Info = "TaskJsonInfo",
    TK_Status = "TaskStatus",
    TK_Date = "TaskDate",
    TK_Response = "TaskResponse";
    
    public static final String
    TD_ID = "TcID",
    TD_ParentID = "PTaskID",
    TD_CallBack = "TcCallBack",
    TD_FileName = "TcFileName",
    TD_FilePath = "TcFilePath",
    TD_Info = "TcJsonInfo",
    TD_Status = "TcStatus",
    TD_SRSID = "TaskRsId",
    TD_Date = "TcDate",
    TD_Response = "TcResponse";
    
    public AppDbTable(Context context){
    	db = new AppDB(context);
    }
    
    public void Update(String sql) throws SQLException{
    	SQLiteDatabase table = db.getWritableDatabase();
        table.execSQL(sql);
    }

    public Cursor Query(String sql) throws SQLException{
    	SQLiteDatabase table = db.getReadableDatabase();
        // The caller owns the returned cursor and must close it. A null argument array means the
        // SQL must carry its own values.
        return table.rawQuery(sql, null);
    }
    
    public void close(){
    	db.close();
    }
}
