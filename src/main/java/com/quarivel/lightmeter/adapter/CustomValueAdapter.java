/*
 * Backs the custom values ListView with Item rows. ListViewHeader items get view type 0 and the
 * header layout, and all other items get type 1 and the item layout. Both layouts must hold a text
 * view with id text and a button with id button, and clicking the button runs the item's callback.
 */
package com.quarivel.lightmeter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.model.Item;
import com.quarivel.lightmeter.model.ListViewHeader;

import java.util.ArrayList;

/**
 * The custom values list: a header row with an add button for each section, then a row with a
 * remove button for each value. Each button calls its item's callback.
 */
public class CustomValueAdapter extends BaseAdapter {

	private ArrayList<Item> items;
	private Context context;

	public CustomValueAdapter(ArrayList<Item> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types make the ListView recycle a row only for a position of the same type, so
		// getView can choose the layout by type and inflate only when convertView is null.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position) instanceof ListViewHeader ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item item = items.get(position);
		if (convertView == null) {
			int layout = getItemViewType(position) == 0 ? R.layout.list_header_custom_value : R.layout.list_item_custom_value;
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(item.getText());
		// The listener is set again on every bind because a recycled row still carries the
		// listener of the item it showed last.
		convertView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.getCallback().clickButton();
			}
		});
		return convertView;
	}
}
