/*
 * Fixed data for one adapter row: an optional bitmap, display text, the text1 value that the call
 * and SMS buttons use as the number, textpy, and an id.
 */
package com.galvario.saimogroup.contacts;

import android.graphics.Bitmap;

public class ContactsImageAndText {
	private Bitmap bitmap;
	private String text;
	private String text1;
	private String textpy;
	private int id;
	
	public ContactsImageAndText(Bitmap bitmap, String text, String text1, String textpy, int id)
	{
		this.bitmap = bitmap;
		this.text = text;
		this.text1 = text1;
		this.textpy = textpy;
		this.id = id;
	}
	
	public Bitmap getBitmapImage()
	{
		return bitmap;
	}
	
	public String getText()
	{
		return this.text;
	}
	
	public String getText1()
	{
		return this.text1;
	}
	
	public String getTextPy()
	{
		return this.textpy;
	}
	
	public int getID()
	{
		return this.id;
	}

}
