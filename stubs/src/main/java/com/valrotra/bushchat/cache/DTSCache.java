package com.valrotra.bushchat.cache;

import java.util.Collection;

/**
 * Stand-in for the validation engine's DTS cache (the engine belongs to the larger program and is
 * not rebuilt here).
 */
public interface DTSCache {

	/**
	 * The cached DTS entries.
	 */
	Collection<? extends DTSCacheInfo> list();

	/**
	 * Removes the entry of this identifier, and says whether it was there.
	 */
	boolean release(String identifier);

	/**
	 * One cached DTS.
	 */
	interface DTSCacheInfo {
	}

}
