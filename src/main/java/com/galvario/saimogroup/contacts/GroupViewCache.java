package com.galvario.saimogroup.contacts;

import android.view.View;

/**
 * Row holder for ui_contacts_group_list_item, whose image and text carry the same ids as the
 * contact rows, so ContactsViewCache's getImageView and getTextView serve it.
 */
public class GroupViewCache extends ContactsViewCache {
	public GroupViewCache(View baseView)
	{
		super(baseView);
	}
}
