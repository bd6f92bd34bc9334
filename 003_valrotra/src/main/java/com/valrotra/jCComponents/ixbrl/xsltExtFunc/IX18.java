/*
 * Answers whether two ids fall in the same continuation chain, returning "true" or "false". It
 * compares the chain starts that ContCycle recorded for the calling thread, so answers are
 * meaningful only after ContCycle's verify calls on that thread have walked the chains. Both ids
 * are also added to a per-thread processed set.
 */
package com.valrotra.jCComponents.ixbrl.xsltExtFunc;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

public class IX18 extends ExtensionFunctionDefinition {

	/**
	 * Insertion-ordered, per-thread record of every id passed in, in either argument position.
	 */
	private final ThreadLocal<Set<String>> PROCESSED_SET_TL = ThreadLocal.withInitial(LinkedHashSet::new);

	@Override
	public StructuredQName getFunctionQName() {
		return new StructuredQName("irisbsl", "http://irisbusiness.com/", "ix18");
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

				String parent = arguments[0].materialize().getStringValue();
				String child = arguments[1].materialize().getStringValue();
				PROCESSED_SET_TL.get().add(parent);
				PROCESSED_SET_TL.get().add(child);
				Map<String, String> chainStartCache = IrisXSLTTransform.getChainStartCache();
				String parentStart = chainStartCache.get(parent);
				String childStart = chainStartCache.get(child);
				// An id that no walk reached has no start, so it yields "false". For example,
				// after a walk from A over A→B→C, B and C both map to A and give "true".
				if (parentStart != null && child != null && parentStart.equals(childStart)) {
					return new StringValue("true");
				}
				return new StringValue("false");
			}
		};
	}

}
