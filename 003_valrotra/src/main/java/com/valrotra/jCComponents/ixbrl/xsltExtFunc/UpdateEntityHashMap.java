/*
 * Keeps, per thread, a map from a fact hash to the strings recorded for it, so a stylesheet can
 * detect a repeated hash and get back what was stored under it. The extension function registers a
 * key on its first call, and the static addItem methods then append to that key's list from Java.
 * clearEntityHashMap, reached through IrisXSLTTransform.clearThreadLocalMap, empties the map for
 * the calling thread.
 */
package com.valrotra.jCComponents.ixbrl.xsltExtFunc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

public class UpdateEntityHashMap extends ExtensionFunctionDefinition {

	private static final String TRUE = "true";
	
	private static final ThreadLocal<Map<String, List<String>>> ENTITY_HASH_MAP = ThreadLocal.withInitial(HashMap::new);
	
	static void clearEntityHashMap() {
		ENTITY_HASH_MAP.get().clear();
	}
	
	static void addItem(String hash, String decimals, String factValue) {
		// get returns null for a key the extension function has not registered on this thread, and
		// this call then throws NullPointerException. The stored form is the decimals, then "##",
		// then the value.
		ENTITY_HASH_MAP.get().get(hash).add(decimals+"##"+factValue);
	}

	public static void addItem(String factHash, String factStr) {
		ENTITY_HASH_MAP.get().get(factHash).add(factStr);
	}
	
	@Override
	public StructuredQName getFunctionQName() {
		return new StructuredQName("irisbsl", "http://irisbusiness.com/",
				"updateEntityHashMap");
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		// two String arguments
		return new SequenceType[] { 
				SequenceType.SINGLE_STRING, SequenceType.SINGLE_STRING };
	}

	@Override
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public ExtensionFunctionCall makeCallExpression() {
		return new ExtensionFunctionCall() {

			@Override
			public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {

				String key = arguments[0].materialize().getStringValue();
				String value = arguments[1].materialize().getStringValue();
				String result = value;
				List<String> s = null;
				
				// On a repeat key the new value is not stored. For example, (h1, a) returns "true"
				// and stores [a], addItem(h1, b) makes the list [a, b], and a later (h1, c)
				// returns "a$$b".
				if (ENTITY_HASH_MAP.get().containsKey(key)) {
					// Only values that ReportDuplicatesUtil accepts as delimited but not numeric
					// are handed on, with the value passed as both of the first two arguments.
					if(ReportDuplicatesUtil.isDelimittedFactString(value) && !ReportDuplicatesUtil.isDelimittedNumericFactString(value)) {
						ReportOmittedDuplicates.addDuplicateFact(value, value, true);
					}
					result  = ENTITY_HASH_MAP.get().get(key).stream().collect(Collectors.joining("$$"));
				}else {
					result = TRUE;
					s = new ArrayList<String>(3);
					// An empty first value leaves the list empty, so repeat calls return the empty
					// string until addItem adds to it.
					if (!value.isEmpty()) {
						s.add(value);
					}
					ENTITY_HASH_MAP.get().put(key, s);
				}
				
				return new StringValue(result);
			}
		};
	}
}
