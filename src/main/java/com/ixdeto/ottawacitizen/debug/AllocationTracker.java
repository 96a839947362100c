package com.ixdeto.ottawacitizen.debug;

import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.ListIterator;

/**
 * Enables tracking allocation memory usage of objects. 
 * An object is free for garbage collection when all references to it are gone (excluding weak references).
 * 
 * This helper enables the tracking of references to an object, specifically weak references, and enables counting the outstanding allocations.
 */
public class AllocationTracker<T>
{
	private List<WeakReference<T>> references = Lists.newLinkedList();

	public void addReference(T reference)
	{
		references.add(new WeakReference<T>(reference));
	}

	/**
	 * Counts tracked objects not yet collected and prunes cleared references as it goes, so the
	 * list does not grow without bound.
	 */
	public int countOutstandingAllocations()
	{
		int count = 0;
		ListIterator<WeakReference<T>> iterator = references.listIterator();

		while (iterator.hasNext())
		{
			if (iterator.next().get() != null)
			{
				count++;
			}
			else
			{
				iterator.remove();
			}
		}

		return count;
	}
}
