/*
 * Handles call broadcasts when bit 0 of the SFLAG setting is on. An outgoing call is recorded in
 * the flags, and a ringing call that carries a number starts FloatService with that number in the
 * "iNumber" extra. The state is kept in static fields, so it lasts across broadcasts for the life
 * of the process rather than per receiver instance.
 */
package com.galvario.saimogroup.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class BootBroadcastReceiver extends BroadcastReceiver {

    private static String incoming_number = null; 
    private static boolean incomingFlag = false; 
    private static boolean incoming_outcall_flag = false;
    
    @Override 
    public void onReceive(Context context, Intent intent) {
    	  String flagValue;
    	  int showFlag;
    	  boolean flag;
    	  // A missing SFLAG makes getVal return "", which selects the default 0x1f, so bit 0 is
    	  // set. A stored "30" gives 30&1 = 0 and turns the handling off, while "31" turns it on.
    	  flagValue = AppConfig.getVal(context, "SFLAG");
    	  if(flagValue.equals(""))
    		  showFlag = 0x1f;// all show
    	  else
    		  showFlag = Integer.valueOf(flagValue);
    	  flag = (showFlag&1) == 1;
    	  if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
    		  if(flag == true){
        		  incomingFlag = false; 
        		  incoming_outcall_flag = true;
    		  }
    	  }
    	  else if(flag || incoming_outcall_flag){
	          TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
	          switch (tm.getCallState()) { 
	          case TelephonyManager.CALL_STATE_RINGING: 
	              incomingFlag = true;// 标识当前是来电 
	              incoming_number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER); 
	              if(incoming_number != null)
	                  context.startService(new Intent(context, FloatService.class).putExtra("iNumber", incoming_number));
	              break; 
	          default:
	        	  break; 
	          } 
    	  }
     }
}
