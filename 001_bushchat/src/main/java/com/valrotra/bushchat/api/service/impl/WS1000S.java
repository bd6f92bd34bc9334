/*
 * Runs a validation for an uploaded zip package and returns its output as a new zip. Each validate
 * overload names a work directory after System.nanoTime, writes the bytes to the temp dir plus
 * name plus .zip, and extracts them to the temp dir plus name. It then builds a Bushchat command
 * line from the source paths and user arguments and calls Bushchat.validate. The input zip and
 * extracted folder are deleted in a finally block, even on failure. The output folder under
 * Config.getOutputDir() is post-processed and zipped by prepareResponse only after success.
 */
package com.valrotra.bushchat.api.service.impl;

import com.valrotra.bushchat.Bushchat;
import com.valrotra.bushchat.api.model.WS1001;
import com.valrotra.bushchat.api.model.WS1002;
import com.valrotra.bushchat.api.model.WS1003;
import com.valrotra.bushchat.api.service.WS1000;
import com.valrotra.bushchat.api.utils.Config;
import com.valrotra.bushchat.api.utils.FileUtils;
import com.valrotra.bushchat.api.utils.Util;
import com.valrotra.bushchat.utils.BushchatException;
import com.valrotra.jCComponents.util.NoSuchPropertyException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

public class WS1000S implements WS1000 {

	@Override
	public File validate(WS1001 ws1001) throws IOException, URISyntaxException, BushchatException,
			NoSuchPropertyException, ZipException {

		String directoryName = "" + System.nanoTime();

		File targetFile = createInputZip(ws1001.getInput(), directoryName);

		String extract = extractZip(targetFile, directoryName);

		try {
			URI relativeSource = ws1001.getRelativeSource();

			if (relativeSource.isAbsolute()) {
				throw new URISyntaxException("should be relative to package-->", relativeSource.toString());
			}

			String arguments = ws1001.getArguments();
			// Only the user's own arguments are checked for -o, because the output directory is
			// always chosen here. The check runs before the source path is prepended.
			if (Util.getConsoleArguments(arguments).contains("-o")) {
				throw new IllegalArgumentException(arguments);
			}
			// The resolved source is wrapped in double quotes and put in front of the user
			// arguments before Util.getConsoleArguments splits the whole string into a token list.
			String inputSource = "\"" + resolveSource(extract, relativeSource) + "\"";
			arguments = inputSource + " " + ws1001.getArguments();

			List<String> args = Util.getConsoleArguments(arguments);
			// At least four tokens are required: the source plus three user tokens.
			if (args.size() < 4) {
				throw new IllegalArgumentException(ws1001.getArguments());
			}
			// Both inserts go before the last token, which therefore stays last. ["src", "a", "b",
			// "c"] becomes ["src", "a", "b", "-o", "c"] and then ["src", "a", "b", "-o",
			// outputDir/name, "c"].
			args.add(args.size() - 1, "-o");
			args.add(args.size() - 1, getOutputDirectoryPath(directoryName));

			Bushchat bushchat = new Bushchat(args.toArray(new String[args.size()]));

			bushchat.validate();

			System.out.println("Validation Complete.....");
		} finally {
			Files.deleteIfExists(Paths.get(targetFile.getAbsolutePath()));

			FileUtils.delete(extract);
		}

		return new File(prepareResponse(directoryName));
	}

