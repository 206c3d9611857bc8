/*
 * Keyed cache that remembers when each entry was last put or read. put stores an entry and then
 * trims, and once the map holds more than maxSize entries the least recently touched ones are
 * removed until keepSize remain. Every map access is synchronized on the entries map itself.
 */
package app.launch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TimedCache<K, V> {
	
	public int maxSize;
	public int keepSize;
	public Map<K, CacheEntry> entries = new HashMap<K, CacheEntry>();
	
	public TimedCache(int maxSize, int keepSize) {
		super();
		this.maxSize = maxSize;
		this.keepSize = keepSize;
		// maxSize must be greater than keepSize, or construction fails with a RuntimeException.
		if (maxSize <= keepSize) {
			throw new RuntimeException("最大缓存数量小于等于保留缓存数量");
		}
	}

	public void put(K key, V obj) {
		CacheEntry entry = new CacheEntry();
		entry.setKey(key);
		// A put with an existing key replaces that entry and stamps it afresh.
		entry.setTime(System.currentTimeMillis());
		entry.setValue(obj);
		synchronized (entries) {
			entries.put(key, entry);
		}
		trim();
	}
	
	public final void trim() {
		// Example: maxSize 10, keepSize 6; on the 11th entry the 5 oldest go, leaving 6,
		// because the count removed is the current size minus keepSize.
		synchronized (entries) {
			if (entries.size() > maxSize) {
				List<CacheEntry> tmpLst = new ArrayList<CacheEntry>(entries.values()); 
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				// Sorts a copy of the entries by time, oldest first, so the loop below removes
				// from the front.
				Collections.sort(tmpLst, new Comparator<CacheEntry>() {
					@Override
					public int compare(CacheEntry lhs, CacheEntry rhs) {
						return Long.compare(lhs.getTime(), rhs.getTime());
					}
				});
				for (int i = 0; i < tmpLst.size() - keepSize; i++) {
					CacheEntry entry = tmpLst.get(i);
					entries.remove(entry.getKey());
				}
			}
		}
	}
	
	public void clear() {
		synchronized (entries) {
			entries.clear();
		}
	}
	
	/**
	 * Returns a new list of the current values in no set order; later changes to the cache do not
	 * affect it.
	 */
	public List<V> values() {
		synchronized (entries) {
			Collection<CacheEntry> entryLst = entries.values();
			List<V> objs = new ArrayList<V>();
			for (CacheEntry entry : entryLst) {
				objs.add(entry.getValue());
			}
			return objs;
		}
	}
	
	public V get(K key) {
		CacheEntry entry;
		synchronized (entries) { entry = entries.get(key); }
		if (entry != null) {
			synchronized (entries) {
				// Reading an entry refreshes its time, which protects it from the next trim.
				entry.setTime(System.currentTimeMillis());
				return entry.getValue();
			}
		} else {
			return null;
		}
	}
	
	public V remove(K key) {
		CacheEntry entry;
		synchronized (entries) { entry = entries.remove(key); }
		if (entry != null) {
			synchronized (entries) {
				return entry.getValue();
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Inner class, so it shares the cache's K and V; it stores the key again so trim can remove an
	 * entry it found by sorting the values.
	 */
	public class CacheEntry {
		public long time;
		public K key;
		public V value;
		
		public long getTime() {
			return time;
		}
		public K getKey() {
			return key;
		}
		public V getValue() {
			return value;
		}
		public void setTime(long time) {
			this.time = time;
		}
		public void setKey(K key) {
			this.key = key;
		}
		public void setValue(V value) {
			this.value = value;
		}
	}
}
