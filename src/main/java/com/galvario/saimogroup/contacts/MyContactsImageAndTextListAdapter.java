/*
 * Adapts a list of ContactsImageAndText items to ListView rows that show a photo or default icon,
 * two text lines, and call and message buttons. Rows are recycled through a ContactsViewCache kept
 * in the row tag. Each button gets a listener bound to the row's contact id. A click queries the
 * system contacts provider for that contact's phone number and starts a call or SMS intent with
 * it.
 */
package com.galvario.saimogroup.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.R;

import java.util.List;

public class MyContactsImageAndTextListAdapter extends ArrayAdapter<ContactsImageAndText> {

	private Context context;
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;
	private List<ContactsImageAndText> iat;
	private ContactsImageAndText imageAndText;
	/**
	 * Background colours alternate by row parity, both with alpha 0x86.
	 */
	private int[] colors = new int[] { 0x86ffffff, 0x86e8e8e8 };	

	public MyContactsImageAndTextListAdapter(Context context,
			List<ContactsImageAndText> iat, ListView listView) {
		super(context, 0, iat);
		this.context = context;
		this.listView = listView;
		this.iat = iat;
		asyncImageLoader = new AsyncImageLoader();
	}
	public int getCount(){
		return iat.size();
	}
	public long getItemId(int position){
		return position;
	}
	@Override
	public boolean isEnabled(int position){
		return super.isEnabled(position);
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires the adapter to be built with an Activity context.
		Activity activity = (Activity) getContext();
		ContactsViewCache viewCache;
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.mycontacts_listitem, null);
			viewCache = new ContactsViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ContactsViewCache) rowView.getTag();
		}
		int colorPos = position % colors.length;
		rowView.setBackgroundColor(colors[colorPos]);
		imageAndText = iat.get(position);
		if (viewCache != null) {			
			ImageView imageView = viewCache.getImageView();
			// A contact bitmap is shown if the item has one; otherwise the default child icon is
			// used.
			if(imageAndText.getBitmapImage()!=null){
            	imageView.setImageBitmap(imageAndText.getBitmapImage());
            }else{
            	imageView.setImageResource(R.drawable.ic_list_child);
            }
			TextView textView = viewCache.getTextView();
			textView.setText(imageAndText.getText());
			TextView textView1 = viewCache.getTextView1();
			textView1.setText(imageAndText.getText1());
			ImageButton btnCall = viewCache.getButtonView();
			// New listeners are set on every bind because a recycled row may now show a different
			// contact, and each listener captures that contact's id.
			btnCall.setOnClickListener(new lvButtonListener(imageAndText.getID(),true));
			ImageButton btnMessage = viewCache.getButtonMessageView();
			btnMessage.setOnClickListener(new lvButtonListener(imageAndText.getID(),false));
		}
		return rowView;
	}
	
	/**
	 * Starts a call (isCall true) or an SMS compose screen (isCall false) for one contact id,
	 * using the first phone number the provider returns.
	 */
	class lvButtonListener implements Button.OnClickListener{
		private int contactId;
		private boolean isCall;
		lvButtonListener(int contactId,boolean isCall){
			this.contactId=contactId;
			this.isCall=isCall;
		}
		public void onClick(View v){				
			ContentResolver cr = context.getContentResolver();         
		    // The selection matches Phone.CONTACT_ID against the int id, and only the first
		    // returned row is read. With no rows, the number stays empty and the intent URI
		    // becomes "tel:" or "smsto:" with nothing after it.
		    Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = "+contactId, null, null);
			String strPhoneNumber="";
		    if (phone.moveToNext()) {  
		    		strPhoneNumber=phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		    }
		    phone.close();
		    if(isCall){
		    	// ACTION_CALL places the call directly, which Android allows only with the
		    	// CALL_PHONE permission.
		    	context.startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+strPhoneNumber)));
		    }else{
				// ACTION_SENDTO with an smsto URI opens a messaging app addressed to the number.
				context.startActivity(new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+strPhoneNumber)));
		    }
		}
	}
}
