/*
 * Searches the locally stored ContactsList table and shows the matches as a list. The search
 * button lowercases the typed text and passes it to FromDbGetContactList. That method posts a
 * query to the UI thread, refills the shared listItem and installs a new adapter over it. Tapping
 * a row opens the contact's details with its id and name.
 */
package com.galvario.saimogroup.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvario.saimogroup.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class glUiSearch extends Activity implements AdapterView.OnItemClickListener{
	private ListView list=null;
	private Handler handler=new Handler();
	private Button btnSearch=null;
	private EditText txtSearch=null;
	private List<ContactsImageAndText> listItem = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_search);
		txtSearch=(EditText) findViewById(R.id.txtSearch);
		btnSearch=(Button) findViewById(R.id.ImageButton02);
		btnSearch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The filter is lowercased before matching. An empty filter makes each like
				// pattern '%%', which matches every row with a non-null tel, name or pinyin.
				FromDbGetContactList(txtSearch.getText().toString().toLowerCase());
			}
		});
		list=(ListView)this.findViewById(R.id.listBbs);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(this);
		TextView tv=new TextView(this);
		tv.setText(R.string.msg_list_null);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(22.0f);
		WindowManager.LayoutParams params=new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.FILL_PARENT);
		this.addContentView(tv,params);
		list.setEmptyView(tv);	
		// Created once and reused: each search clears it and adds rows, so onItemClick always
		// indexes the latest result set.
		listItem=new ArrayList<ContactsImageAndText>();
	}
	
	private void FromDbGetContactList(String filter){
		// quotes are doubled so the text stays inside the SQL string literals
		final String escapedFilter=filter.replace("'","''");
		// The query runs inside a posted runnable, so it executes on the UI thread after the click
		// handler returns.
		handler.post(new Runnable(){
			public void run() {	
		    	try {
		    		if(listItem!=null)listItem.clear();	
					AppDbTable table=new AppDbTable(glUiSearch.this);
				 	// A row matches when the filter appears anywhere in the phone number, name or
				 	// pinyin, or when it equals the short number exactly.
				 	Cursor rs=table.Query("select ContName,ContID,ContNamePy,ContTel from ContactsList " +
				 			"where ContTel like '%"+escapedFilter+"%' or ContShortTel='"+escapedFilter+"' " +
				 				"or ContName like '%"+escapedFilter+"%' or ContNamePy like '%"+escapedFilter+"%'");
		    		if(rs.getCount()>0){
		        		rs.moveToFirst();
		        		while(!rs.isAfterLast()){
		        			listItem.add(new ContactsImageAndText(null,
		    						rs.getString(rs.getColumnIndex("ContName")),
		    						rs.getString(rs.getColumnIndex("ContTel")),
		    						rs.getString(rs.getColumnIndex("ContNamePy")),
		    						rs.getInt(rs.getColumnIndex("ContID"))));  	 
		    						rs.moveToNext();
		              	}
		          	} 
					rs.close();
				    table.close();
					// A new adapter is set even when no row matched, so the empty view replaces
					// the previous results.
					ContactsImageAndTextListAdapter adapter=new ContactsImageAndTextListAdapter(glUiSearch.this,listItem,list);                    	
		        	list.setAdapter(adapter);
				}catch (SQLException e){
					showToast(e.toString());
				}		
			}
		});
	}
		
	private void showToast(final int resID){
		handler.post(new Runnable(){
			public void run() {
				Toast vs=Toast.makeText(getApplicationContext(),resID,Toast.LENGTH_SHORT);
				vs.setGravity(Gravity.CENTER,0,0);
				vs.show();
			}
		});
	}
	
	private void showToast(final String msg){
		handler.post(new Runnable(){
			public void run() {
				Toast vs=Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT);
				vs.setGravity(Gravity.CENTER,0,0);
				vs.show();
			}
		});
	}
	
	public void onItemClick(AdapterView<?> arg0, View v, int i, long l){
		Intent intent=new Intent(this,glUiContactsDetails.class);
		// The click position is used directly as the listItem index, so row 0 opens the first
		// match.
		intent.putExtra("contID",listItem.get(i).getID());
		intent.putExtra("contTitle",listItem.get(i).getText());
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			super.onActivityResult(requestCode, resultCode, data);
		}catch(Exception e){
			
		}
    }
	
	@Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
}
