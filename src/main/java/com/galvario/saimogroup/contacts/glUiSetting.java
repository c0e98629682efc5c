/*
 * Shows a settings screen with two lists. The upper list opens other screens by each row's "type"
 * value. The lower list is a set of toggles that share one integer bitmask, which is stored under
 * the key "SFLAG" through AppConfig. onCreate loads that bitmask before building the lists,
 * because getSettingData derives each toggle's checked state from it. Each toggle tap then sets or
 * clears one bit and saves the new value at once.
 */
package com.galvario.saimogroup.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.ToggleButton;

import com.galvario.saimogroup.mobile.R;
import com.galvario.saimogroup.mobile.glSysProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class glUiSetting extends Activity implements View.OnClickListener
{
	private ImageButton							btnBack;
	
	private String								IMSI = null;
	private Handler								handler = null;
	
	private ListView            			listInfo = null;
	/**
	 * Row maps of the upper list, built by getInfoData and bound by initSysInfo. The click
	 * listener reads them by the clicked position, which works because the adapter was built from
	 * this same list.
	 */
	private List<Map<String,Object>>		listInfoItem = null;
	
	private ListView            			listSetting = null;
	/**
	 * Row maps of the toggle list. ToButtonListener reads each row's "type" from here and writes
	 * the row's "checked" value back into it.
	 */
	private List<Map<String,Object>>		listSettingItem = null;

	/**
	 * Bitmask of the five toggles: type 1 uses 0x01, type 2 0x02, type 3 0x04, type 4 0x08 and
	 * type 5 0x10.
	 */
	private int									showFlag = 0;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);		
        setContentView(R.layout.ui_setting);
        
        listInfo = (ListView) findViewById(R.id.slist);
        listInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// "type" is stored as an Integer, so toString gives "3", "4", "5" or "6", each
				// mapped to one screen; any other value does nothing.
				if(listInfoItem.get(arg2).get("type").toString().equals("3"))
				{
					startActivity(new Intent(glUiSetting.this, glUiAbout.class));					
				}else if(listInfoItem.get(arg2).get("type").toString().equals("4"))
				{
					startActivity(new Intent(glUiSetting.this, glUiBackup.class));
				}else if(listInfoItem.get(arg2).get("type").toString().equals("5"))
				{
					startActivity(new Intent(glUiSetting.this, glUiRecover.class));
				}else if(listInfoItem.get(arg2).get("type").toString().equals("6"))
				{
					startActivity(new Intent(glUiSetting.this, glUiSynData.class));
				}
			}
		});
        
        listSetting = (ListView) findViewById(R.id.slist1);
        
        btnBack 	= (ImageButton)findViewById(R.id.butback);
		btnBack.setOnClickListener(this);
		
		IMSI = glSysProperty.getFormatIMSI(this);
		
		// An empty stored value means no bitmask has been saved yet. The default 31 is 0x1F, which
		// sets all five bits, so every toggle starts checked, and it is saved right away. Any
		// other value is parsed with Integer.valueOf, which throws on non-numeric text.
		String flagVal = AppConfig.getVal(this,"SFLAG");
		if(flagVal.equals(""))
		{
			showFlag = 31;
			AppConfig.setKeyVal(this, "SFLAG", String.valueOf(showFlag));
		}else
			showFlag = Integer.valueOf(flagVal);
		
		// Order matters: showFlag is set above, and initSysSetting reads it when it builds the
		// toggle rows.
		initSysInfo();
		initSysSetting();
		handler = new Handler();
	}
	
	/**
	 * Binds each row's "title", "info", "img" and "arrow" values to the item layout's views.
	 * "type" is paired with view id 0, so it stays in the row map but no view shows it.
	 */
	private void initSysInfo()
	{
		//生成动态数组，加入数据 
		List<Map<String, Object>> infoDataItem = getInfoData();
        
        //生成适配器的ImageItem <====> 动态数组的元素，两者一一对应 
        SimpleAdapter infoListAdapter = 
        	new SimpleAdapter(this,
                      infoDataItem,//数据源 
                      R.layout.ui_setting_listitem_info,//ListItem的XML布局实现
                      new String[] {"title", "info", "img", "arrow", "type"},
                      new int[] {R.id.title, R.id.info,R.id.img,R.id.arrow,0}
                      );
        listInfo.setAdapter(infoListAdapter);  
	}
	
	/**
	 * Tap handler for one toggle row, fixed to the row position it was made for. It copies the new
	 * checked state into the row map, then sets or clears the bit for that row's type and saves
	 * the bitmask under "SFLAG".
	 */
	class ToButtonListener implements View.OnClickListener {
		private int mPosition;

		ToButtonListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// The row's Integer type comes back as text through toString and is parsed again here
			// to pick the bit.
			int type = Integer.valueOf(listSettingItem.get(mPosition).get("type").toString());
			ToggleButton mToggleButton = (ToggleButton) v;
			// Storing the state in the row map matters because SimpleAdapter checks the toggle
			// from "checked" on each later getView. Without this, a redrawn row would show its old
			// state.
			listSettingItem.get(mPosition).put("checked", mToggleButton.isChecked());
			if (mToggleButton.isChecked()) {
				// Checked: OR sets the bit. For example, 27 | 0x04 = 31.
				switch (type) {
				case 1:
					{
						showFlag = showFlag|0x01;
						AppConfig.setKeyVal(glUiSetting.this, "SFLAG", String.valueOf(showFlag));
					}
					break;
				case 2:
					{
						showFlag = showFlag|0x02;
						AppConfig.setKeyVal(glUiSetting.this, "SFLAG", String.valueOf(showFlag));
					}
					break;
				case 3:
					{
						showFlag = showFlag|0x04;
						AppConfig.setKeyVal(glUiSetting.this, "SFLAG", String.valueOf(showFlag));
					}
					break;
				case 4:
					{
						showFlag = showFlag|0x08;
						AppConfig.setKeyVal(glUiSetting.this, "SFLAG", String.valueOf(showFlag));
					}
					break;
				case 5:
					{
						showFlag = showFlag|0x10;
						AppConfig.setKeyVal(glUiSetting.this, "SFLAG", String.valueOf(showFlag));
					}
					break;
				// Types outside 1 to 5 change no bit and save nothing.
				default:
					break;
				}				
			} else {
				// Unchecked: XOR flips the bit. From 31, unchecking type 3 gives 31 ^ 0x04 = 27,
				// which is saved as "27".
				switch (type) {
				case 1:
					{
						showFlag = showFlag^0x01;
						AppConfig.setKeyVal(glUiSetting.this, "SFLAG", String.valueOf(showFlag));
					}
					break;
				case 2:
					{
						showFlag = showFlag^0x02;
						AppConfig.setKeyVal(glUiSetting.this, "SFLAG", String.valueOf(showFlag));
					}
					break;
				case 3:
					{
						showFlag = showFlag^0x04;
						AppConfig.setKeyVal(glUiSetting.this, "SFLAG", String.valueOf(showFlag));
					}
					break;
				case 4:
					{
						showFlag = showFlag^0x08;
						AppConfig.setKeyVal(glUiSetting.this, "SFLAG", String.valueOf(showFlag));
					}
					break;
				case 5:
					{
						showFlag = showFlag^0x10;
						AppConfig.setKeyVal(glUiSetting.this, "SFLAG", String.valueOf(showFlag));
					}
					break;
				}
			}
		}
	}

	//自己添加的适配器
	private class MySimpleAdapter extends SimpleAdapter{

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view may be reused for another position, so a new ToButtonListener is attached
			// on every bind to match the position being drawn. The item layout must contain a
			// ToggleButton with id tb.
			View v = super.getView(position, convertView, parent);
			ToggleButton mToggleButton = (ToggleButton) v.findViewById(R.id.tb);
			mToggleButton.setOnClickListener(new ToButtonListener(position));
			
			return v;
		}
	}
	
	/**
	 * "checked" is bound to the tb toggle, so each row opens showing its bit; "type" goes to view
	 * id 0 and is not shown.
	 */
	private void initSysSetting()
	{
		//生成动态数组，加入数据 
		List<Map<String, Object>> infoDataItem = getSettingData();
        
        //生成适配器的ImageItem <====> 动态数组的元素，两者一一对应 
        MySimpleAdapter infoListAdapter = 
        	new MySimpleAdapter(this,
                               infoDataItem,//数据源 
                               R.layout.ui_setting_listitem_set,//ListItem的XML布局实现
                               new String[] {"title", "img", "checked","type"},
                               new int[] {R.id.title, R.id.img,R.id.tb,0}
                               );     
        listSetting.setAdapter(infoListAdapter);  
	}
	
	 
	/**
	 * Builds four rows in display order: sync, backup, recover and about, with types 6, 4, 5 and
	 * 3. The new list replaces the field and is also returned, so the adapter and the click
	 * listener share one list.
	 */
	private List<Map<String, Object>> getInfoData()
	{
        listInfoItem = new ArrayList<Map<String, Object>>();    
        Map<String, Object> map = null;
        
         map = new HashMap<String, Object>();
         map.put("title", getString(R.string.list_lab_syndata) );
         map.put("info", "");   
         map.put("img", R.drawable.ic_info_tag);
         map.put("arrow", R.drawable.ic_set_arrow);
         map.put("type", 6);
         listInfoItem.add(map);
                  
         map = new HashMap<String, Object>();
         map.put("title", getString(R.string.list_lab_backup) );
         map.put("info", "");   
         map.put("img", R.drawable.ic_info_tag);
         map.put("arrow", R.drawable.ic_set_arrow);
         map.put("type", 4);
         listInfoItem.add(map);
                  
         map = new HashMap<String, Object>();
         map.put("title", getString(R.string.list_lab_recover) );
         map.put("info", "");   
         map.put("img", R.drawable.ic_info_tag);
         map.put("arrow", R.drawable.ic_set_arrow);
         map.put("type", 5);
         listInfoItem.add(map);
                  
         map = new HashMap<String, Object>();
         map.put("title", getString(R.string.list_lab_about) );
         map.put("info", "");   
         map.put("img", R.drawable.ic_info_tag);
         map.put("arrow", R.drawable.ic_set_arrow);
         map.put("type", 3);
         listInfoItem.add(map);
        
        return listInfoItem;
	}
	
	/**
	 * Builds the five toggle rows, types 1 to 5, each checked when its bit is set. For example,
	 * with showFlag 27 the test 27 & 0x04 gives 0, which is not 4, so the type 3 row starts
	 * unchecked. The new list is stored in the field and returned, so ToButtonListener and the
	 * adapter share it.
	 */
	private List<Map<String, Object>> getSettingData()
	{
		listSettingItem = new ArrayList<Map<String, Object>>();   
        
        Map<String, Object> map = null;
                    
        map = new HashMap<String, Object>();
        map.put("title", getString(R.string.list_lab_call) );  
        map.put("img", R.drawable.ic_info_set1);
        map.put("checked", (showFlag&0x01) == 1 );
        map.put("type", 1);   
        listSettingItem.add(map);
        
        map = new HashMap<String, Object>();
        map.put("title", getString(R.string.list_lab_outcall) );  
        map.put("img", R.drawable.ic_info_set2);
        map.put("checked", (showFlag&0x02) == 2 );
        map.put("type", 2);   
        listSettingItem.add(map);
        
        map = new HashMap<String, Object>();
        map.put("title", getString(R.string.list_lab_company) );  
        map.put("img", R.drawable.ic_info_set2);
        map.put("checked", (showFlag&0x04) == 4 );
        map.put("type", 3);   
        listSettingItem.add(map);
        
        map = new HashMap<String, Object>();
        map.put("title", getString(R.string.list_lab_depart) );  
        map.put("img", R.drawable.ic_info_set2);
        map.put("checked", (showFlag&0x08) == 8 );
        map.put("type", 4);   
        listSettingItem.add(map);
        
        map = new HashMap<String, Object>();
        map.put("title", getString(R.string.list_lab_zw) );  
        map.put("img", R.drawable.ic_info_set2);
        map.put("checked", (showFlag&0x10) == 16 );
        map.put("type", 5);   
        listSettingItem.add(map);
           
        return listSettingItem;
	}

	@Override
	public void onClick(View v) 
	{
		// Only the back button is handled here, and it closes the screen.
		if(v.getId() == R.id.butback)
		{
			finish();
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
}
