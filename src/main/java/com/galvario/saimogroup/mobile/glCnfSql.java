/*
 * Stores string settings as cnfKey/cnfVal rows in the CONFIG table through one AppDbTable opened
 * in the constructor and released by close(); every key and value has its single quotes doubled
 * before being spliced into SQL.
 */
package com.galvario.saimogroup.mobile;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

/**
 * @description 配置文件数据库操作类
 *
 */
public class glCnfSql 
{
	private AppDbTable table = null;
	
	public glCnfSql(Context context)
	{
		table = new AppDbTable(context);
	}
	
	// 单引号转义，防止SQL注入
	private static String escape(String s)
	{
		return s == null ? null : s.replace("'", "''");
	}

	public String getValue(String key)
	{
		// 本地数据库
		Cursor rs = table.Query("select * from CONFIG where cnfKey='"+escape(key)+"'");
		// Returns the empty string, not null, when the key is missing; with duplicate keys the
		// first row read wins.
		String v="";
		if (rs.getCount() > 0) 
		{
			rs.moveToFirst();
			v=rs.getString(rs.getColumnIndex("cnfVal"));
		}
		rs.close();
		return v;
	}
	
	public void insert(String key,String val) throws android.database.SQLException
	{
		table.Update("INSERT INTO CONFIG (cnfKey,cnfVal) VALUES ('"+escape(key)+"','"+escape(val)+"')");
	}
	
	public void update(String key,String val) throws android.database.SQLException
	{
		table.Update("update CONFIG set cnfVal='"+escape(val)+"' where cnfKey='"+escape(key)+"'");
	}
	
	/**
	 * Checks for the key first, so an existing key is updated in place rather than inserted twice.
	 */
	public void insertupdate(String key,String val) throws android.database.SQLException
	{
		// 本地数据库
		Cursor rs = table.Query("select * from CONFIG where cnfKey='"+escape(key)+"'");
		if (rs.getCount() > 0) 
			{
			update(key,val);
			}
			else
			{
			insert(key,val);
			}
		rs.close();
	}

	public void close()
	{
		table.close();
	}
}
