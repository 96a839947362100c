/*
 * Builds Region objects by pairing the region_ids and region_names arrays by position. It
 * preselects the region whose id matches the given one, or the app-wide default region when none
 * is given.
 */
package com.ixdeto.ottawacitizen.dialogs;

import android.content.Context;
import android.content.res.Resources;

import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.utils.PostMediaConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Generates a Dialog Builder which can be used to display a list of regions that can be selected.<br/>
 * 
 * To use the generated dialog, call {@link #create()} followed by {@link android.app.Dialog#show()}
 */
public class RegionDialogBuilder extends ListAlertDialogBuilder<Region>
{
	private final List<String> _ids;
	private final List<Region> _regions;
	private final String _initialRegionId;


	public RegionDialogBuilder(Context context)
	{
		this(context, null);
	}
	
	public RegionDialogBuilder(Context context, String initialRegionId)
	{
		super(context);
		setTitle(R.string.select_a_region);
		_initialRegionId = initialRegionId;
		
		Resources resources = context.getResources();
		String[] ids = resources.getStringArray(R.array.region_ids);
		String[] names = resources.getStringArray(R.array.region_names);

		// The ids are kept as their own list so that the default row can be found by id string,
		// because Region defines no equals.
		_ids = Arrays.asList(ids);
		// Arrays of different lengths would pair ids with the wrong names, so construction fails
		// instead of building a partial list.
		if (ids.length != names.length)
		{
			throw new IllegalArgumentException("there must be an equal number of regions names and ids.");
		}
		
		_regions = new ArrayList<Region>(ids.length);
		for (int i = 0; i < ids.length; i++)
		{
			_regions.add(new Region(ids[i], names[i]));
		}
	}
	
	@Override
	protected List<Region> getValues()
	{
		return _regions;
	}

	@Override
	protected int getDefaultIndex()
	{
		// Returns -1 when the id is not among region_ids, which leaves every row unchecked.
		return _ids.indexOf(loadRegionOrDefault());
	}
	
	protected String loadRegionOrDefault()
	{
		return (_initialRegionId == null) ? PostMediaConfig.REGION :	_initialRegionId;
	}
}