	@Override
	public File validate(WS1002 ws1002) throws Exception {

		String directoryName = "" + System.nanoTime();

		File targetFile = createInputZip(ws1002.getInput(), directoryName);

		String extract = extractZip(targetFile, directoryName);

		try {
			URI[] relativeSource = ws1002.getRelativeSource();

			String inputSource = "\"";
			for (URI uri : relativeSource) {

				if (uri.isAbsolute()) {
					throw new URISyntaxException("should be relative to package-->", uri.toString());
				}
				// Every resolved path gets a trailing comma. For sources a and b this yields a
				// quote, extract/a, a comma, extract/b and a comma, before the last comma is cut
				// and the closing quote is added.
				inputSource = inputSource + resolveSource(extract, uri) + ",";
			}

			// An empty source array leaves no comma, so lastIndexOf returns -1 and substring
			// throws StringIndexOutOfBoundsException; the finally block still cleans up.
			inputSource = inputSource.substring(0, inputSource.lastIndexOf(","));
			inputSource = inputSource + "\"";

			String arguments = ws1002.getArguments();
			if (Util.getConsoleArguments(arguments).contains("-o")) {
				throw new IllegalArgumentException(arguments);
			}
			arguments = inputSource + " " + ws1002.getArguments();

			List<String> args = Util.getConsoleArguments(arguments);
			if (args.size() < 4) {
				throw new IllegalArgumentException(ws1002.getArguments());
			}
			args.add(args.size() - 1, "-o");
			args.add(args.size() - 1, getOutputDirectoryPath(directoryName));

			Bushchat bushchat = new Bushchat(args.toArray(new String[args.size()]));

			bushchat.validate();

			System.out.println("Validation Complete.....");
		} finally {
			Files.deleteIfExists(Paths.get(targetFile.getAbsolutePath()));

			FileUtils.delete(extract);
		}

		return new File(prepareResponse(directoryName));
	}

	@Override
	public File validate(WS1003 ws1003) throws Exception {

		String directoryName = "" + System.nanoTime();

		File targetFile = createInputZip(ws1003.getInput(), directoryName);

		String extract = extractZip(targetFile, directoryName);

		try {
			URI[] relativeSource = ws1003.getRelativeSource();

			String inputSource = "\"";
			for (URI uri : relativeSource) {

				if (uri.isAbsolute()) {
					throw new URISyntaxException("should be relative to package-->", uri.toString());
				}
				inputSource = inputSource + resolveSource(extract, uri) + ",";
			}

			inputSource = inputSource.substring(0, inputSource.lastIndexOf(","));
			inputSource = inputSource + "\"";

			String arguments = ws1003.getArguments();
			if (Util.getConsoleArguments(arguments).contains("-o")) {
				throw new IllegalArgumentException(arguments);
			}
			arguments = inputSource + " " + ws1003.getArguments();

			List<String> args = Util.getConsoleArguments(arguments);
			if (args.size() < 4) {
				throw new IllegalArgumentException(ws1003.getArguments());
			}
			args.add(args.size() - 1, "-o");
			args.add(args.size() - 1, getOutputDirectoryPath(directoryName));

			// The policy files are written inside the extracted folder, so the finally block
			// removes them too. Like -o, their flags go before the last token, after the output
			// path.
			if (ws1003.getParameterPolicy() != null) {
				File parameterFile = new File(extract + File.separator + "ParameterLabelPolicy.txt");
				FileUtils.convertBytesToFile(ws1003.getParameterPolicy(), parameterFile);
				args.add(args.size() - 1, "-gp");
				args.add(args.size() - 1, parameterFile.getAbsolutePath());
			}

			if (ws1003.getFormulaLabelPolicySource() != null) {
				File formulaLabelFile = new File(extract + File.separator + "FormulaLabelPolicy.txt");
				FileUtils.convertBytesToFile(ws1003.getFormulaLabelPolicySource(), formulaLabelFile);
				args.add(args.size() - 1, "-flps");
				args.add(args.size() - 1, formulaLabelFile.getAbsolutePath());
			}

			Bushchat bushchat = new Bushchat(args.toArray(new String[args.size()]));

			bushchat.validate();

			System.out.println("Validation Complete.....");
		} finally {
			Files.deleteIfExists(Paths.get(targetFile.getAbsolutePath()));

			FileUtils.delete(extract);
		}

		return new File(prepareResponse(directoryName));
	}

	private File createInputZip(byte[] input, String name) {

		// Config.getTempdir() is concatenated directly with the name; no separator is added here.
		File targetFile = new File(Config.getTempdir() + name + ".zip");
		FileUtils.convertBytesToFile(input, targetFile);

		return targetFile;
	}

	private String extractZip(File source, String name) throws IOException {

		String dest = Config.getTempdir() + name;

		FileUtils.unzip(source.getAbsolutePath(), dest);

		return dest;
	}

