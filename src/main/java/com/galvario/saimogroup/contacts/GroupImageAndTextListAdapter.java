/*
 * Adapts a list of GroupImageAndText items to ListView rows, each showing the item's text beside a
 * fixed group icon on alternating translucent backgrounds. A row is inflated only when no
 * convertView is offered, and its GroupViewCache is stored as the row tag so recycled rows skip
 * the child-view lookups. The count comes from the list passed in, and an item's id is its
 * position.
 */
package com.galvario.saimogroup.contacts;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.R;

import java.util.List;

public class GroupImageAndTextListAdapter extends ArrayAdapter<GroupImageAndText> {

	private Context context;
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;
	private List<GroupImageAndText> iat;
	private GroupImageAndText imageAndText;
	/**
	 * Rows alternate by position parity: even rows get the first colour and odd rows the second,
	 * both with alpha 0x86.
	 */
	private int[] colors = new int[] { 0x86ffffff, 0x86e8e8e8 };	

	public GroupImageAndTextListAdapter(Context context,
			List<GroupImageAndText> iat, ListView listView) {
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
		GroupViewCache viewCache;
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.ui_contacts_group_list_item, null);
			viewCache = new GroupViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (GroupViewCache) rowView.getTag();
		}
		// For example, position 3 gives 3 % 2 = 1, the second colour.
		int colorPos = position % colors.length;
		rowView.setBackgroundColor(colors[colorPos]);
		imageAndText = iat.get(position);
		if (viewCache != null) {			
			ImageView imageView = viewCache.getImageView();
			imageView.setImageResource(R.drawable.ic_list_group);
			TextView textView = viewCache.getTextView();
			textView.setText(imageAndText.getText());
		}
		return rowView;
	}
}
