/*
 * Shows the about screen, and its back button finishes the activity.
 */
package com.galvario.saimogroup.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.galvario.saimogroup.mobile.R;

public class glUiAbout extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_about);
		ImageButton btnBack=(ImageButton)findViewById(R.id.butback);
		btnBack.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	glUiAbout.this.finish();
            }
		});
	}
}