	/**
	 * Joins the URI text onto the extract folder, then normalizes both to absolute paths and
	 * rejects the source unless it stays inside the folder. For example, "../x.xml" normalizes to
	 * the folder's parent and throws URISyntaxException. The joined, unnormalized string is
	 * returned.
	 */
	private String resolveSource(String extract, URI uri) throws URISyntaxException {
		String source = extract + File.separator + uri.toString();
		Path base = Paths.get(extract).toAbsolutePath().normalize();
		if (!Paths.get(source).toAbsolutePath().normalize().startsWith(base)) {
			throw new URISyntaxException("should be relative to package-->", uri.toString());
		}
		return source;
	}

	private String getOutputDirectoryPath(String directoryName) {
		return Config.getOutputDir() + File.separatorChar + directoryName;
	}

	/**
	 * Post-processes the table output, zips outputDir/name into outputDir/name.zip and returns
	 * that zip path.
	 */
	private String prepareResponse(String outputFolderName) throws NoSuchPropertyException, IOException {

		String destination = getOutputDirectoryPath(outputFolderName);

		prepareTableOutput(destination);

		FileUtils.zip(destination + ".zip", destination);

		return destination + ".zip";
	}

	/**
	 * When the output folder contains TABLEout.csv, each line of it is read as a file path. The
	 * files are moved into Table/Html, and their relative names are collected, sorted and linked
	 * from Table/abstract.html. TABLEout.csv is then rewritten with one relative name per line; on
	 * Unix, a line /tmp/x/t1.html becomes the entry Table/Html/t1.html.
	 */
	private void prepareTableOutput(String destination) throws IOException {

		File f = new File(destination);
		List<String> pathNames = Collections.emptyList();
		if (f.isDirectory()) {
			List<String> ls = Arrays.asList(f.list());

			if (ls.contains("TABLEout.csv")) {
				pathNames = new ArrayList<String>();
				File tableOut = new File(destination + File.separatorChar + "TABLEout.csv");

				File finalTableHtmlPath = new File(
						f.getAbsolutePath() + File.separatorChar + "Table" + File.separator + "Html" + File.separator);
				// mkdirs is true only when Table/Html was newly created. If it already existed, no
				// files move and TABLEout.csv is rewritten empty.
				if (finalTableHtmlPath.mkdirs()) {
					File abstractTableHTML = new File(finalTableHtmlPath.getParentFile().getAbsolutePath()
							+ File.separator + "abstract.html");
					abstractTableHTML.createNewFile();
					String line = "";
					try (BufferedReader br = new BufferedReader(new FileReader(tableOut))) {
						while ((line = br.readLine()) != null) {
							File filePath = new File(line);
							pathNames.add("Table" + File.separator + "Html" + File.separator + filePath.getName() + "\n");
							Files.move(Paths.get(filePath.toURI()),
									Paths.get(finalTableHtmlPath.toURI()).resolve(filePath.getName()));
						}
					}
					Collections.sort(pathNames);
					prepareAbstractTableHTML(abstractTableHTML, pathNames);
				}
				Files.deleteIfExists(Paths.get(tableOut.toURI()));

				try (FileWriter fw = new FileWriter(tableOut)) {
					for (String pathName : pathNames) {
						fw.write(pathName);
					}
					fw.flush();
				}
			}
		}
	}

	/**
	 * Each entry is written as a link relative to abstract.html, which sits in Table. From
	 * Table/Html/t1.html, the text after the first separator, Html/t1.html, becomes the href with
	 * backslashes turned into slashes, and t1.html after the last separator is the link text.
	 */
	private void prepareAbstractTableHTML(File abstractTableHTML, List<String> pathNames) throws IOException {

		try (FileWriter fw = new FileWriter(abstractTableHTML)) {
			fw.write("<!DOCTYPE html><html><body>");
			fw.write("\n");
			fw.write("<br/>");
			for (String path : pathNames) {
				String relativePath = path.substring(path.indexOf(File.separator)+1);
				fw.write("<a href=\"" + relativePath.replace("\\", "/") + "\" target=\"_blank\">");
				fw.write(path.substring(path.lastIndexOf(File.separator) + 1));
				fw.write("</a>");
				fw.write("<br/>");
			}
			fw.write("\n");
			fw.write("</body></html>");
			fw.flush();
		}

	}

}
