/*
 * Checks that FileUtils.convertFileToBytes returns no bytes for a zero-length file. The ten-second
 * timeout fails the test if reading waits forever for input that never comes.
 */
package com.valrotra.bushchat.api.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 10000)
	public void convertsAnEmptyFileToNoBytes() throws Exception {
		File empty = folder.newFile();

		assertEquals(0, FileUtils.convertFileToBytes(empty).length);
	}
}
