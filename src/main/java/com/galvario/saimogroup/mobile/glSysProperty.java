/*
 * Holds app-wide constants and mutable settings as static fields, plus static helpers reading
 * device identity, cell location, network state and model details. OADIR is fixed once, when the
 * class initialises, from the storage state at that moment. SENDSTEP, TIMESLICE and HOLIDAY are
 * overwritten by glConfig.load, and checkNetwork gates the upload loop. The IMSI and IMEI fields
 * keep the last value each getter returned, but every call queries TelephonyManager again.
 */
package com.galvario.saimogroup.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.galvario.saimogroup.contacts.Encry;

import java.io.File;

/**
 * @ClassName glSysProperty
 * @Description 系统参数定义
 */
public class glSysProperty {
	// 版本号
	public static final String Ver = "4.2.45";
	// 程序安装路径
	public static final String OADIR = getAppPath();
	// 数据库版本
	public static final int DBVER = 3;
	// 数据库名
	public static final String DBNAME = "SAIMO";
	// 是否显示通知用户信息
	public final static boolean IS_NOTIFY_ALLOW = true;

	// -------------------------------Message参数定义----------------------------
	// 消息同步步长
	public static int SENDSTEP = 1;
	// 消息同步时间片段
	public static int[] TIMESLICE = { 0, 240000 };
	// 是否小休 如果是则休息
	public static int HOLIDAY = 0;
	// --------------------------------服务器参数设置--------------------------------------

	//推送IP地址
	public static final String PUSH_IPDNS = "push.example";
	
	//推送端口
	public static final int PUSH_PORT = 9019;
	
	//推送APPID
	public static final int PUSH_APPID= 13;
	
	// 服务器IP地址默认设置
	public static String SRV_IPDNS = "server.example";
	
	// 服务器端口默认设置
	public static int SRV_PORT = 5077;

	// 图片文件扩展名
	public static final String PICEXT = ".jpg";
	// 图片压缩质量
	public static final int COMPRESSION = 90;

	// 推送支持的时间间隔ms
	public static final int PUSH_DELAY = 90000;

	// 邮件同步ms
	public static final int SEND_DELAY = 60000;
	// HTTP请求API接口
	public static final String WEB_HTTP_URL_API = "http://server.example:8081/mclientapi/mclientapi.php";

	// HTTP服务器地址
	public static final String HTTPADDRESS = "http://server.example:8081/";

	// 新版HTTP网站根目录
	public static final String WEB_ROOT = "mobile/lphone1.1/";

	// HTTP请求升级接口
	public static final String HTTPUPGRADEURL = HTTPADDRESS + "update/android_upgrade.txt";
	
	//启用检测权限
	public static boolean ISCHECKAPP = true;

	// 静态变量存储
	private static String IMSI = null;
	private static String IMEI= null;

	// 格式化IMSI
	public static String formatIMSI(String imsi) {
		// Prefixes the identifier with @, e.g. 123 becomes @123; a null input gives "@null".
		return "@" + imsi;
	}

	// 得到格式化IMSI
	public static String getFormatIMSI(Context context) {
		return formatIMSI(getIMSI(context));
	}

