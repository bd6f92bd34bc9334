package com.valrotra.bushchat.cache;

/**
 * Stand-in for the validation engine's cache factory (the engine belongs to the larger program and
 * is not rebuilt here): it hands out the one in-memory cache.
 */
public class DTSCacheFactory {

	private static final DTSMemCache INSTANCE = new DTSMemCache();

	public static DTSMemCache getInstance() {
		return INSTANCE;
	}

}
