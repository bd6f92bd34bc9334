/*
 * Exposes to stylesheets, under the name isUniqueFact, a one-argument check that returns "true"
 * the first time a hash is seen on the calling thread and "false" after that. The static
 * per-thread set is shared by all instances, and nothing in this class removes hashes from it.
 */
package com.valrotra.jCComponents.ixbrl.xsltExtFunc;

import java.util.HashSet;
import java.util.Set;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

public class UpdateFactSet extends ExtensionFunctionDefinition {

	private static final ThreadLocal<Set<String>> FACT_HASH_SET = ThreadLocal.withInitial(HashSet::new);

	@Override
	public StructuredQName getFunctionQName() {
		return new StructuredQName("irisbsl", "http://irisbusiness.com/", "isUniqueFact");
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_STRING };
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
				String result = "true";
				String hash = arguments[0].materialize().getStringValue();
				// Example: "h" gives "true" and is recorded, and a second "h" gives "false". The
				// empty string is treated as an ordinary hash.
				if (FACT_HASH_SET.get().contains(hash)) {
					result = "false";
				} else {
					FACT_HASH_SET.get().add(hash);
				}

				return new StringValue(result);
			}
		};
	}

}
