package com.galvario.saimogroup.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galvario.saimogroup.contacts.SynAcDataService;
import com.galvario.saimogroup.contacts.glUiContactGroupList;
import com.galvario.saimogroup.contacts.glUiPublic;
import com.galvario.saimogroup.contacts.glUiSearch;
import com.galvario.saimogroup.contacts.glUiSetting;
import com.galvario.saimogroup.contacts.glUiShare;

/**
 * 主界面：五个标签分别打开企业通讯录、共享、黄页、搜索和设置
 */
public class glUiMain extends Activity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_contacts);
		findViewById(R.id.text1).setOnClickListener(this);
		findViewById(R.id.text2).setOnClickListener(this);
		findViewById(R.id.text3).setOnClickListener(this);
		findViewById(R.id.text4).setOnClickListener(this);
		findViewById(R.id.text5).setOnClickListener(this);
		// 安装来电归属地库(已安装时服务立即结束)
		startService(new Intent(this, SynAcDataService.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text1:
			startActivity(new Intent(this, glUiContactGroupList.class).putExtra("UID", 0));
			break;
		case R.id.text2:
			startActivity(new Intent(this, glUiShare.class));
			break;
		case R.id.text3:
			startActivity(new Intent(this, glUiPublic.class));
			break;
		case R.id.text4:
			startActivity(new Intent(this, glUiSearch.class));
			break;
		case R.id.text5:
			startActivity(new Intent(this, glUiSetting.class));
			break;
		}
	}
}
