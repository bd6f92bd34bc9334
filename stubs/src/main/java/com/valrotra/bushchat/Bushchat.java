package com.valrotra.bushchat;

import com.valrotra.bushchat.cache.DTSCacheFactory;
import com.valrotra.bushchat.utils.BushchatException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Stand-in for the validation engine, which belongs to the larger program and is not rebuilt here.
 * It takes the engine's arguments: the input instance paths joined by commas, then "-sp specs",
 * "-o output folder", optionally "-gp parameter label policy" and "-flps formula label policy",
 * and a last flag. validate() writes, for each input, a report of what the instance holds into the
 * output folder, and with the Table spec an HTML table of its facts, listed in TABLEout.csv.
 */
public class Bushchat {

	private static final String XBRLI = "http://www.xbrl.org/2003/instance";
	private static final String LINK = "http://www.xbrl.org/2003/linkbase";
	private static final String XLINK = "http://www.w3.org/1999/xlink";

	private final List<String> inputs;
	private String specs = "";
	private String output;
	private String parameterPolicy;
	private String formulaLabelPolicy;

	public Bushchat(String[] args) {
		inputs = Arrays.asList(args[0].split(","));
		for (int i = 1; i < args.length - 1; i++) {
			if ("-sp".equals(args[i])) {
				specs = args[++i];
			} else if ("-o".equals(args[i])) {
				output = args[++i];
			} else if ("-gp".equals(args[i])) {
				parameterPolicy = args[++i];
			} else if ("-flps".equals(args[i])) {
				formulaLabelPolicy = args[++i];
			}
		}
	}

	public void validate() throws BushchatException {
		File out = new File(output);
		out.mkdirs();
		boolean table = Arrays.asList(specs.split(",")).contains("Table");
		List<String> tables = new ArrayList<String>();
		try {
			for (String input : inputs) {
				File source = new File(input);
				if (!source.isFile()) {
					throw new BushchatException("Input file does not exist: " + input);
				}
				PrintWriter report = new PrintWriter(new File(out, source.getName() + ".report.txt"), "UTF-8");
				report.println("source: " + input);
				report.println("specs: " + specs);
				if (parameterPolicy != null) {
					report.println("parameter label policy: " + new File(parameterPolicy).getName());
				}
				if (formulaLabelPolicy != null) {
					report.println("formula label policy: " + new File(formulaLabelPolicy).getName());
				}
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setNamespaceAware(true);
					Document document = factory.newDocumentBuilder().parse(source);
					Element schemaRef = (Element) document.getElementsByTagNameNS(LINK, "schemaRef").item(0);
					String dts = schemaRef == null ? null : schemaRef.getAttributeNS(XLINK, "href");
					if (dts != null) {
						DTSCacheFactory.getInstance().put(dts);
					}
					List<Element> facts = facts(document);
					report.println("DTS: " + dts);
					report.println("facts: " + facts.size());
					report.println("contexts: " + document.getElementsByTagNameNS(XBRLI, "context").getLength());
					report.println("units: " + document.getElementsByTagNameNS(XBRLI, "unit").getLength());
					if (table) {
						File html = new File(out, source.getName() + ".html");
						writeTable(html, source.getName(), facts);
						tables.add(html.getAbsolutePath());
					}
				} catch (SAXParseException e) {
					report.println("not well-formed: line " + e.getLineNumber() + ": " + e.getMessage());
				} finally {
					report.close();
				}
			}
			if (table) {
				PrintWriter csv = new PrintWriter(new File(out, "TABLEout.csv"), "UTF-8");
				for (String path : tables) {
					csv.println(path);
				}
				csv.close();
			}
		} catch (IOException | SAXException | ParserConfigurationException e) {
			throw new BushchatException(e.toString());
		}
	}

	private static List<Element> facts(Document document) {
		List<Element> facts = new ArrayList<Element>();
		NodeList all = document.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element element = (Element) all.item(i);
			if (element.hasAttribute("contextRef")) {
				facts.add(element);
			}
		}
		return facts;
	}

	private static void writeTable(File html, String title, List<Element> facts) throws IOException {
		PrintWriter writer = new PrintWriter(html, StandardCharsets.UTF_8.name());
		writer.println("<!DOCTYPE html><html><head><title>" + escape(title) + "</title></head><body><table>");
		writer.println("<tr><th>concept</th><th>context</th><th>unit</th><th>value</th></tr>");
		for (Element fact : facts) {
			writer.println("<tr><td>" + escape(fact.getTagName()) + "</td><td>" + escape(fact.getAttribute("contextRef"))
					+ "</td><td>" + escape(fact.getAttribute("unitRef")) + "</td><td>"
					+ escape(fact.getTextContent().trim()) + "</td></tr>");
		}
		writer.println("</table></body></html>");
		writer.close();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
