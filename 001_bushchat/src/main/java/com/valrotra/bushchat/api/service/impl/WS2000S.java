/*
 * Delegates both operations to the shared DTSCacheFactory.getInstance() cache. List results come
 * back as DTSMemCache.CacheInfo, which the interface's wildcard return type accepts.
 */
package com.valrotra.bushchat.api.service.impl;

import com.valrotra.bushchat.api.service.WS2000;
import com.valrotra.bushchat.cache.DTSCacheFactory;
import com.valrotra.bushchat.cache.DTSMemCache;

import java.util.Collection;

public class WS2000S implements WS2000 {

	@Override
	public Collection<DTSMemCache.CacheInfo> renderCachedDTS() {
		return DTSCacheFactory.getInstance().list();
	}

	@Override
	public boolean purgeCachedDTS(String identifier) {
		return DTSCacheFactory.getInstance().release(identifier);
	}

}