	// 取得工作目录
	private static String getAppPath() {
		// The trailing slash lets callers append file names directly, e.g. OADIR + "1001.amr";
		// without mounted storage the fixed /sdcard/saimo/ path is used.
		String appdir;
		// 是否存在SDCARD
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			appdir = sdDir.toString() + "/saimo/";
		} else {
			appdir = "/sdcard/saimo/";
		}
		return appdir;

	}
	/**
	 * @Title: getIMSI 获取IMSI号
	 * @Description:
	 * @param context
	 *            上下文
	 * @return 返回imsi
	 */
	public static String getIMSI(Context context) {
		TelephonyManager dev;
		dev = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Falls back from subscriber ID to device ID to the digit-mapped Android ID; a subscriber
		// ID of any length other than 15 is swapped for the device ID, whatever that returns.
		IMSI = dev.getSubscriberId();
		if (IMSI == null) {
			IMSI = dev.getDeviceId();
			if (IMSI == null)
				IMSI = getAndroidId(context);
		} else if (IMSI.length() != 15) {
			IMSI = dev.getDeviceId();
		}
		return IMSI;
	}
	
	public static String getIMEI(Context context) {
		TelephonyManager dev;
		dev = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Device ID first, Android ID when it is null; below Android 8.0 getAndroidId returns
		// null, so the result can be null.
		IMEI = dev.getDeviceId();
		if (IMEI == null)
				IMEI = getAndroidId(context);
		return IMEI;
	}


	/**
	 * @Title: getAndroidId Android8.0及以上读取AndroidId
	 * @Description:
	 * @param context
	 *            上下文
	 * @return 返回AndroidID
	 */
	@SuppressLint("NewApi")
	public static String getAndroidId(Context context) {
		// Returns null below Android 8.0. Otherwise each lowercase hex letter a to f is swapped
		// for a digit, then the ID is cut to 15 characters, the length getIMSI checks for; e.g. a
		// 16-character ID loses its last character.
		String AndroidId = null;
		// Android版本8.0(26)及以上
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AndroidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			if (AndroidId != null) {
			AndroidId = AndroidId
                .replace("a", "6")
                .replace("b", "3")
                .replace("c", "1")
                .replace("d", "5")
                .replace("e", "8")
                .replace("f", "2");
			if(AndroidId.length()>15)
				AndroidId=AndroidId.substring(0, 15);
			}
		}
		return AndroidId;
	}

	/**
	 * @Title: getCellAndLac 取得基站编号和区域号
	 * @Description:
	 * @param context
	 *            上下文
	 * @return
	 */
	public static String getCellAndLac(Context context) {
		TelephonyManager dev;
		dev = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 请求位置
		GsmCellLocation.requestLocationUpdate();
		// 非GSM网络或尚无位置时按未知(-1)处理
		CellLocation loc = dev.getCellLocation();
		GsmCellLocation gsm = loc instanceof GsmCellLocation ? (GsmCellLocation) loc : new GsmCellLocation();
		// 取基站编号
		int cid = gsm.getCid();
		// 取区域号
		int lac = gsm.getLac();
		// Joins with a dash, e.g. cid 4321 and lac 12 give "4321-12"; with no GSM location the
		// result is "-1--1".
		return cid + "-" + lac;
	}

	/**
	 * @Title: checkNetwork 检测网络状态
	 * @Description:
	 * @param context
	 *            上下文
	 * @return
	 */

	public static boolean checkNetwork(Context context) {
		// True only when an active network exists and is both available and connected or
		// connecting; a missing ConnectivityManager counts as offline.
		boolean isok = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				if (info.isAvailable()) {
					if (info.isConnectedOrConnecting())
						isok = true;
				}
			}
		}
		return isok;
	}

	/**
	 * @Title: getModel 得到型号
	 * @Description:
	 * @return
	 */
	public static String getModel() {
		String Model = "";
		try {
			// Model, SDK level string and release joined with #, e.g. MODEL#26#8.0.0; an exception
			// leaves the empty string.
			Model = Build.MODEL + "#" + Build.VERSION.SDK + "#"+ Build.VERSION.RELEASE;
		} catch (Exception e) { 
		}
		return Model;
	}

	/**
	 * @Title: getKey 得到升级key
	 * @Description:
	 * @return
	 */
	public static String getKey(String estr) {
		// Returns empty for null or for strings of 10 characters or fewer; otherwise characters 3
		// to 8 are wrapped as GL + them + TECH and passed to Encry.MD5, e.g. ABCDEFGHIJK gives
		// GLDEFGHITECH. If that call throws, the text Encry Error. is returned.
		String encryStr = "";
		if (estr != null) 
		  if (estr.length() > 10) 
		  {
			String splitStr = estr.substring(3, 9);
			encryStr = "Encry Error.";
			
			try {
				encryStr=Encry.MD5("GL"+splitStr+"TECH");
			} catch (Exception e) 
			{
			}
		}
		return encryStr;
	}
}
