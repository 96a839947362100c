/*
 * Lists the cities of one region, read from a string-array resource named after the region id. It
 * preselects the given city, or the app-wide default city when none is given.
 */
package com.ixdeto.ottawacitizen.dialogs;

import android.content.Context;
import android.content.res.Resources;

import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.utils.PostMediaConfig;

import java.util.Arrays;
import java.util.List;

public class CityDialogBuilder extends ListAlertDialogBuilder<String>
{
	private final String _initialCityName;
	private final List<String> _items;

	public CityDialogBuilder(Context context, String regionId)
	{
		this(context, regionId, null);
	}
	
	public CityDialogBuilder(Context context, String regionId, String initialCityName)
	{
		super(context);
		_initialCityName = initialCityName;
		setTitle(R.string.select_a_city);

		Resources resources = context.getResources();
		// For the region id "east" this looks up the array "east_cities"; an unknown name yields
		// 0, and getStringArray then throws.
		int cityArrayId = resources.getIdentifier(regionId + "_cities", "array", "com.ixdeto.ottawacitizen");
		_items = Arrays.asList(resources.getStringArray(cityArrayId));
	}
	
	@Override
	protected int getDefaultIndex()
	{
		// indexOf gives -1 when the city is not in this region's list, so no row is checked.
		return _items.indexOf(loadCityOrDefault());
	}
	
	@Override
	protected List<String> getValues()
	{
		return _items;
	}
	
	protected String loadCityOrDefault()
	{
		return (_initialCityName == null) ? PostMediaConfig.CITY : _initialCityName;
	}
}
