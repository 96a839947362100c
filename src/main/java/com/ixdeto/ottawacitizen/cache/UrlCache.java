/*
 * Keeps a disk-backed cache keyed by string: each entry's bytes live in their own private file,
 * while a CacheMetadata map of CacheRecords, serialized to url.cache, tracks them. createInstance
 * must run first to build the singleton and load that map; getInstance returns null until then.
 * Public operations run inside readLocked or writeLocked on one ReentrantReadWriteLock, and nested
 * calls rely on its reentrancy, including a writer taking the read lock. Changes to the map stay
 * in memory until save writes it out.
 */
package com.ixdeto.ottawacitizen.cache;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Throwables;
import com.ixdeto.ottawacitizen.utils.FileCoordinator;
import com.welvotec.library.logging.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.Collection;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.IOUtils;

public class UrlCache {

	private static final String CACHE_PATH_FORMAT = "c%s_%s.cache";
	private static final String CACHE_PATH_ILLEGAL_CHARACTERS = "[^a-zA-Z0-9_-]";
	private static final String CACHE_PATH_REPLACE_TOKEN = "_";
	private static final String METADATA_STORE_PATH = "url.cache";
	/**
	 * 86,400,000 ms; sweep removes records older than now minus this.
	 */
	private static final int MAX_CACHE_AGE_MILLISECONDS = 1000 * 60 * 60 * 24; // 24 hours

	private static UrlCache _instance;

	private final Context _context;
	/**
	 * Starts empty and is only replaced by deserializeStore, so a missing or unreadable store
	 * leaves an empty map.
	 */
	private CacheMetadata _metadata = new CacheMetadata();
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	private UrlCache(Context context) {
		_context = context;
	}

	/**
	 * Each call replaces the singleton. A failed load is only logged, so the cache starts with no
	 * records instead of failing.
	 */
	public static void createInstance(Context context) {
		_instance = new UrlCache(context);
		try {
			_instance.inflateMetadata();
		} catch (CacheFileException e) {
			Log.w("failed to inflate metadata store, creating a new one.");
		}
	}

	public static UrlCache getInstance() {
		return _instance;
	}

	/**
	 * Runs the operation under the shared read lock; any Throwable, checked or not, reaches the
	 * caller as an unchecked exception via Throwables.propagate, and the lock is released in every
	 * case.
	 */
	public <T> T readLocked(Callable<T> operation) {
		lock.readLock().lock();
		try {
			return operation.call();
		} catch (Throwable e) {
			throw Throwables.propagate(e);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Same as readLocked but exclusive; because the lock is reentrant, code already holding it may
	 * call other locked methods.
	 */
	public <T> T writeLocked(Callable<T> operation) {
		lock.writeLock().lock();
		try {
			return operation.call();
		} catch (Throwable e) {
			throw Throwables.propagate(e);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void save() {
		writeLocked(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// A map that is not dirty is not rewritten; MODE_PRIVATE replaces the previous
				// file.
				if (_metadata.isDirty()) {
					try {
						OutputStream os = _context.openFileOutput(METADATA_STORE_PATH, Context.MODE_PRIVATE);
						try {
							ObjectOutputStream oos = new ObjectOutputStream(os);
							oos.writeObject(_metadata);
							oos.flush();
							oos.close();
						} finally {
							IOUtils.closeQuietly(os);
						}
					} catch (FileNotFoundException e) {
						throw new CacheFileException(METADATA_STORE_PATH, e);
					} catch (IOException e) {
						throw new CacheFileException(METADATA_STORE_PATH, e);
					}
				}
				return null;
			}
		});
	}

	/**
	 * Never returns null: a missing key, or any exception while reading, yields a NullCacheRecord
	 * for that key, while found records first take their parent's parameters.
	 */
	public final CacheRecord get(final String key) {
		return readLocked(new Callable<CacheRecord>() {
			@Override
			public CacheRecord call() throws Exception {
				CacheRecord info;
				try {
					info = _metadata.get(key);
					if (info == null) {
						info = getEmptyItem(key);
					} else {
						inheritCacheParametersFromParent(info);
					}
				} catch (Exception e) {
					info = getEmptyItem(key);
				}
				return info;
			}
		});
	}

	public Collection<String> getKeysForRecordsOlderThan(final long time) {
		return readLocked(new Callable<Collection<String>>() {
			@Override
			public Collection<String> call() throws Exception {
				return _metadata.getOlderThan(time);
			}
		});
	}

	public final void put(final CacheRequest request) {
		writeLocked(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				CacheRecord record = CacheRecord.fromCacheRequest(request);
				inheritCacheParametersFromParent(record);

				// The data file is written, and the record's path set, before the map entry is
				// added, so a failed copy leaves the map unchanged.
				writeDataToFilesystem(request, record);
				_metadata.put(request.key, record);
				return null;
			}
		});
	}

