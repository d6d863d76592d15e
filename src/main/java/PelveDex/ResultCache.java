package PelveDex;

/**
 * <b>Class</b>: ResultCache<br/>
 * <br/>
 * This interface describes a keyed cache of entries.
 */
public interface ResultCache {

	/**
	 * This method stores an entry under the specified key.
	 * @param key The key which identifies the cache entry.
	 * @param entry The entry to store.
	 */
	void put(String key, CacheEntry entry);
    
	/**
	 * This method looks up the cache entry for a specified key.
	 * @param key The key which identifies the cache entry.
	 * @return  CacheEntry The cache entry, if defined; otherwise null.
	 */
	CacheEntry get(String key);
	
	/**
	 * This method removes all items from the cache.
	 */
	void clear();
}
