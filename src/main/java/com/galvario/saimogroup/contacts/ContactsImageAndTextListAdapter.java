/*
 * Binds a list of ContactsImageAndText to rows of R.layout.contacts_listitem, reusing recycled
 * rows through a ContactsViewCache kept in each row's tag. Each bound row gets an alternating
 * background, the contact's bitmap or a default icon, and two texts. It also gets two buttons
 * whose lvButtonListener starts a call or an SMS to the row's text1.
 */
package com.galvario.saimogroup.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.R;

import java.util.List;

public class ContactsImageAndTextListAdapter extends ArrayAdapter<ContactsImageAndText> {
	private List<ContactsImageAndText> iat;
	private Context context;
	private ListView listView;
	private ContactsImageAndText imageAndText;
	/**
	 * Translucent backgrounds picked by position % 2: row 0 gets 0x86FFFFFF, row 1 gets
	 * 0x86E8E8E8, and row 2 gets the first color again.
	 */
	private int[] colors = new int[] {0x86FFFFFF, 0x86E8E8E8};
	private AsyncImageLoader asyncImageLoader;
	
    /**
     * getCount and getView read the list passed in here, which is the same list handed to
     * ArrayAdapter.
     */
    public ContactsImageAndTextListAdapter(Context context,List<ContactsImageAndText> objects, ListView listView) 
    {
            super(context, 0, objects);
            this.context = context;
            this.listView = listView;
            this.iat = objects;
            asyncImageLoader = new AsyncImageLoader();
    }
    
	@Override
	public int getCount() {
        return iat.size();
	}
	@Override
    public long getItemId(int position) {
            return position;
    }
	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// The inflater is taken from getContext, so that context must be an Activity; any other
		// Context makes this cast throw.
		Activity activity = (Activity) getContext();
		ContactsViewCache viewCache;
		View rowView = convertView;
		// A new row is inflated and gets its view holder once; a recycled row brings its holder
		// back through getTag.
		if (rowView == null) 
		{
			LayoutInflater layout = activity.getLayoutInflater();
			rowView = layout.inflate(R.layout.contacts_listitem, null);
            viewCache = new ContactsViewCache(rowView);
            rowView.setTag(viewCache);
        }
		else
		{
			viewCache = (ContactsViewCache) rowView.getTag();			
		}
		int colorPos = position % colors.length;
		rowView.setBackgroundColor(colors[colorPos]);
        imageAndText = iat.get(position);
        if (viewCache != null)
        {
        	ImageView imageView = viewCache.getImageView();
        	// The image is set on every bind, the default included, so a recycled row never keeps
        	// the previous contact's picture.
        	if(imageAndText.getBitmapImage() != null)
        		imageView.setImageBitmap(imageAndText.getBitmapImage());
        	else
        		imageView.setImageResource(R.drawable.ic_list_child);
            TextView textView = viewCache.getTextView();
            textView.setText(imageAndText.getText());
            TextView textView1 = viewCache.getTextView1();
            textView1.setText(imageAndText.getText1());
            ImageButton button = viewCache.getButtonView();
            // Listeners are rebuilt at each bind so a recycled row's buttons use this row's
            // number. The number is captured now and not read later from the imageAndText field,
            // which the next getView call overwrites.
            button.setOnClickListener(new lvButtonListener(imageAndText.getText1(), true));
            button = viewCache.getButtonMessageView();
            button.setOnClickListener(new lvButtonListener(imageAndText.getText1(), false));
        }
		return rowView;
	}

	class lvButtonListener  implements View.OnClickListener {
		 
        private String iNumber;
        private boolean isCall;
 
        lvButtonListener(String Info, boolean isFlag) {
            this.iNumber = Info;
            this.isCall = isFlag;
        }
 
        @Override
        public void onClick(View v) {
    	   // ACTION_CALL places the call at once and needs the CALL_PHONE permission; the other
    	   // branch opens an SMS composer addressed through smsto:.
    	   if(isCall == true)
    		   ContactsImageAndTextListAdapter.this.context.startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + this.iNumber)));
    	   else
    		   ContactsImageAndTextListAdapter.this.context.startActivity(new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + this.iNumber)));
        }
	}
}
