/*
 * Id and display name of a region; toString returns the name for list rows.
 */
package com.ixdeto.ottawacitizen.dialogs;

public class Region
{
	public String id;
	public String name;
	
	public Region(String id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	@Override
	public String toString()
	{
		return name;
	}
}
