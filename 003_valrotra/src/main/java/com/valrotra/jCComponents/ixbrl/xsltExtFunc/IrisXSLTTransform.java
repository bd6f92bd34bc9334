/*
 * Builds, once per class load, the shared Saxon processor with the package's extension functions
 * registered. It then compiles the validation stylesheet and the two inline XBRL to XBRL
 * stylesheets and prepares an XPath compiler. Callers get fresh transformers from the compiled
 * executables, so compilation cost falls only on the static initialiser. The class also exposes
 * the per-thread cycle set and chain start map of the single registered ContCycle, which IX18
 * reads, and a method that clears the entity map kept by UpdateEntityHashMap.
 */
package com.valrotra.jCComponents.ixbrl.xsltExtFunc;

import com.valrotra.jCComponents.ixbrl.transformer.DefaultIXBRLTransformer;
import com.valrotra.jCComponents.ixbrl.util.Version;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.Transform;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XsltCompiler;
import net.sf.saxon.s9api.XsltExecutable;
import net.sf.saxon.s9api.XsltTransformer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IrisXSLTTransform extends Transform{

	private static final Logger logger = LogManager.getLogger(IrisXSLTTransform.class);
	/**
	 * Passing false asks for a processor without licensed features, so only the open edition's
	 * capabilities are available.
	 */
	private static final Processor PROCESSOR = new Processor(false);
	private static XsltExecutable VALIDATION_STYLESHEET = null;
	private static XsltExecutable TRANSFORMATION_STYLESHEET_1_1 = null;
	private static XsltExecutable TRANSFORMATION_STYLESHEET_1_0 = null;
	private static XPathCompiler XPATH_COMPILER = null;
	/**
	 * Each of these is created once. A transformer is not safe to share between threads, so
	 * getIXBRLToXBRLTransformer, like getValidationTransformer, loads a new one per call.
	 */
	private static XsltTransformer TRANSFORMER_1_1 = null;
	private static XsltTransformer TRANSFORMER_1_0 = null;

	/**
	 * Kept in a field because ContCycle stores its state in instance ThreadLocals. Only the
	 * registered instance holds data that getCycleSet and getChainStartCache can return.
	 */
	private static ContCycle contCycle = null;
	static {
		contCycle = new ContCycle();
		Configuration config = PROCESSOR.getUnderlyingConfiguration();
		// Line numbering must be on for nodes to report line and column numbers, which ContCycle
		// uses as keys for elements without an id.
		config.setLineNumbering(true);
		// Registration comes before any stylesheet is compiled below, because a stylesheet's calls
		// to these functions are bound at compile time.
		config.registerExtensionFunction(new LineNumber());
		config.registerExtensionFunction(new ColumnNumber());
		config.registerExtensionFunction(new FileSize());
		config.registerExtensionFunction(new FatalError());
		config.registerExtensionFunction(new IsFatalFlagSet());
		config.registerExtensionFunction(new ConvertPrecisionDecimal());
		config.registerExtensionFunction(new CurrentTimeInMs());
		config.registerExtensionFunction(new Difference());
		config.registerExtensionFunction(new SHA256Hash());
	    config.registerExtensionFunction(new UpdateEntityHashMap());
	    config.registerExtensionFunction(new FNVGenerator());
	    config.registerExtensionFunction(new GetAccuracy());
	    config.registerExtensionFunction(new IsConsistentDuplicate());
	    config.registerExtensionFunction(new IsPresentInContinuationSet());
	    config.registerExtensionFunction(new ClearProcessedContinuationSet());
	    config.registerExtensionFunction(new ImageValidation());
		config.registerExtensionFunction(new AccessDuplicateFactsId());
		config.registerExtensionFunction(new ProcessEncodedString());
	    config.registerExtensionFunction(new ValidateRefs());
	    config.registerExtensionFunction(new DelimitedStringOfFact());
	    config.registerExtensionFunction(new SplitDelimitedStringOfFact());
	    config.registerExtensionFunction(new IX18());
	    config.registerExtensionFunction(new IX16());	  
	    config.registerExtensionFunction(new EvaluateError());
	    config.registerExtensionFunction(contCycle);
	   
	    // Any exception here, including the null-pointer exception from a missing resource,
	    // escapes the static initialiser. The class then fails to load, and every later use of it
	    // fails as well.
	    try {
			URL xsltPath = IrisXSLTTransform.class.getClassLoader().getResource("com/valrotra/jCComponents/ixbrl/transformer/1_1/processor/validateESEFXslt.xsl");
			long ts = System.currentTimeMillis();
			XsltCompiler compiler = getProcessor().newXsltCompiler();
			// new File(URI) accepts only file: URIs, so the stylesheet must sit in a directory on
			// the classpath rather than inside an archive.
			VALIDATION_STYLESHEET = compiler.compile(new StreamSource(new File(xsltPath.toURI())));
			logger.info("validateESEFXslt compilation done in : " + (System.currentTimeMillis() - ts));
		} catch (SaxonApiException | URISyntaxException e) {
			throw new Error(e);
		}

		try {
	    	long ts = System.currentTimeMillis();
	    	String xslt = "com/valrotra/jCComponents/ixbrl/transformer/1_1/processor/Main_xslt20.xsl";
			XsltCompiler compiler = PROCESSOR.newXsltCompiler();
			TRANSFORMATION_STYLESHEET_1_1 = compiler
					.compile(new StreamSource(new File(DefaultIXBRLTransformer.class.getClassLoader().getResource(xslt).toURI())));
			TRANSFORMER_1_1 = TRANSFORMATION_STYLESHEET_1_1.load();
			logger.info("transformToXBRL 1.1 Xslt compilation done in : " + (System.currentTimeMillis() - ts));
	
		} catch (SaxonApiException | URISyntaxException e) {
			throw new Error(e);
		}
		
		try {
	    	long ts = System.currentTimeMillis();
	    	String xslt = "com/valrotra/jCComponents/ixbrl/transformer/1_0/processor/Main_xslt20.xsl";
			XsltCompiler compiler = PROCESSOR.newXsltCompiler();
			TRANSFORMATION_STYLESHEET_1_0 = compiler
					.compile(new StreamSource(new File(DefaultIXBRLTransformer.class.getClassLoader().getResource(xslt).toURI())));
			TRANSFORMER_1_0 = TRANSFORMATION_STYLESHEET_1_0.load();
			logger.info("transformToXBRL 1.0 Xslt compilation done in : " + (System.currentTimeMillis() - ts));
	
		} catch (SaxonApiException | URISyntaxException e) {
			throw new Error(e);
		}

		XPATH_COMPILER = PROCESSOR.newXPathCompiler();
		// Binds the ix prefix to the inline XBRL namespace for every expression compiled with this
		// compiler.
		XPATH_COMPILER.declareNamespace("ix", "http://www.xbrl.org/2013/inlineXBRL");
	}
	
	
	
	public static Set<String> getCycleSet(){
		// ContCycle keeps these per thread, so callers see only what verify calls on their own
		// thread recorded. The collections are returned live, so changing them changes ContCycle's
		// state.
		return contCycle == null ? Collections.EMPTY_SET :  contCycle.getCycleSet();
	}
	
	public static Map<String, String> getChainStartCache(){
		return contCycle == null ? Collections.EMPTY_MAP : contCycle.getChainStartMap();
	}
	
	public static Processor getProcessor() {
		return PROCESSOR;
	}

	public static XsltTransformer getValidationTransformer() {
		return VALIDATION_STYLESHEET.load();
	}
	
	public static XPathCompiler getXPathCompiler() {
		return XPATH_COMPILER;
	}

	public static XsltTransformer getIXBRLToXBRLTransformer(Version v) {
		// Only IXBRL_VERSION_1_0, matched by identity, selects the 1.0 stylesheet; any other
		// value, null included, gets 1.1.
		if (Version.IXBRL_VERSION_1_0 == v)
			return TRANSFORMATION_STYLESHEET_1_0.load();
		else
			return TRANSFORMATION_STYLESHEET_1_1.load();
	}
	
	/**
	 * Clears only the calling thread's entity map; the per-thread sets held by ContCycle,
	 * AccessDuplicateFactsId and UpdateFactSet are not touched by this call.
	 */
	public static void clearThreadLocalMap() {
		UpdateEntityHashMap.clearEntityHashMap();
	}
}
