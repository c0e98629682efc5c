/*
 * Stores and reads single string settings as key/value rows in the vConfig table. Each call opens
 * a fresh AppDbTable and closes it before returning. setKeyVal replaces a key's row by deleting
 * and then inserting. getVal returns the first matching value, or an empty string.
 */
package com.galvario.saimogroup.contacts;

import android.content.Context;
import android.database.Cursor;

public class AppConfig {
    /**
     * Returns true only when both statements and the close succeed; any exception closes the table
     * and yields false. Deleting first keeps one row per key, because vConfig has no unique
     * constraint on vKey. The insert names no columns, so it relies on vKey then vVal being the
     * table's column order.
     */
    public static boolean setKeyVal(Context context, String key, String val)
    {
        boolean isOk = false;
        AppDbTable table = null;        
        try {
        	table = new AppDbTable(context);
        	table.Update("delete from "+ AppDbTable.Table_Config + " where "+ AppDbTable.CC_Key + "='" + escape(key) + "'");
        	table.Update("insert into "+ AppDbTable.Table_Config + " values('" + escape(key) + "','" + escape(val) + "')");
        	table.close();
        	table = null;
        	isOk = true;
        }catch(Exception e){
        	if(table != null)
        		table.close();
        }
        return isOk;
    }
    
    /**
     * Returns an empty string when the key has no row, or when the lookup throws.
     */
    public static String getVal(Context context, String key)
    {
        String val = "";
        AppDbTable table = null;        
        try {
        	table = new AppDbTable(context);
            Cursor rs = table.Query("select * from "+ AppDbTable.Table_Config + " where "+ AppDbTable.CC_Key + "='" + escape(key) + "'");
            if(rs.getCount() > 0)
            {
            	rs.moveToFirst();
            	if(!rs.isAfterLast())
            		val = rs.getString(rs.getColumnIndex(AppDbTable.CC_Val));
            }
            rs.close();
            table.close();
            rs = null;
            table = null;           
        }catch(Exception e){
        	if(table != null)
        		table.close();
        	val = "";
        }
        return val;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escape(String s)
    {
        // A null argument becomes the bare text null, which then sits inside quotes, so it is
        // stored and matched as a four-letter string rather than as SQL NULL.
        if(s == null)
            return "null";
        return s.replace("'", "''");
    }
}
