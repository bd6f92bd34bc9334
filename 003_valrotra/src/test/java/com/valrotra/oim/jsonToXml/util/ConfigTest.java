/*
 * Checks the defaults read from the oimTrans properties: the suppress-time-component flag is false
 * and the context element type is "scenario". main() must print only "false". System.out is
 * restored in finally even if main throws.
 */
package com.valrotra.oim.jsonToXml.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ConfigTest {

	@Test
	public void gettersAndMainAnswerFromOimTransProperties() throws Exception {
		assertFalse(Config.getSuppressTimeComponentFlag());
		assertEquals("scenario", Config.getContextElementType());

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Config.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("false", printed.toString("UTF-8").trim());
	}
}
