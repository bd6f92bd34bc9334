/*
 * Provides two POST endpoints over the DTS cache, each building its own WS2000S. ws2001 returns
 * the cache listing serialized by JSON.toJSON, and ws2002 releases the entry named by the
 * identifier query parameter.
 */
package com.valrotra.bushchat.api.controller;

import com.valrotra.bushchat.api.service.impl.WS2000S;
import com.valrotra.jCComponents.json.JSON;

import java.util.Collection;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/ws2000")
public class WS2000 {

	@POST
	@Path("/ws2001")
	@Produces("application/json")
	public Response ws2001() {

		com.valrotra.bushchat.api.service.WS2000 service = new WS2000S();
		
		return Response.ok(JSON.toJSON(service.renderCachedDTS(), Collection.class)).build();

	}

	@POST
	@Path("/ws2002")
	@Produces("text/plain")
	public Response ws2002(@QueryParam("identifier") String identifier) {

		com.valrotra.bushchat.api.service.WS2000 service = new WS2000S();
		
		// Answers with plain text "true" or "false", as release reports.
		Boolean b = service.purgeCachedDTS(identifier);

		return Response.ok(b.toString()).build();
	}
	
}
