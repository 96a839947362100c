package com.ixdeto.ottawacitizen.cache;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The records of UrlCache by key; UrlCache's lock guards it. Dirty from the first change until it
 * is next written out.
 */
public class CacheMetadata implements Serializable {

	private static final long serialVersionUID = 3868212504729631780L;

	private final HashMap<String, CacheRecord> _records = new HashMap<String, CacheRecord>();
	/**
	 * Transient, so a freshly read metadata starts clean.
	 */
	private transient boolean _dirty;

	public boolean isDirty() {
		return _dirty;
	}

	public CacheRecord get(String key) {
		return _records.get(key);
	}

	public void put(String key, CacheRecord record) {
		_records.put(key, record);
		_dirty = true;
	}

	public boolean containsKey(String key) {
		return _records.containsKey(key);
	}

	public CacheRecord remove(String key) {
		// Marked dirty even when the key held no record.
		_dirty = true;
		return _records.remove(key);
	}

	/**
	 * A copy, so the caller may remove records while going through it.
	 */
	public Set<String> keySet() {
		// Changes to the returned set do not reach the records.
		return new HashSet<String>(_records.keySet());
	}

	/**
	 * Keys of the records cached before <code>time</code>, as a copy.
	 */
	public Collection<String> getOlderThan(long time) {
		Collection<String> keys = new ArrayList<String>();
		for (Map.Entry<String, CacheRecord> entry : _records.entrySet()) {
			// Strictly before: a record cached exactly at time is kept.
			if (entry.getValue().getCachedAt() < time) {
				keys.add(entry.getKey());
			}
		}
		return keys;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// UrlCache.save writes only dirty metadata and never resets the flag itself.
		_dirty = false;
	}
}
