/*
 * Static helpers for files and archives: timestamped names, recursive delete, extension handling,
 * whole-file byte reads and writes, stream-to-text reading, a depth-first search by name, and zip
 * creation and extraction through zip4j. The methods share no state besides the logger. Most I/O
 * helpers log failures and return null or partial results instead of throwing; only unzip and zip
 * report failure as an IOException.
 */
package com.valrotra.bushchat.api.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.log4j.Logger;

public class FileUtils {
	/**
	 * The extension separator character.
	 */
	private static final char EXTENSION_SEPARATOR = '.';

	/**
	 * The Unix separator character.
	 */
	private static final char DIRECTORY_SEPARATOR = '/';

	private static final Logger LOGGER = Logger.getLogger(FileUtils.class);

	public static final String getFilenameWithTimestamp(
	        String filename, String extension) {

		// String.valueOf turns a null name into "null", and no separator comes before the time, so
		// ("report", "zip") gives "report" followed by the current millis and ".zip".
		return new StringBuilder(String.valueOf(filename)).append(
		        System.currentTimeMillis()).append(".").append(extension)
		        .toString();
	}

	/**
	 * Deletes depth-first, children before their directory; File.delete results are not checked,
	 * so a directory that still has entries after its children were processed is left in place
	 * without notice.
	 */
	public static void delete(String path) {
		File file = new File(path);
		if (file.isDirectory()) {
			if (file.list().length != 0) {
				String files[] = file.list();
				for (String temp : files) {
					// construct the file structure
					File fileDelete = new File(file, temp);
					// recursive delete
					FileUtils.delete(fileDelete.toString());
				}

				// check the directory again, if empty then delete it
				if (file.list().length == 0) {
					file.delete();
				}
			} else {
				// if directory is empty then delete it
				file.delete();
			}
		} else {
			// if file is not directory, delete it
			file.delete();
		}
	}

	/**
	 * Only the last dot counts: "a/b.tar.gz" becomes "a/b.tar", while "dir.v2/readme" is returned
	 * unchanged because its dot comes before the last '/'.
	 */
	public static String removeExtension(String filename) {
		if (filename == null) {
			return null;
		}
		int index = indexOfExtension(filename);
		if (index == -1) {
			return filename;
		} else {
			return filename.substring(0, index);
		}
	}

	public static int indexOfExtension(String filename) {
		if (filename == null) {
			return -1;
		}
		// Only '/' is treated as a directory separator here; backslashes get no such check.
		int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
		int lastDirSeparator = filename.lastIndexOf(DIRECTORY_SEPARATOR);
		if (lastDirSeparator > extensionPos) {
			System.err
			        .println("A directory separator appears after the file extension, assuming there is no file extension");
			return -1;
		}
		return extensionPos;
	}

	public static byte[] convertFileToBytes(File filePath) {
		// Returns null when opening or reading fails; errors are logged, not thrown.
		byte[] content = null;
		BufferedInputStream istream = null;
		try {
			istream = new BufferedInputStream(new FileInputStream(filePath));
			// The array is sized from length() before reading, and the loop stops at that size or
			// at end of stream, whichever comes first; if the file yields fewer bytes, the tail of
			// the array stays zero.
			int fileSize = (int) filePath.length();
			int bytesRead = 0;
			content = new byte[fileSize];
			int offset = 0;
			while (offset < fileSize && (bytesRead = istream.read(content, offset, fileSize - offset)) != -1) {
				offset += bytesRead;

			}
			istream.close();
			// Clearing the reference after a successful close stops the finally block from closing
			// the stream a second time.
			istream = null;
		} catch (Exception e) {
			LOGGER.error(e, e);
			content = null;
		} finally {
			try {
				if (null != istream) {
					istream.close();
				}
			} catch (IOException e) {
				LOGGER.error(e, e);
			}
		}
		return content;
	}

	/**
	 * Reads the whole stream as UTF-8 text. Failures are only logged, and the text read until then
	 * is returned.
	 */
	public static String getStringFromInputStream(InputStream inputStream) {
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[4096];
		// Closing the reader also closes the caller's stream, so the stream cannot be used after
		// this call.
		try (Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
			int read;
			while ((read = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, read);
			}
		} catch (IOException e) {
			LOGGER.error(e, e);
		}
		return sb.toString();
	}

	/**
	 * Replaces any existing file; failures are only logged, so callers cannot tell whether the
	 * bytes were written.
	 */
	public static void convertBytesToFile(byte[] bytes, File filePath) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			out.write(bytes);
		} catch (Exception e) {
			LOGGER.error(e, e);
		} finally {
			try {
				if (null != out) {
					out.close();
				}
			} catch (IOException e) {
				LOGGER.error(e, e);
			}
		}

	}

	/**
	 * Visits children in listFiles order and searches each subdirectory fully before later
	 * siblings, returning the first regular file whose name matches exactly; directory names are
	 * never matched, and null comes back when nothing matches or the argument is not a directory.
	 */
	public static File searchFile(String fileName, File directory) {
		File returnFile = null;
		if (null != directory && directory.isDirectory()) {
			for (File childFile : directory.listFiles()) {
				if (childFile.isDirectory()) {
					returnFile = searchFile(fileName, childFile);
					if (null != returnFile) {
						break;
					}
				} else if (childFile.getName().equals(fileName)) {
					returnFile = childFile;
					break;
				}
			}
		}
		return returnFile;
	}

	public static void unzip(String zipFilePath, String destDirectory, String zipPassword) throws IOException {
		try {
			ZipFile zFile = new ZipFile(zipFilePath);
			// The password is set only when the archive is encrypted and a non-null password was
			// given.
			if (zFile.isEncrypted() && null != zipPassword) {
				zFile.setPassword(zipPassword);
			}
			zFile.extractAll(destDirectory);
		} catch (ZipException e) {
			throw new IOException("Unzipping failed.", e);
		}
	}

	public static void unzip(String zipFilePath, String destDirectory) throws IOException {
		unzip(zipFilePath, destDirectory, null);
	}

	public static void zip(String zipFile, String sourceFolder) throws IOException {
		try {
			ZipFile zFile = new ZipFile(zipFile);
			ZipParameters zipparam = new ZipParameters();
			zipparam.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			zipparam.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			// Passing false asks for a single archive rather than split parts; the ZipException is
			// logged here, and the thrown IOException carries only the archive name.
			zFile.createZipFileFromFolder(sourceFolder, zipparam, false, 10485760L);
		} catch (ZipException ze) {
			LOGGER.error(ze, ze);
			throw new IOException("Cannot create zip for " + zipFile);
		}
	}
}
