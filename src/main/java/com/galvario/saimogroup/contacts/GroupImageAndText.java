/*
 * Holds one list entry: an image URL, two text values and an int id, all set once in the
 * constructor and read through getters.
 */
package com.galvario.saimogroup.contacts;

public class GroupImageAndText {

	private String imageUrl;
	private String text;
	private String text1;
  private int id;

	public GroupImageAndText(String imageUrl, String text,String text1,int id) {
		this.imageUrl = imageUrl;
		this.text = text;
		this.text1 = text1;
		this.id=id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getText() {
		return text;
	}
	
	public String getText1() {
		return text1;
	}

	public int getID() {
		return id;
	}
}
