/*
 * Base for web-service controllers that turn uploaded content, given as a byte array or an input
 * stream, into a file in the configured temp directory; both helpers build the name through one
 * check that rejects path separators.
 */
package com.valrotra.bushchat.api.controller;

import com.valrotra.bushchat.api.utils.Config;
import com.valrotra.bushchat.api.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.lucene.util.IOUtils;

public abstract class AbstractWS {

	protected File getFileFromByteArr(byte[] byteArr, String name, String ext) {

		File targetFile = new File(Config.getTempdir() + fileName(name, ext));

		FileUtils.convertBytesToFile(byteArr, targetFile);

		return targetFile;

	}

	protected File getFileFromInputStream(InputStream inputStream, String name, String ext) throws IOException {

		File targetFile = new File(Config.getTempdir() + fileName(name, ext));

		try {
			// A file of the same name is overwritten, and the stream is closed in finally even
			// when the copy fails.
			Files.copy(inputStream, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			IOUtils.close(inputStream);
		}
		return targetFile;
	}

	private static String fileName(String name, String ext) {
		// Joined as given, so any dot must come with ext.
		String fileName = name + ext;
		if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0
				|| fileName.indexOf(File.separatorChar) >= 0 || fileName.equals("..")) {
			throw new IllegalArgumentException("Invalid file name: " + fileName);
		}
		return fileName;
	}

}
