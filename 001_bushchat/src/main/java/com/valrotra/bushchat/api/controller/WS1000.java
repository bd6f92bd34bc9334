/*
 * Exposes three multipart POST endpoints. Each copies its form fields into a request model, hands
 * it to a fresh WS1000S and streams back the zip File it returns as application/zip. ws1001
 * accepts one relative source path. ws1002 and ws1003 accept a bracketed, comma-separated list
 * that getRelativeSource turns into URIs, and ws1003 also forwards two optional policy files.
 * Exceptions from parsing or validation propagate to the JAX-RS runtime.
 */
package com.valrotra.bushchat.api.controller;

import com.valrotra.bushchat.api.model.WS1001;
import com.valrotra.bushchat.api.model.WS1002;
import com.valrotra.bushchat.api.model.WS1003;
import com.valrotra.bushchat.api.service.impl.WS1000S;
import com.valrotra.jCComponents.util.URLHandler;
import com.sun.jersey.multipart.FormDataParam;

import java.io.File;
import java.net.URI;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/ws1000")
public class WS1000 {

	@POST
	@Path("/ws1001")
	@Produces("application/zip")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response ws1001(@FormDataParam("input") byte[] input, @FormDataParam("relativeSource") String relativeSource,
			@FormDataParam("arguments") String arguments) throws Exception {

		WS1001 ws1001 = new WS1001();

		ws1001.setInput(input);
		ws1001.setRelativeSource(URLHandler.uriHandler(relativeSource));
		ws1001.setArguments(arguments);

		com.valrotra.bushchat.api.service.WS1000 ws1000 = new WS1000S();

		File zip = ws1000.validate(ws1001);

		return Response.ok(zip, "application/zip").build();

	}

	@POST
	@Path("/ws1002")
	@Produces("application/zip")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response ws1002(@FormDataParam("input") byte[] input, @FormDataParam("relativeSource") String relativeSource,
			@FormDataParam("arguments") String arguments) throws Exception {

		WS1002 ws1002 = new WS1002();

		ws1002.setInput(input);

		// Drops the first and last characters, expecting a wrapper such as brackets: "[a/x.xml,
		// b/y.xml]" becomes "a/x.xml, b/y.xml" and splits into two items. A null field, or one
		// shorter than two characters, throws here.
		relativeSource = relativeSource.substring(1, relativeSource.length() - 1);
		ws1002.setRelativeSource(getRelativeSource(relativeSource.split(",")));
		ws1002.setArguments(arguments);

		com.valrotra.bushchat.api.service.WS1000 ws1000 = new WS1000S();

		File zip = ws1000.validate(ws1002);

		return Response.ok(zip, "application/zip").build();

	}

	@POST
	@Path("/ws1003")
	@Produces("application/zip")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response ws1003(@FormDataParam("input") byte[] input, @FormDataParam("relativeSource") String relativeSource,
			@FormDataParam("arguments") String arguments, @FormDataParam("parameterpolicy") byte[] parameterpolicy,
			@FormDataParam("formulalabelpolicysource") byte[] formulalabelpolicysource) throws Exception {

		WS1003 ws1003 = new WS1003();

		ws1003.setInput(input);

		relativeSource = relativeSource.substring(1, relativeSource.length() - 1);
		ws1003.setRelativeSource(getRelativeSource(relativeSource.split(",")));
		ws1003.setArguments(arguments);
		ws1003.setParameterPolicy(parameterpolicy);
		ws1003.setFormulaLabelPolicySource(formulalabelpolicysource);

		com.valrotra.bushchat.api.service.WS1000 ws1000 = new WS1000S();

		File zip = ws1000.validate(ws1003);

		return Response.ok(zip, "application/zip").build();

	}

	/**
	 * Trims each split item, so " b/y.xml" becomes "b/y.xml", before URLHandler.uriHandler
	 * converts it. The array keeps the input order and length, and no single item can contain a
	 * comma.
	 */
	private URI[] getRelativeSource(String[] relativeSource) throws Exception {

		URI[] uriArray = new URI[relativeSource.length];

		int i = 0;

		for (String relativePath : relativeSource) {

			relativePath = relativePath.trim();
			uriArray[i++] = URLHandler.uriHandler(relativePath);
		}

		return uriArray;
	}

}
