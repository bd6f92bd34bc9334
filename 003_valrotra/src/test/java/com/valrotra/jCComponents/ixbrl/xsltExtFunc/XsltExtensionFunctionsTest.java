/*
 * Registers two extension functions with a Saxon processor and calls them from XPath in the
 * irisbsl namespace, with no context item. The assertions follow a sequence whose state carries
 * over between evaluations. Reading 'f1' with R gives false. The first W gives true and the second
 * W false, once f1 is recorded. Reading again then gives true. isUniqueFact answers true for a new
 * id and false when the same id comes again.
 */
package com.valrotra.jCComponents.ixbrl.xsltExtFunc;

import static org.junit.Assert.assertEquals;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.XPathCompiler;

import org.junit.Test;

public class XsltExtensionFunctionsTest {

	@Test
	public void registeredFunctionsAnswerFromSaxonExpressions() throws Exception {
		Processor processor = new Processor(false);
		processor.registerExtensionFunction(new AccessDuplicateFactsId());
		processor.registerExtensionFunction(new UpdateFactSet());
		XPathCompiler xpath = processor.newXPathCompiler();
		xpath.declareNamespace("irisbsl", "http://irisbusiness.com/");

		assertEquals("false", xpath.evaluateSingle("irisbsl:accessDuplicateFactsId('f1', 'R')", null).getStringValue());
		assertEquals("true", xpath.evaluateSingle("irisbsl:accessDuplicateFactsId('f1', 'W')", null).getStringValue());
		assertEquals("false", xpath.evaluateSingle("irisbsl:accessDuplicateFactsId('f1', 'W')", null).getStringValue());
		assertEquals("true", xpath.evaluateSingle("irisbsl:accessDuplicateFactsId('f1', 'R')", null).getStringValue());

		assertEquals("true", xpath.evaluateSingle("irisbsl:isUniqueFact('h1')", null).getStringValue());
		assertEquals("false", xpath.evaluateSingle("irisbsl:isUniqueFact('h1')", null).getStringValue());
	}
}
