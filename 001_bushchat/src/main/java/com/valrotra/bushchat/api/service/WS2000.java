/*
 * Declares listing the cached DTS entries and releasing one by identifier, reporting success.
 */
package com.valrotra.bushchat.api.service;

import com.valrotra.bushchat.cache.DTSCache;

import java.util.Collection;

public interface WS2000 {

	Collection<? extends DTSCache.DTSCacheInfo> renderCachedDTS();

	boolean purgeCachedDTS(String identifier);

}
