/*
 * Builds OIM JSON documents as strings, writes an old and a new one to temp files, and runs
 * JSONComp on them. The reported facts are keyed by oim:id: a changed or new fact appears under
 * its new id, and a removed fact under its old id. The tests check which differences are reported
 * and which equivalences are not, as well as the delta file and main().
 */
package com.valrotra.bushchat.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JSONCompTest {

	private static final String MONETARY = "{http://www.xbrl.org/2003/instance}monetaryItemType";
	private static final String STRING = "{http://www.xbrl.org/2003/instance}stringItemType";
	private static final String DECIMAL = "{http://www.xbrl.org/2003/instance}decimalItemType";
	private static final String PREFIXES = "\"ex\":\"http://example.com/ex\",\"s\":\"http://example.com/scheme\","
			+ "\"iso4217\":\"http://www.xbrl.org/2003/iso4217\"";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every fact gets entity s:E1 and the duration 2020-01-01/2020-12-31. The text in more is
	 * spliced in raw after the value, so it must start with a comma.
	 */
	private static String fact(String id, String concept, String type, String value, String more) {
		return "{\"oim:id\":\"" + id + "\",\"oim:concept\":\"" + concept + "\",\"oim:type\":\"" + type
				+ "\",\"oim:entity\":\"s:E1\",\"oim:period\":\"2020-01-01/2020-12-31\",\"oim:value\":\"" + value + "\""
				+ more + "}";
	}

	private static String money(String id, String concept, String value) {
		// The unit is written as [[numerators],[denominators]], here USD over nothing.
		return fact(id, concept, MONETARY, value, ",\"oim:unit\":[[\"iso4217:USD\"],[]]");
	}

	private static String document(String prefixes, String footnotes, String... facts) {
		// The first three objects are left empty; facts, footnotes and the prefix map go at
		// positions 3, 4 and 5.
		return "[{},{},{},{\"facts\":[" + String.join(",", facts) + "]},{\"footnotes\":[" + footnotes
				+ "]},{\"prefixMap\":{" + prefixes + "}}]";
	}

	private File write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private Map<String, JsonObject> compare(JSONComp comp, String oldDoc, String newDoc) throws Exception {
		// Two newFile() calls give two distinct files. Facts sharing an id in getFailedJsonFacts
		// overwrite each other in the map.
		comp.runComparator(write(folder.newFile(), oldDoc), write(folder.newFile(), newDoc));
		Map<String, JsonObject> byId = new HashMap<String, JsonObject>();
		for (JsonObject fact : comp.getFailedJsonFacts()) {
			byId.put(fact.get("oim:id").getAsString(), fact);
		}
		return byId;
	}

	@Test
	public void reportsChangedNewRemovedFactsAndFootnotesAndWritesTheDeltaFile() throws Exception {
		String oldDoc = document(PREFIXES, "{\"factRef\":\"o4\",\"footnote\":\"a\"}", money("o1", "ex:Assets", "100"),
				money("o2", "ex:Liabilities", "50"), money("o3", "ex:Equity", "10"), money("o4", "ex:Revenue", "5"));
		String newDoc = document(PREFIXES, "{\"factRef\":\"n4\",\"footnote\":\"b\"}", money("n1", "ex:Assets", "100"),
				money("n2", "ex:Liabilities", "60"), money("n4", "ex:Revenue", "5"), money("n5", "ex:Profit", "7"));

		JSONComp comp = new JSONComp(true, true);
		Map<String, JsonObject> failed = compare(comp, oldDoc, newDoc);

		// Four are reported. o1 and n1 are equal, so neither appears. n2 changed from 50 to 60. o3
		// was removed, so it has an old value but no value. n4 has the same value but its footnote
		// changed from a to b. n5 is new, so its old value is JSON null.
		assertEquals(failed.keySet().toString(), 4, failed.size());
		assertEquals("50", failed.get("n2").get("oim:old_value").getAsString());
		assertEquals("60", failed.get("n2").get("oim:value").getAsString());
		assertTrue(failed.get("n5").get("oim:old_value").isJsonNull());
		assertEquals("10", failed.get("o3").get("oim:old_value").getAsString());
		assertFalse(failed.get("o3").has("oim:value"));
		assertEquals("[\"b\"]", failed.get("n4").get("footnote_value").toString());
		assertEquals("[\"a\"]", failed.get("n4").get("footnote_old_value").toString());

		// The delta file writes value and old_value without the oim: prefix, and expands the
		// entity's prefix to {namespace}local through the prefix map.
		JsonArray delta = JsonParser.parseString(
				new String(Files.readAllBytes(new File(comp.getComparedJsonFilePath()).toPath()), StandardCharsets.UTF_8))
				.getAsJsonArray();
		assertEquals(4, delta.size());
		assertTrue(delta.toString().contains("\"value\":\"60\",\"old_value\":\"50\""));
		assertTrue(delta.toString().contains("\"footnote\":{\"value\":[\"b\"],\"old_value\":[\"a\"]}"));
		assertTrue(delta.toString().contains("\"entity\":\"{http://example.com/scheme}E1\""));
	}

	@Test
	public void factsEqualByNamespaceNumbersPeriodsUnitsAndDimensionsAreNotReported() throws Exception {
		// t and cur bind the same URIs as s and iso4217, and dim binds the ex namespace, so the
		// new document differs from the old only in its prefixes.
		String otherPrefixes = "\"ex\":\"http://example.com/ex\",\"t\":\"http://example.com/scheme\","
				+ "\"cur\":\"http://www.xbrl.org/2003/iso4217\",\"dim\":\"http://example.com/ex\"";
		String oldDoc = document(PREFIXES, "", money("o1", "ex:Assets", "1000"),
				fact("o2", "ex:Name", STRING, "x", ",\"ex:Axis\":\"ex:Member\",\"ex:Typed\":\"<ex:v>5</ex:v>\""),
				money("o3", "ex:Cash", "1").replace("2020-01-01/2020-12-31", "2020-12-31"),
				fact("o4", "ex:Ratio", DECIMAL, "0.5", ",\"oim:unit\":[[\"xbrli:pure\"],[]]"));
		// The facts are in a different order, and none is equal as text. n1's 1000.0 matches 1000
		// as a monetary number; n2's dimension and typed value differ only by prefix; n3's instant
		// at midnight of 2021-01-01 matches the date-only instant 2020-12-31, which XBRL reads as
		// the end of that day; n4 matches o4 as it stands.
		String newDoc = document(otherPrefixes, "",
				fact("n4", "ex:Ratio", DECIMAL, "0.5", ",\"oim:unit\":[[\"xbrli:pure\"],[]]").replace("s:E1", "t:E1"),
				money("n1", "ex:Assets", "1000.0").replace("s:E1", "t:E1").replace("iso4217:", "cur:"),
				fact("n2", "ex:Name", STRING, "x", ",\"dim:Axis\":\"dim:Member\",\"dim:Typed\":\"<dim:v>5</dim:v>\"")
						.replace("s:E1", "t:E1"),
				money("n3", "ex:Cash", "1").replace("2020-01-01/2020-12-31", "2021-01-01T00:00:00").replace("s:E1", "t:E1")
						.replace("iso4217:", "cur:"));

		assertTrue(compare(new JSONComp(false), oldDoc, newDoc).isEmpty());
	}

	@Test
	public void differencesInStringValuesNilValuesPrefixedTypesAndTypedDimensionsAreReported() throws Exception {
		String oldDoc = document(PREFIXES, "", fact("o1", "ex:Code", STRING, "1000", ""),
				fact("o2", "ex:Name", STRING, "x", ",\"ex:Typed\":\"<ex:v>5</ex:v>\""),
				fact("o3", "ex:Note", STRING, "", "").replace("\"\"", "null"), fact("o4", "ex:Count", "xbrli:integerItemType", "5", ""));
		String newDoc = document(PREFIXES, "", fact("n1", "ex:Code", STRING, "1000.0", ""),
				fact("n2", "ex:Name", STRING, "x", ",\"ex:Typed\":\"<ex:v>6</ex:v>\""),
				fact("n3", "ex:Note", STRING, "y", ""), fact("n4", "ex:Count", "xbrli:integerItemType", "6", ""));

		Map<String, JsonObject> failed = compare(new JSONComp(false), oldDoc, newDoc);

		// Five are reported. n1 is reported because a string type compares "1000.0" as text. The
		// typed dimension 5 against 6 makes o2 and n2 different facts, so o2 is reported as
		// removed and n2 as new. n3 goes from nil to "y". n4, whose type is written with a prefix,
		// goes from 5 to 6.
		assertEquals(failed.keySet().toString(), 5, failed.size());
		assertEquals("1000", failed.get("n1").get("oim:old_value").getAsString());
		assertTrue(failed.get("n2").get("oim:old_value").isJsonNull());
		assertEquals("x", failed.get("o2").get("oim:old_value").getAsString());
		assertEquals("y", failed.get("n3").get("oim:value").getAsString());
		assertEquals("5", failed.get("n4").get("oim:old_value").getAsString());
	}

	@Test
	public void mainComparesTheTwoFilesItNamesAndPrintsTheDeltaPath() throws Exception {
		String doc = document(PREFIXES, "", money("o1", "ex:Assets", "100"));
		// These are the two fixed paths that main() compares, the new one differing only by 100
		// becoming 200.
		write(new File("C:\\Users\\someuser\\Downloads\\old_OIM.json"), doc);
		write(new File("C:\\Users\\someuser\\Downloads\\new_OIM.json"), doc.replace("100", "200"));
		// System.out is captured and restored in finally, so a failure in main cannot leave the
		// console redirected.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			JSONComp.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// main is expected to print only the path of the delta file it wrote.
		File delta = new File(printed.toString("UTF-8").trim());
		String text = new String(Files.readAllBytes(delta.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("\"value\":\"200\",\"old_value\":\"100\""));
	}
}
