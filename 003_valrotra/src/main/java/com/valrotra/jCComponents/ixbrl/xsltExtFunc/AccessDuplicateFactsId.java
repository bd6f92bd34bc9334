/*
 * Gives stylesheets a two-argument string function that records and looks up fact ids in a set
 * kept per thread. A call with mode "W" adds the id. Any other mode only asks whether the id was
 * added earlier on the same thread. The answer comes back as the string "true" or "false".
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

public class AccessDuplicateFactsId extends ExtensionFunctionDefinition {

	private static final String WRITE = "W";
	/**
	 * Static, so all instances share one set per thread, and nothing in this class removes ids
	 * from it. Ids added by earlier calls on a thread are still there for later calls on that
	 * thread.
	 */
	private static final ThreadLocal<Set<String>> SKIPPED_FACT_SET = ThreadLocal.withInitial(HashSet::new);

	@Override
	public StructuredQName getFunctionQName() {
		return new StructuredQName("irisbsl", "http://irisbusiness.com/", "accessDuplicateFactsId");
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_STRING, SequenceType.SINGLE_STRING };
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
				String factId = arguments[0].materialize().getStringValue();
				String mode = arguments[1].materialize().getStringValue();
				// The mode match is exact and case-sensitive, so "w" reads rather than writes. In
				// write mode "true" means the id was new, while in read mode it means the id was
				// seen before. For example, writing f1 gives "true", writing f1 again gives
				// "false", and reading f1 then gives "true".
				if (WRITE.equals(mode)) {
					// write mode: add the id and report whether it was new
					return new StringValue(String.valueOf(SKIPPED_FACT_SET.get().add(factId)));
				} else {
					// any other mode only checks for the id
					return new StringValue(String.valueOf(SKIPPED_FACT_SET.get().contains(factId)));
				}
			}
		};
	}

}
