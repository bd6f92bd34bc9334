package com.valrotra.bushchat.delta;

import org.xmlunit.builder.DiffBuilder;

/**
 * Compares two XML fragments, such as typed dimension values. Names are compared by namespace URI,
 * not by prefix, and white space between elements is ignored.
 */
public class XmlEqual {

	public boolean isXmlEqual(String xml1, String xml2) {
		return !DiffBuilder.compare(xml1).withTest(xml2).ignoreElementContentWhitespace().checkForSimilar().build()
				.hasDifferences();
	}

}
