/*
 * Binds StoreItem objects to rows of the store list and reuses row views that were inflated
 * before. For a real item it fills the icon, title, description and cost, and picks the button
 * background from the unlocked flag. It routes the click back to StoreActivity.unlock with the
 * button as the view, so the activity reads the item from the button's tag.
 */
package com.ixrelin.kiko.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.kiko.R;

import java.util.ArrayList;

/**
 * Rows of R.layout.store_item for the levels and upgrades lists. The button carries the item's
 * name as its tag and hands its clicks to StoreActivity.unlock(View); an empty item is a blank row.
 */
public class StoreItemAdapter extends ArrayAdapter<StoreItem>
{
	private StoreActivity store;
	
	public StoreItemAdapter(Context context, StoreActivity store, ArrayList<StoreItem> items)
	{
		super(context, R.layout.store_item, items);
		this.store = store;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		if(row == null)
			row = LayoutInflater.from(getContext()).inflate(R.layout.store_item, parent, false);
		
		StoreItem item = getItem(position);
		View content = row.findViewById(R.id.item);
		// INVISIBLE rather than GONE keeps the row's full height, so the blank end row takes the
		// same space as a real one.
		if(item.empty)
		{
			content.setVisibility(View.INVISIBLE);
			return row;
		}
		// A reused row may come from an empty item whose content was hidden, so visibility is set
		// again for every real row.
		content.setVisibility(View.VISIBLE);
		
		((ImageView) row.findViewById(R.id.store_item_icon)).setImageDrawable(item.image);
		((TextView) row.findViewById(R.id.store_item_title)).setText(item.name);
		((TextView) row.findViewById(R.id.store_item_desc)).setText(item.desc);
		((TextView) row.findViewById(R.id.store_item_cost)).setText(item.cost);
		
		Button button = (Button) row.findViewById(R.id.store_item_button);
		// The tag holds the name, so the click identifies the item to StoreActivity by name alone.
		button.setTag(item.name);
		button.setBackgroundResource(item.unlocked ? R.drawable.unlocked_button : R.drawable.unlock_button);
		// A new listener is attached on each bind and replaces the one left from the row's earlier
		// item.
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				store.unlock(v);
			}
		});
		return row;
	}
}
