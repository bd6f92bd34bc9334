/*
 * Checks AbstractValidator.validateURIMap on alias-to-URI maps. A good map must pass. A map with
 * an empty alias, or with one URI bound to two aliases, must throw InvalidURIMapException whose
 * message quotes the rule broken. map() uses a LinkedHashMap so the entries keep the order
 * written.
 */
package com.valrotra.oim.jsonToXml.validator;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valrotra.oim.jsonToXml.except.InvalidURIMapException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class AbstractValidatorTest {

	private static Map<String, String> map(String... aliasesAndUris) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < aliasesAndUris.length; i += 2) {
			map.put(aliasesAndUris[i], aliasesAndUris[i + 1]);
		}
		return map;
	}

	private static void assertRejected(Map<String, String> uriMap, String rule) {
		try {
			AbstractValidator.validateURIMap(uriMap);
			// fail() throws an AssertionError, which the catch below does not take, so a map that
			// passes ends the test.
			fail("accepted " + uriMap);
		} catch (InvalidURIMapException e) {
			// Only the rule text is matched, so the message may carry more, such as the offending
			// alias.
			assertTrue(e.getMessage(), e.getMessage().contains(rule));
		}
	}

	@Test
	public void validateURIMapAcceptsAGoodMapAndRejectsBrokenRules() throws Exception {
		AbstractValidator.validateURIMap(map("ex", "http://example.com/ex", "xbrli", "http://www.xbrl.org/2003/instance"));

		assertRejected(map("ex", "http://example.com/ex", "", "http://example.com/other"),
				"The empty string MUST NOT be used as a URI alias");
		assertRejected(map("ex", "http://example.com/ex", "ex2", "http://example.com/ex"),
				"A URI MUST NOT be bound to more than one URI alias");
	}
}
