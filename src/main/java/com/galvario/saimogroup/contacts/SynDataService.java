/*
 * Downloads contact data from a remote sync API on a background thread and rewrites local SQL
 * tables with it, in three phases: the device's own groups, groups shared by other users, then the
 * public yellow-page groups. Old ContactsList rows are marked with ContCleanFlag=1 before any
 * download, and are deleted only if every request and save in all three phases succeeded. Every
 * HTTP reply is checked the same way: null and three sentinel strings mean failure, anything else
 * is parsed as JSON whose errCode must be 0. Progress text is broadcast through appendView, and
 * the service stops itself when the thread ends.
 */
package com.galvario.saimogroup.contacts;

import android.app.Service;
import android.content.Intent;
import android.database.SQLException;
import android.os.IBinder;

import com.galvario.saimogroup.mobile.glHttp;
import com.galvario.saimogroup.mobile.glSysProperty;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started-only service: creating it starts one sync run, and the run's finally block stops it
 * again, so each start performs exactly one sync.
 */
public class SynDataService extends Service{
	/**
	 * Every request in the sync goes to this one endpoint; requests differ only in their callback
	 * and params query values.
	 */
	private static final String SYNC_URL="http://contacts-sync.example:8081/mclientapi/mclientapi.php";
	/**
	 * Static so other components can check whether a sync is running; it is set true when the
	 * worker thread begins and false in its finally block.
	 */
	public static boolean isSync=false;
	private String IMSI=null;
	private String KeyStr=null;
	/**
	 * Counts contacts processed across all three phases and is reported in the final broadcast; it
	 * is incremented before each insert, so rows whose insert failed are counted too.
	 */
	private int iCount=0;
	@Override
	public void onCreate() {
		super.onCreate();
		// The IMSI must be read first because the request key on the next line is derived from it;
		// both values are sent in every request's params.
		IMSI=glSysProperty.getFormatIMSI(this);
		KeyStr=glSysProperty.getKey(IMSI);
		// Returns at once, because the download and database work run on a separate thread.
		synData();
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients interact only by starting the service and listening
		// for its broadcasts.
		return null;
	}	
    private void stopMySelfServer(){  
    	// An explicit intent naming this class, so stopService targets only this service.
    	Intent intent=new Intent();
    	intent.setClass(this, SynDataService.class);
    	stopService(intent); 
    }
	//SQL文本值中的单引号转义
	private static String escapeSql(String value){
		// Doubles each single quote so the value can sit inside a quoted SQL literal; for example
		// O'Neil becomes O''Neil. A null value throws NullPointerException here.
		return value.replace("'", "''");
	}
	//同步通讯录数据
	private void synData(){
		// All network and SQLite work runs on this thread so the service's main thread is not
		// blocked.
		Thread thread=new Thread(){
			@Override
			public void run() {
				// Cumulative success flag for the whole run; any failure in any phase clears it,
				// and it gates both cleanup deletes later.
				boolean IsExecClean=true;
				AppDbTable oDbTable=null;
				try {
					isSync=true;
					appendView("启动同步数据任务.");	
					oDbTable=new AppDbTable(SynDataService.this);
					//备份
					oDbTable.Update("update ContactsList set ContCleanFlag=1");
					//一.根据IMSI取得所有通讯录分组.
					HashMap<String, String> params=new HashMap<String, String>();
					params.put("callback", "group.contacts.all");
					// The params value is URL-encoded JSON-like text; uid -1 with share 0 requests
					// the device's own groups.
					params.put("params",URLEncoder.encode("{devid:'"+IMSI+"',uid:'-1',share:0,key:'"+KeyStr+"'}"));
					appendView("正在同步下载各分组数据...");
					String ojsondata=glHttp.doGet(SYNC_URL, params);
					// A null reply or any of the three sentinel strings means the request failed;
					// the run logs it and moves on to the shared-group phase instead of aborting.
					if(ojsondata==null){
						IsExecClean=false;	
						appendView("<font color='#FF0000'>同步数据出错,请检查网络功能是否正常.</font>");
					}else if(ojsondata.equals("HTTPERR") || ojsondata.equals("HTTPEXC") || ojsondata.equals("HTTPCLOSEERR")){
						IsExecClean=false;	
						appendView("<font color='#FF0000'>同步服务器响应:"+ojsondata+"</font>");
					}else{
						try {
							appendView("下载完成,开始数据分析处理...");
							JSONObject oJsonObj=new JSONObject(ojsondata);
							// A non-zero errCode skips the whole own-group phase but still lets
							// the later phases run.
							if(oJsonObj.getInt("errCode")==0){	//从服务端取得数据完成
								JSONArray objAry=oJsonObj.getJSONArray("info");
								JSONArray oPLJson=new JSONArray(); //不含child的分组信息
								int objLen=objAry.length();
								for(int i=0;i<objLen;i++)
								{
									JSONObject objItem=objAry.getJSONObject(i);
									try{
										// A group without a child array throws JSONException,
										// which the per-group catch below handles, so only that
										// group is skipped.
										JSONArray itemAry=objItem.getJSONArray("child");
										//保存原始JSON数据
										oDbTable.Update("delete from ContactsJson where CJGroupID="+objItem.getInt("gid"));
										// The child array is URL-encoded, which turns single
										// quotes into %27 escapes, so the raw JSON can be stored
										// inside a quoted SQL literal without escapeSql.
										oDbTable.Update("insert into ContactsJson values("+objItem.getInt("gid")+",'"+URLEncoder.encode(itemAry.toString())+"')");
										
										//插入数据
										//先删除GROUP所对应的所有原数据
										oDbTable.Update("delete from ContactsList where ContGroup="+objItem.getInt("gid"));
										StringBuilder sbInsSQL=new StringBuilder();//插入语句
										int objItemLen=itemAry.length();
										for(int j=0;j<objItemLen;j++)//插入当前组数据
										{	
											iCount++;
											//删除已存在的记录
											oDbTable.Update("delete from ContactsList where ContID="+itemAry.getJSONObject(j).getInt("cid"));
											
											// Values go in column order: cid, name, lower-cased
											// namepy, tel, shorttel, wtel, email, add, pst, dep,
											// company, the group's name, info, then 1, gid, 0, 0.
											// The shared and yellow-page phases change only those
											// last numeric columns.
											sbInsSQL.append("insert into ");
											sbInsSQL.append("ContactsList");
											sbInsSQL.append(" values('");
											sbInsSQL.append(itemAry.getJSONObject(j).getInt("cid"));
											sbInsSQL.append("','");
											sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("name")));
											sbInsSQL.append("','");
											sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("namepy").toLowerCase()));
											sbInsSQL.append("','");
											sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("tel")));
											sbInsSQL.append("','");
											sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("shorttel")));
											sbInsSQL.append("','");
											sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("wtel")));
											sbInsSQL.append("','");
											sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("email")));
											sbInsSQL.append("','");
											sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("add")));
											sbInsSQL.append("','");
											sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("pst")));
											sbInsSQL.append("','");
											sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("dep")));
											sbInsSQL.append("','");
											sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("company")));
											sbInsSQL.append("','");
											sbInsSQL.append(escapeSql(objItem.getString("name")));	
											sbInsSQL.append("','");
											sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("info")));	
											sbInsSQL.append("',");
											sbInsSQL.append(1);
											sbInsSQL.append(",");
											sbInsSQL.append(objItem.getInt("gid"));	
											sbInsSQL.append(",");
											sbInsSQL.append(0);	
											sbInsSQL.append(",");
											sbInsSQL.append(0);	
											sbInsSQL.append(")");
											oDbTable.Update(sbInsSQL.toString());
											// Clears the builder so the next contact's statement
											// does not get appended to this one.
											sbInsSQL.delete(0,sbInsSQL.length());
										}
										// Removing child leaves only the group's own fields; the
										// contacts are already stored separately in ContactsJson,
										// and the trimmed object goes into the group list saved
										// below.
										objItem.remove("child");
										oPLJson.put(objItem);
										appendView("<font color='#339900'>["+objItem.getString("name")+"]数据保存完成.</font>");
									}catch(SQLException e2){	
										IsExecClean=false;
										appendView("<font color='#FF0000'>["+objItem.getString("name")+"]数据保存失败.</font>");
									}catch(JSONException e){
										IsExecClean=false;
										appendView("<font color='#FF0000'>["+objItem.getString("name")+"]JSON数据错误保存失败"+e.toString()+".</font>");
									}	
								}
								//添加全部组分组信息JSON数据入库
								oDbTable.Update("delete from ContactsGroupJson");
								// The list of all successfully saved groups replaces the stored
								// group index in a single row; groups that failed are left out of
								// it.
								oDbTable.Update("insert into ContactsGroupJson values('"+URLEncoder.encode(oPLJson.toString())+"')");								
								appendView("数据同步完成.");
							}else{
								IsExecClean=false;
								appendView("<font color='#FF0000'>返回同步数据错误.</font>");
							}							
						} catch (JSONException e) {
							IsExecClean=false;
							appendView("<font color='#FF0000'>返回同步数据JSON异常.</font>");
						}catch(Exception e1){
							IsExecClean=false;
							appendView("<font color='#FF0000'>返回同步数据异常.</font>");
						}
					}	
					
					//二.共享分组
					params=new HashMap<String, String>();
					params.put("callback", "share.user");
					// flag 1 asks for the users who share groups with this device.
					params.put("params",URLEncoder.encode("{devid:'"+IMSI+"',key:'"+KeyStr+"',flag:'1'}"));//flag 为同步数据固定值1
					//标记原分组信息待清除
					oDbTable.Update("update ShareContactsGroupJson set SCCleanFlag=1 where SCType=2");
					appendView("正在同步下载共享分组数据...");
					ojsondata=glHttp.doGet(SYNC_URL, params);					
					if(ojsondata==null){
						IsExecClean=false;	
						appendView("<font color='#FF0000'>同步数据出错,请检查网络功能是否正常.</font>");
					}else if(ojsondata.equals("HTTPERR") || ojsondata.equals("HTTPEXC") || ojsondata.equals("HTTPCLOSEERR")){
						IsExecClean=false;	
						appendView("<font color='#FF0000'>同步服务器响应:"+ojsondata+"</font>");
					}else{
						try{
							JSONObject oJsonObj=new JSONObject(ojsondata);
							if(oJsonObj.getInt("errCode")==0){	//从服务端取得数据完成							
								oDbTable.Update("delete from ShareContactsGroupJson where SCType=1");
								// The whole reply is stored as the single SCType=1 row, the main
								// index of sharing users.
								oDbTable.Update("insert into ShareContactsGroupJson values(1,'"+URLEncoder.encode(ojsondata)+"',0,0)");
								appendView("共享分组已下载完成.");
								//开始分析共享联系人
								JSONArray objAry=oJsonObj.getJSONArray("info"); //ROOT
								int iLen=objAry.length();
								for(int i=0;i<iLen;i++){
									JSONObject objItem=objAry.getJSONObject(i);
									params=new HashMap<String, String>();
									params.put("callback", "group.contacts.all");
									// Requests all groups of one sharing user (share 1),
									// identified by that user's uid.
									params.put("params",URLEncoder.encode("{devid:'"+IMSI+"',uid:'"+objItem.getInt("uid")+"',share:1,key:'"+KeyStr+"'}"));
									appendView("["+objItem.getString("name")+"]开始下载..");
									ojsondata=glHttp.doGet(SYNC_URL, params);							
									if(ojsondata==null){
										IsExecClean=false;
										// A failed request for one user skips just that user, with
										// no message, and marks the run as failed.
										continue;
									}else if(ojsondata.equals("HTTPERR") || ojsondata.equals("HTTPEXC") || ojsondata.equals("HTTPCLOSEERR")){
										IsExecClean=false;
										continue;
									}
									// A malformed reply here throws JSONException, which is caught
									// only by the phase-level handler, so the remaining users of
									// this phase are not processed.
									oJsonObj=new JSONObject(ojsondata);
									appendView("下载完成,开始数据分析处理...");
									if(oJsonObj.getInt("errCode")==0){
										try{
											JSONArray oPLJson=new JSONArray();
											JSONArray groupAry=oJsonObj.getJSONArray("info");
											int objLen=groupAry.length();
											for(int ii=0;ii<objLen;ii++)
											{											
												JSONObject obj=groupAry.getJSONObject(ii);
												try{
													JSONArray itemAry=obj.getJSONArray("child");
													//保存原始JSON数据
													oDbTable.Update("delete from ShareContactsJson where CJGroupID="+obj.getInt("gid"));
													oDbTable.Update("insert into ShareContactsJson values("+obj.getInt("gid")+",'"+URLEncoder.encode(itemAry.toString())+"')");
													//插入数据
													//先删除GROUP所对应的所有原数据
													oDbTable.Update("delete from ContactsList where ContGroup="+obj.getInt("gid"));
													StringBuilder sbInsSQL=new StringBuilder();//插入语句
													int objItemLen=itemAry.length();
													for(int j=0;j<objItemLen;j++)//插入当前组数据
													{
														iCount++;
														//删除已存在的记录
														oDbTable.Update("delete from ContactsList where ContID="+itemAry.getJSONObject(j).getInt("cid"));//注意同种联系人相同,共享与非共享数据重复同步的问题.
														sbInsSQL.append("insert into ");
														sbInsSQL.append("ContactsList");
														sbInsSQL.append(" values('");
														sbInsSQL.append(itemAry.getJSONObject(j).getInt("cid"));
														sbInsSQL.append("','");
														sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("name")));
														sbInsSQL.append("','");
														sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("namepy").toLowerCase()));
														sbInsSQL.append("','");
														sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("tel")));
														sbInsSQL.append("','");
														sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("shorttel")));
														sbInsSQL.append("','");
														sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("wtel")));
														sbInsSQL.append("','");
														sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("email")));
														sbInsSQL.append("','");
														sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("add")));
														sbInsSQL.append("','");
														sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("pst")));
														sbInsSQL.append("','");
														sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("dep")));
														sbInsSQL.append("','");
														sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("company")));
														sbInsSQL.append("','");
														sbInsSQL.append(escapeSql(obj.getString("name")));	
														sbInsSQL.append("','");
														sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("info")));	
														sbInsSQL.append("',");
														// 0 where the own-group phase writes 1; the group id
														// is still written in the next value.
														sbInsSQL.append(0);
														sbInsSQL.append(",");
														sbInsSQL.append(obj.getInt("gid"));	
														sbInsSQL.append(",");												
														sbInsSQL.append(0);	
														sbInsSQL.append(",");												
														sbInsSQL.append(0);	
														sbInsSQL.append(")");
														oDbTable.Update(sbInsSQL.toString());
														sbInsSQL.delete(0,sbInsSQL.length());
													}
													obj.remove("child");
													oPLJson.put(obj);
													appendView("<font color='#339900'>["+obj.getString("name")+"]共享数据保存完成.</font>");
												}catch(SQLException e2){	
													IsExecClean=false;
													appendView("<font color='#FF0000'>["+obj.getString("name")+"]共享数据保存失败.</font>");
												}catch(JSONException e){
													IsExecClean=false;
													appendView("<font color='#FF0000'>["+obj.getString("name")+"]JSON数据错误保存失败"+e.toString()+".</font>");
												}
											}
											//备份每一组共享组数据后根据UID来区分各个组.
											//先删除原备份数据
											oDbTable.Update("delete from ShareContactsGroupJson where SCType=2 and SCID="+objItem.getInt("uid"));
											//插入备份数据
											//SCType=1 共享组分组信息主组  SCType=2 共享联系人分组信息
											oDbTable.Update("insert into ShareContactsGroupJson values(2,'"+URLEncoder.encode(oPLJson.toString())+"','"
													+objItem.getInt("uid")+"',0)");
										}catch(SQLException e2){	
											IsExecClean=false;
										}
									}else{
										IsExecClean=false;
									}
								}
								appendView("共享数据同步完成.");
							}else{
								IsExecClean=false;
								appendView("<font color='#FF0000'>返回共享同步数据错误.</font>");
							}
						}catch(JSONException e){
							IsExecClean=false;
							appendView("<font color='#FF0000'>返回共享同步数据JSON异常.</font>");
						}catch(Exception e1){
							IsExecClean=false;
							appendView("<font color='#FF0000'>返回共享同步数据异常.</font>");	
						}
					}
					
					//三.取得黄页User,Nick列表,同步后更新数据.
					if(IsExecClean)//共享分组同步成功才清除原备份
						oDbTable.Update("delete from ShareContactsGroupJson where SCType=2 and SCCleanFlag=1");
					params=new HashMap<String, String>();
					params.put("callback", "share.user");  
					// flag 2 asks for the yellow-page group list instead of sharing users.
					params.put("params",URLEncoder.encode("{devid:'"+IMSI+"',flag:'2',key:'"+KeyStr+"'}"));//flag 为同步数据固定值2
					appendView("正在同步下载黄页分组数据...");
					ojsondata=glHttp.doGet(SYNC_URL, params);		
					if(ojsondata==null){
						IsExecClean=false;	
						appendView("<font color='#FF0000'>同步数据出错,请检查网络功能是否正常.</font>");
					}else if(ojsondata.equals("HTTPERR") || ojsondata.equals("HTTPEXC") || ojsondata.equals("HTTPCLOSEERR")){
						IsExecClean=false;	
						appendView("<font color='#FF0000'>同步服务器响应:"+ojsondata+"</font>");
					}else{
						try{
							JSONObject oJsonObj=new JSONObject(ojsondata);
							if(oJsonObj.getInt("errCode")==0){	//从服务端取得数据完成		
								oDbTable.Update("delete from PubContactsGroupJson");
								// The full yellow-page reply replaces the single stored row,
								// before its groups are processed one by one.
								oDbTable.Update("insert into PubContactsGroupJson values('"+URLEncoder.encode(ojsondata)+"')");
								appendView("<font color='#339900'>黄页分组数据下载保存完成.</font>");
								//开始分析黄页联系人通讯录
								JSONArray objAry=oJsonObj.getJSONArray("info"); //ROOT							
								int iLen=objAry.length();
								appendView("开始同步下载黄页各分组通讯录数据...");							
								for(int i=0;i<iLen;i++){
									JSONObject objItem=objAry.getJSONObject(i);
									params=new HashMap<String, String>();
									params.put("callback", "group.contacts.list");
									// share FLAG 必须用3 表示黄页公共通讯录
									params.put("params",URLEncoder.encode("{devid:'"+IMSI+"',gid:"+objItem.getInt("uid")+",share:3,key:'"+KeyStr+"'}"));
									appendView("["+objItem.getString("name")+"]...");
									ojsondata=glHttp.doGet(SYNC_URL, params);							
									if(ojsondata==null){
										IsExecClean=false;
										continue;
									}else if(ojsondata.equals("HTTPERR") || ojsondata.equals("HTTPEXC") || ojsondata.equals("HTTPCLOSEERR")){
										IsExecClean=false;
										continue;
									}
									JSONObject cjob=new JSONObject(ojsondata);
									if(cjob.getInt("errCode")==0){
										try{		
											// Contacts in this public group are cleared by
											// ContPubGroup, not ContGroup, because yellow-page
											// rows store the uid in a different column.
											oDbTable.Update("delete from ContactsList where ContPubGroup="+objItem.getInt("uid"));
											//本回应报文中的info包含了当前分组写的数据 {gid:'',child:ContentValues[]}
											StringBuilder sbInsSQL=new StringBuilder();//插入语句
											JSONArray groupAry=cjob.getJSONArray("info");
											int objLen=groupAry.length();
											for(int ii=0;ii<objLen;ii++){										
												JSONArray itemAry=groupAry.getJSONObject(ii).getJSONArray("child");
												//保存原始JSON数据
												oDbTable.Update("delete from PubContactsJson where CJGroupID="+objItem.getInt("uid"));
												oDbTable.Update("insert into PubContactsJson values("+objItem.getInt("uid")+",'"+URLEncoder.encode(itemAry.toString())+"')");
												int objItemLen=itemAry.length();
												for(int j=0;j<objItemLen;j++)//插入当前组数据
												{
													iCount++;
													//删除已存在的记录
													oDbTable.Update("delete from ContactsList where ContID="+itemAry.getJSONObject(j).getInt("cid"));
													
													sbInsSQL.append("insert into ");
													sbInsSQL.append("ContactsList");
													sbInsSQL.append(" values('");
													sbInsSQL.append(itemAry.getJSONObject(j).getInt("cid"));
													sbInsSQL.append("','");
													sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("name")));
													sbInsSQL.append("','");
													sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("namepy").toLowerCase()));
													sbInsSQL.append("','");
													sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("tel")));
													sbInsSQL.append("','");
													sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("shorttel")));
													sbInsSQL.append("','");
													sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("wtel")));
													sbInsSQL.append("','");
													sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("email")));
													sbInsSQL.append("','");
													sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("add")));
													sbInsSQL.append("','");
													sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("pst")));
													sbInsSQL.append("','");
													sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("dep")));
													sbInsSQL.append("','");
													sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("company")));
													sbInsSQL.append("','");
													sbInsSQL.append(escapeSql(objItem.getString("name")));	
													sbInsSQL.append("','");
													sbInsSQL.append(escapeSql(itemAry.getJSONObject(j).getString("info")));	
													sbInsSQL.append("',");
													// Yellow-page rows write 0 in both the flag and
													// group columns, and put the uid in the following
													// column.
													sbInsSQL.append(0);
													sbInsSQL.append(",");
													sbInsSQL.append(0);	
													sbInsSQL.append(",");												
													sbInsSQL.append(objItem.getInt("uid"));	
													sbInsSQL.append(",");												
													sbInsSQL.append(0);	
													sbInsSQL.append(")");
													oDbTable.Update(sbInsSQL.toString());
													sbInsSQL.delete(0,sbInsSQL.length());
												}
											}
											appendView("<font color='#339900'>["+objItem.getString("name")+"]黄页数据保存完成.</font>");
										}catch(SQLException e2){	
											IsExecClean=false;
											appendView("<font color='#FF0000'>["+objItem.getString("name")+"]黄页数据保存失败.</font>");
										}
									}else{
										IsExecClean=false;
										appendView("<font color='#FF0000'>["+objItem.getString("name")+"]返回黄页数据错误.</font>");
									}
								}
								appendView("黄页数据同步完成.");
							}else{
								IsExecClean=false;
								appendView("<font color='#FF0000'>返回黄页同步数据错误.</font>");
							}
						}catch(JSONException e){
							IsExecClean=false;
							appendView("<font color='#FF0000'>返回黄页同步数据JSON异常.</font>");
						}catch(Exception e1){
							IsExecClean=false;
							appendView("<font color='#FF0000'>返回黄页同步数据异常.</font>");	
						}
					}
					// Old marked contacts are deleted only after a fully successful run; after any
					// failure, old and new rows stay side by side until the next clean run.
					if(IsExecClean){//数据同步成功的情况下,清除中间标志位记录.
						oDbTable.Update("delete from ContactsList where ContCleanFlag=1");
					}
				}catch(Exception e){
					// Reached by failures outside the per-phase handlers, such as opening the
					// database or the initial marking update; the later phases are then skipped.
					appendView("<font color='#FF0000'>同步数据出错啦.</font>");
				}finally{
					// The finally block runs on every path, so listeners always get a closing
					// message with the count, the database is closed, and the service stops.
					appendView("<font color='#339900'>同步数据任务结束.成功同步"+iCount+"个号码.</font>");
					if(oDbTable!=null)
						oDbTable.close();
					isSync=false;
					// Stops the service only after the work is done, so the service stays alive
					// while the thread runs.
					stopMySelfServer();
				}
			}	
		};
		thread.start();
	}
	
    /**
     * Sends each progress line as a broadcast with the text in the msg extra; failure lines are
     * wrapped in red font tags and success lines in green.
     */
    public void appendView(String strMsg){
        Intent intent = new Intent()
                .setAction("com.glsoft.mobile.contacts.proc")
                .putExtra("msg", strMsg);
        sendBroadcast(intent);
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
