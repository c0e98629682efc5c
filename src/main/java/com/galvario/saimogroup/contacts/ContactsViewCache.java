/*
 * Keeps one list row's child views for the adapter. Each getter runs findViewById on the row the
 * first time it is called and returns the kept reference after that. A view that is not found
 * stays null and is looked up again on the next call. The row stores this cache in its tag, so a
 * reused row skips the lookups.
 */
package com.galvario.saimogroup.contacts;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.R;

public class ContactsViewCache {
	
	private View baseView;
	private TextView textView;
	private TextView textView1;
	private ImageView imageView;
	private ImageButton btnCall;
	private ImageButton btnMsg;
	
	public ContactsViewCache(View baseView)
	{
		this.baseView = baseView;
	}
	
	public TextView getTextView()
	{
		if(textView == null)
		{
			textView = (TextView) baseView.findViewById(R.id.textBbs);
		}
		return textView;
	}
	
	public TextView getTextView1()
	{
		if(textView1 == null)
		{
			textView1 = (TextView) baseView.findViewById(R.id.text1Bbs);
		}
		return textView1;
	}
	
	public ImageButton getButtonView()
	{
		if(btnCall == null)
		{
			btnCall = (ImageButton) baseView.findViewById(R.id.btnCall);
		}
		return btnCall;
	}	
	
	public ImageButton getButtonMessageView()
	{
		if(btnMsg == null)
		{
			btnMsg = (ImageButton) baseView.findViewById(R.id.btnMsg);
		}
		return btnMsg;
	}
	
	public ImageView getImageView()
	{
		if(imageView == null)
		{
			imageView = (ImageView) baseView.findViewById(R.id.imageBbs);
		}
		return imageView;
	}
}
