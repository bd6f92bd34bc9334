package com.valrotra.bushchat.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the validation engine's in-memory DTS cache (the engine belongs to the larger
 * program and is not rebuilt here). Each DTS is kept under its identifier, the schemaRef href of
 * the instances, with the number of validations that used it.
 */
public class DTSMemCache implements DTSCache {

	private final Map<String, CacheInfo> entries = new LinkedHashMap<String, CacheInfo>();

	public synchronized void put(String identifier) {
		CacheInfo old = entries.get(identifier);
		entries.put(identifier, new CacheInfo(identifier, old == null ? 1 : old.validations + 1));
	}

	@Override
	public synchronized Collection<CacheInfo> list() {
		return new ArrayList<CacheInfo>(entries.values());
	}

	@Override
	public synchronized boolean release(String identifier) {
		return entries.remove(identifier) != null;
	}

	public static class CacheInfo implements DTSCacheInfo {

		private final String identifier;
		private final int validations;

		CacheInfo(String identifier, int validations) {
			this.identifier = identifier;
			this.validations = validations;
		}
	}

}
