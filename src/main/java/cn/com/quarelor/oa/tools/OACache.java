/*
 * Keeps one process-wide set of hash-code keys that marks items as read; callers add a key, ask
 * whether it is present, or clear them all.
 */
package cn.com.quarelor.oa.tools;

import java.util.HashMap;
import java.util.Map;

public class OACache {

	private static OACache instance;
	private Map<String, Boolean> readCache;
	
	private OACache() {
		this.readCache = new HashMap<String, Boolean>();
	}
	
	public static OACache getInstance() {
		if (instance == null) {
			instance = new OACache();
		}
		return instance;
	}
	
	public void addCache(String hashCode) {
		readCache.put(hashCode, true);
	}
	
	public boolean hadRead(String hashCode) {
		// Only the presence of a key matters, since every stored value is true.
		return readCache.containsKey(hashCode);
	}
	
	public void clearAll() {
		readCache.clear();
	}
}
