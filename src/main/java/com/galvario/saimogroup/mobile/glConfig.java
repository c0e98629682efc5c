/*
 * Loads SENDSTEP, SENDTIME and HOLIDAY from the CONFIG table into glSysProperty, keeping defaults
 * for missing keys and raising SENDSTEP to 1 if not positive; SENDTIME "0,240000" gives TIMESLICE
 * {0, 240000}. A bad number silently stops loading at that point, and the opened database is
 * closed in finally.
 */
package com.galvario.saimogroup.mobile;

import android.content.Context;

/**
 * @description 配置文件类
 */
public class glConfig 
{
	public static void load(Context context)
	{
		glCnfSql db=null;
		try{
		 db=new glCnfSql(context);
		 String tmp =db.getValue("SENDSTEP");
		if(!tmp.equals(""))
			glSysProperty.SENDSTEP=Integer.valueOf(tmp);
		if(glSysProperty.SENDSTEP<=0)
			glSysProperty.SENDSTEP=1;
		tmp =db.getValue("SENDTIME");
		if(!tmp.equals(""))
		{
			String [] time=tmp.split(",");
			if(time.length>1)
			{
				glSysProperty.TIMESLICE[0]=Integer.valueOf(time[0]);
				glSysProperty.TIMESLICE[1]=Integer.valueOf(time[1]);
			}
		}
		tmp=db.getValue("HOLIDAY");
		if(!tmp.equals(""))
		{
			glSysProperty.HOLIDAY=Integer.valueOf(tmp);	
		}
		}catch(Exception e){
		}finally{
			if(db!=null)
				db.close();
		}
		
	}
}
