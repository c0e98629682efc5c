/*
 * Holds one list entry's image URL, title, info text and id, all set once in the constructor and
 * read through getters.
 */
package com.galvario.saimogroup.contacts;

public class ExtListItem {
	
	private String imageUrl;
	private String text;
	private String text1;
	private int id;
	
	public ExtListItem(String url, String title, String info, int ID)
	{
		this.imageUrl = url;
		this.text = title;
		this.text1 = info;
		this.id = ID;
	}
	
	public String getImageUrl()
	{
		return this.imageUrl;
	}
	
	public String getText()
	{
		return this.text;
	}
	
	public String getText1()
	{
		return this.text1;
	}
	
	public int getID()
	{
		return this.id;
	}
}