	public final boolean containsKey(final String key) {
		return readLocked(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return _metadata.containsKey(key);
			}
		});
	}

	/**
	 * Runs entirely under the write lock, so no reader sees the map entry gone while the file
	 * still exists.
	 */
	public final void remove(final String key) {
		writeLocked(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// First delete from metadata store.
				CacheRecord deletedRecord = _metadata.remove(key);

				// Then delete from file store.
				deleteDataFromFilesystem(deletedRecord);
				return null;
			}
		});
	}

	/**
	 * Replaces the map entry under the record's id; the data file is not rewritten.
	 */
	public final void refreshRecord(final CacheRecord record) {
		writeLocked(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				_metadata.put(record.getId(), record);
				return null;
			}
		});
	}

	public final void clear() {
		writeLocked(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				Set<String> keys = _metadata.keySet();
				for (String key : keys) {
					remove(key);
				}
				return null;
			}
		});
	}

	/**
	 * With no store file the map stays empty; read and class errors become CacheFileException,
	 * which createInstance catches.
	 */
	private final void inflateMetadata() {
		try {
			File filePath = _context.getFileStreamPath(METADATA_STORE_PATH);
			if (filePath.exists()) {
				deserializeStore(METADATA_STORE_PATH);
			}
		} catch (StreamCorruptedException e) {
			throw new CacheFileException(METADATA_STORE_PATH, e);
		} catch (IOException e) {
			throw new CacheFileException(METADATA_STORE_PATH, e);
		} catch (ClassNotFoundException e) {
			throw new CacheFileException(METADATA_STORE_PATH, e);
		}
	}

	private void deserializeStore(String key) throws IOException, ClassNotFoundException {
		InputStream is = _context.openFileInput(key);
		try {
			ObjectInputStream ois = new ObjectInputStream(is);

			// _metadata is only replaced once readObject succeeds, so a failed read keeps the
			// previous map.
			_metadata = (CacheMetadata) ois.readObject();
			ois.close();
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	private void writeDataToFilesystem(final CacheRequest request, final CacheRecord record) {
		writeLocked(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				try {
					String path = getCachePath(record);

					OutputStream os = FileCoordinator.getDefault().openFileOutput(_context, path, Context.MODE_PRIVATE);

					InputStream is = request.data;

					try {
						IOUtils.copy(is, os);
					} finally {
						// Both streams are closed here, even when the copy fails, so the caller's
						// request stream is consumed and closed by put and the file's write lock is
						// released.
						IOUtils.closeQuietly(os);
						IOUtils.closeQuietly(is);
					}

					// The path is recorded only after a full copy, so a failed write never sets
					// it.
					record.setPath(path);

					Log.d(String.format("wrote %s to fs as %s", record.getId(), path));
				} catch (IOException e) {
					throw new CacheFileException(record, e);
				}
				return null;
			}
		});
	}

	private void deleteDataFromFilesystem(CacheRecord record) {
		try {
			// Any Throwable, such as a NullPointerException from a null record, is logged instead
			// of thrown.
			_context.deleteFile(record.getPath());
		} catch (Throwable t) {
			Log.w(String.format((Locale) null, "Exception deleting file: %s", t));
		}
	}

	/**
	 * Each character of the id outside letters, digits, underscore and hyphen becomes one
	 * underscore, so an id "a/b c" gives "a_b_c", formatted as "c<context>_a_b_c.cache".
	 */
	public String getCachePath(CacheRecord record) {
		return String
		        .format(CACHE_PATH_FORMAT,
		                record.getContext(),
		                record.getId()
		                        .replaceAll(CACHE_PATH_ILLEGAL_CHARACTERS, CACHE_PATH_REPLACE_TOKEN));
	}

	/**
	 * Overwrites expiry, etag and cached time with the parent's values whenever a non-empty parent
	 * key resolves to a record, so children share their parent's freshness.
	 */
	private void inheritCacheParametersFromParent(final CacheRecord info) {
		if (!TextUtils.isEmpty(info.getParentKey())) {
			CacheRecord parentCacheRecord = readLocked(new Callable<CacheRecord>() {
				@Override
				public CacheRecord call() throws Exception {
					return _metadata.get(info.getParentKey());
				}
			});
			// A parent with no metadata entry yet leaves the record's own parameters.
			if (parentCacheRecord != null) {
				info.setExpiresAt(parentCacheRecord.getExpiresAt());
				info.setEtag(parentCacheRecord.getEtag());
				info.setCachedAt(parentCacheRecord.getCachedAt());
			}
		}
	}

	private CacheRecord getEmptyItem(String key) {
		return new NullCacheRecord(key);
	}

	public void sweep() {
		writeLocked(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// Collecting keys and removing them happen under one write lock, so nothing is
				// added between them; getKeysForRecordsOlderThan takes the read lock inside it,
				// which a writer may do.
				long cutoff = System.currentTimeMillis() - MAX_CACHE_AGE_MILLISECONDS;

				Collection<String> idsToSweep = getKeysForRecordsOlderThan(cutoff);
				Log.d(String.format((Locale) null, "Sweep: Will remove %d records", idsToSweep.size()));
				for (String id : idsToSweep) {
					remove(id);
				}
				return null;
			}
		});
	}

}
