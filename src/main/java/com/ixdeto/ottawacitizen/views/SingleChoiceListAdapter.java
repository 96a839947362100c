/*
 * Renders a list of selectable items as radio-style rows, each showing the item's name, a
 * font-size icon chosen by row position, and a radio image that reflects the item's selected flag.
 * getView inflates a row only when no recycled view is given, keeps its child views in a
 * ViewHolder stored as the row's tag, and then binds the current item's values into that holder.
 */
package com.ixdeto.ottawacitizen.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.models.SelectableListItem;

import java.util.List;

public class SingleChoiceListAdapter extends ArrayAdapter<SelectableListItem>
{
	private final Context _context;

	/**
	 * The same list is given to the superclass, so getView reads each item's name and selected
	 * flag from the list the adapter counts. A change to an item's flag shows up the next time its
	 * row is redrawn.
	 */
	private final List<SelectableListItem> _names;

	public SingleChoiceListAdapter(Context context, List<SelectableListItem> names)
	{
		super(context, R.layout.list_radio_row, names);
		this._context = context;
		this._names = names;
	}

	/**
	 * Holds the child views of a row, so findViewById runs only when the row is first inflated and
	 * not on every rebind.
	 */
	static class ViewHolder
	{
		public TextView textView;
		public ImageView fontSizeImageView;
		public ImageView radioImageView;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View rowView = view;
		final ViewHolder viewHolder;
		// reuse views
		if (rowView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(_context);
			rowView = inflater.inflate(R.layout.list_radio_row, null, true);
			// configure view holder
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) rowView.findViewById(R.id.label);
			viewHolder.fontSizeImageView = (ImageView) rowView.findViewById(R.id.fontSizeIcon);
			viewHolder.radioImageView = (ImageView) rowView.findViewById(R.id.radioIcon);
			rowView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// Positions 0, 1 and 2 map to the small, medium and large font icons. Any other position
		// sets no icon here.
		if (position == 0)
			viewHolder.fontSizeImageView.setImageResource(R.drawable.popup_font_small);
		if (position == 1)
			viewHolder.fontSizeImageView.setImageResource(R.drawable.popup_font_medium);
		if (position == 2)
			viewHolder.fontSizeImageView.setImageResource(R.drawable.popup_font_large);

		viewHolder.textView.setText(_names.get(position).getName());
		// set radio button image, depends on selection
		if (_names.get(position).isSelected())
		{
			viewHolder.radioImageView.setImageResource(R.drawable.icon_radio_on);
		}
		else
		{
			viewHolder.radioImageView.setImageResource(R.drawable.icon_radio_off);
		}
		return rowView;
	}
}
