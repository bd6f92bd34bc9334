package com.valrotra.jCComponents.util;

import java.net.URI;
import java.net.URISyntaxException;

public class URLHandler {

	/**
	 * The URI of a source path as a client sends it, with backslashes turned into slashes. A path
	 * with a drive or a scheme, such as "C:\a.xml" or "file:/a.xml", gives an absolute URI.
	 */
	public static URI uriHandler(String path) throws URISyntaxException {
		return new URI(path.replace('\\', '/'));
	}

}
