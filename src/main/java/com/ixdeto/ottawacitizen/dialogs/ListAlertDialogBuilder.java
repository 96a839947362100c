/*
 * Base for single-choice list dialogs. The constructor inflates the popup layout and creates the
 * dialog. create() fills the list from the subclass values, checks the row at the default index
 * and wires up clicks. A click stores the item, passes it to the listener and then dismisses;
 * cancel only dismisses. Subclasses set their fields after super(), so getValues and
 * getDefaultIndex are called only from create(), never from the constructor.
 */
package com.ixdeto.ottawacitizen.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.utils.PopupManager;

import java.util.List;

abstract class ListAlertDialogBuilder<T>
{
	protected final Context					_context;
	protected T								_item;
	/**
	 * Optional; while null, a selection still dismisses the dialog but notifies no one.
	 */
	protected DialogListener<T>				_dialogListener;
	private final ListView					_listView;
	private final Button					_cancelButton;
	private final TextView					_title;
	private final ImageView					_icon;
	private final Dialog					_dialog;

	public ListAlertDialogBuilder(Context context)
	{
		_context = context;
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.popup_change_location, null);
		_listView = (ListView) content.findViewById(R.id.item_list);
		_cancelButton = (Button) content.findViewById(R.id.cancel_button);
		_title = (TextView) content.findViewById(R.id.alertTitle);
		_icon = (ImageView) content.findViewById(R.id.popup_title_icon);
		// The dialog exists from construction on, and create() returns this same instance.
		_dialog = new PopupManager(_context).createDialogPopUp("Related Stories", content, R.drawable.btn_related_articles_on);
	}

	public void setDialogListener(DialogListener<T> dialogListener)
	{
		_dialogListener = dialogListener;
	}

	public Dialog create()
	{
		// A result of -1, equal to ListView.INVALID_POSITION, leaves every row unchecked and _item
		// null.
		int selectedIndex = getDefaultIndex();
		_icon.setImageResource(R.drawable.btn_share_location_on_without_line);
		final ItemAdapter adapter = new ItemAdapter(_context, R.layout.list_row_checkable, getValues());
		adapter.setSelectedIndex(selectedIndex);
		_item = getItemAtIndex(adapter, selectedIndex);
		addCancelButton();

		_listView.setAdapter(adapter);
		_listView.setDividerHeight(0);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> list, View view, int position, long id)
			{
				// The position indexes the same adapter that was set on the list, so it maps
				// straight to the order of getValues.
				onSelection(_dialog, getItemAtIndex(adapter, position));
			}
		});
		return _dialog;
	}

	public void setTitle(CharSequence title)
	{
		_title.setText(title);
	}

	public void setTitle(int textId)
	{
		_title.setText(textId);
	}

	protected abstract int getDefaultIndex();

	protected abstract List<T> getValues();

	protected void onSelection(DialogInterface dialog, T selectedItem)
	{
		_item = selectedItem;
		onItemSelected(dialog, _item);
		// The listener runs before dismiss, so it still receives a dialog that is showing.
		dialog.dismiss();
	}

	protected void onItemSelected(DialogInterface dialog, T selectedItem)
	{
		if (_dialogListener != null)
		{
			_dialogListener.onOkay(dialog, selectedItem);
		}
	}

	private void addCancelButton()
	{
		_cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_dialog.dismiss();
			}
		});
	}

	private T getItemAtIndex(ListAdapter adapter, int index)
	{
		// Items come only from getValues, so each one is a T.
		return (index == ListView.INVALID_POSITION) ? null : (T) adapter.getItem(index);
	}

	private class ItemAdapter extends ArrayAdapter<T>
	{
		private int	_selectedIndex	= ListView.INVALID_POSITION;

		public ItemAdapter(Context context, int textViewResourceId, List<T> objects)
		{
			super(context, textViewResourceId, objects);
		}

		public void setSelectedIndex(int selectedIndex)
		{
			_selectedIndex = selectedIndex;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);
			Checkable checkableView = (Checkable) view;

			if (checkableView != null)
			{
				// Only the default row is marked checked; a tap closes the dialog and does not
				// move the mark.
				checkableView.setChecked(position == _selectedIndex);
			}

			return view;
		}
	}
}
