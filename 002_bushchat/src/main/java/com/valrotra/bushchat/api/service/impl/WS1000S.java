/*
 * Validates an uploaded zip package with Bushchat for three request kinds and returns a zip of the
 * results. Each validate writes the request bytes to a temporary zip and extracts it. It checks
 * that every relative source stays inside the extracted folder, then builds a command line with
 * the quoted input path first and "-o" plus an output folder placed before the last token. After
 * Bushchat runs, prepareResponse converts any table CSV in the output folder to HTML and zips that
 * folder. One System.nanoTime string names the temporary zip, the extraction folder and the output
 * folder of a call, tying them together.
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
import com.valrotra.bushchat.transformer.TableCSVToHTML;
import com.valrotra.jCComponents.util.NoSuchPropertyException;

import java.io.File;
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

public class WS1000S implements WS1000 {
	@Override
	public File validate(WS1001 req) throws Exception {
		// The nanoTime string is reused as the name of the temporary zip, its extraction folder
		// and the output folder, so all three belong to this one call.
		String outputName = System.nanoTime() + "";
		File inpZIP = createInputZip(req.getInput(), outputName);
		String inputPath = extractZip(inpZIP, outputName);
		try {
			URI source = req.getRelativeSource();
			// An absolute URI is rejected first because it would not name a place relative to the
			// extracted package.
			if (source.isAbsolute())
				throw new URISyntaxException("should be relative to package-->", source.toString());
			checkInsidePackage(inputPath, source);
			String inputArgument;

			String appstring = req.getArguments();
			// The caller may not set "-o"; the service adds its own output folder below.
			if (Util.getConsoleArguments(appstring).contains("-o"))
				throw new IllegalArgumentException(appstring);

			inputArgument = "\"" + inputPath + File.separator + source.toString() + "\"";

			appstring = inputArgument + " " + req.getArguments();

			List<String> appArg = Util.getConsoleArguments(appstring);

			// With the input path counted, fewer than four tokens is rejected, and the exception
			// carries the caller's raw argument string.
			if (appArg.size() < 4)
				throw new IllegalArgumentException(req.getArguments());

			// Both inserts go before the last token: if the tokens are [input, -sp, Table, -xT],
			// adding at index 3 gives [input, -sp, Table, -o, -xT], and the next insert at index 4
			// puts the output folder right after "-o", keeping "-xT" last.
			appArg.add(appArg.size() - 1, "-o");
			appArg.add(appArg.size() - 1, getOutputDirectoryPath(outputName)); // output
																				// folder

			Bushchat bushchat = new Bushchat(appArg.toArray(new String[appArg.size()]));
			bushchat.validate();

			System.out.println("Validation Complete.....");
		} finally {
			Files.deleteIfExists(Paths.get(inpZIP.getAbsolutePath()));
			FileUtils.delete(inputPath);
		}
		// Reached only when validation returned normally, since an exception leaves the finally
		// block and propagates.
		return new File(prepareResponse(outputName));
	}

	@Override
	public File validate(WS1002 req) throws Exception {
		String outputName = System.nanoTime() + "";
		File inpZIP = createInputZip(req.getInput(), outputName);
		String inputPath = extractZip(inpZIP, outputName);
		try {
			URI[] source = req.getRelativeSource();
			String inputArgument = "\"";
			for (URI uri : source) {
				if (uri.isAbsolute())
					throw new URISyntaxException("should be relative to package-->", uri.toString());
				checkInsidePackage(inputPath, uri);
				// Multiple sources become one quoted argument, with the full paths joined by
				// commas.
				inputArgument = inputArgument + inputPath + File.separator + uri.toString() + ",";
			}
			// Drops the trailing comma; with an empty source array lastIndexOf gives -1 and
			// substring throws.
			inputArgument = inputArgument.substring(0, inputArgument.lastIndexOf(","));
			inputArgument = inputArgument + "\"";

			String appstring = req.getArguments();
			if (Util.getConsoleArguments(appstring).contains("-o"))
				throw new IllegalArgumentException(appstring);

			appstring = inputArgument + " " + req.getArguments();

			List<String> appArg = Util.getConsoleArguments(appstring);

			if (appArg.size() < 4)
				throw new IllegalArgumentException(req.getArguments());

			appArg.add(appArg.size() - 1, "-o");
			appArg.add(appArg.size() - 1, getOutputDirectoryPath(outputName)); // output
																				// folder

			Bushchat bushchat = new Bushchat(appArg.toArray(new String[appArg.size()]));
			bushchat.validate();

			System.out.println("Validation Complete.....");
		} finally {
			Files.deleteIfExists(Paths.get(inpZIP.getAbsolutePath()));
			FileUtils.delete(inputPath);
		}

		return new File(prepareResponse(outputName));
	}

	@Override
	public File validate(WS1003 req) throws Exception {

		String outputName = System.nanoTime() + "";
		File inpZIP = createInputZip(req.getInput(), outputName);
		String inputPath = extractZip(inpZIP, outputName);
		try {
			URI[] source = req.getRelativeSource();
			String inputArgument = "\"";
			for (URI uri : source) {
				if (uri.isAbsolute())
					throw new URISyntaxException("should be relative to package-->", uri.toString());
				checkInsidePackage(inputPath, uri);
				inputArgument = inputArgument + inputPath + File.separator + uri.toString() + ",";
			}
			inputArgument = inputArgument.substring(0, inputArgument.lastIndexOf(","));
			inputArgument = inputArgument + "\"";

			String appstring = req.getArguments();
			if (Util.getConsoleArguments(appstring).contains("-o"))
				throw new IllegalArgumentException(appstring);

			appstring = inputArgument + " " + req.getArguments();
			List<String> appArg = Util.getConsoleArguments(appstring);

			if (appArg.size() < 4)
				throw new IllegalArgumentException(req.getArguments());

			appArg.add(appArg.size() - 1, "-o");
			appArg.add(appArg.size() - 1, getOutputDirectoryPath(outputName)); // output
																				// folder

			if (req.getParameterPolicy() != null) {
				// The policy bytes are written into the extraction folder, so the finally block
				// deletes this file too.
				File parameterFile = new File(
						inputPath + File.separator + "ParameterLabelPolicy" + ".txt");
				FileUtils.convertBytesToFile(req.getParameterPolicy(), parameterFile);
				// Like "-o", each policy flag and its path go before the last token.
				appArg.add(appArg.size() - 1, "-gp");
				appArg.add(appArg.size() - 1, parameterFile.getAbsolutePath());
			}

			if (req.getFormulaLabelPolicySource() != null) {

				File formulaLabelFile = new File(
						inputPath + File.separator + "FormulaLabelPolicy" + ".txt");
				FileUtils.convertBytesToFile(req.getFormulaLabelPolicySource(), formulaLabelFile);
				appArg.add(appArg.size() - 1, "-flps");
				appArg.add(appArg.size() - 1, formulaLabelFile.getAbsolutePath());
			}

			Bushchat bushchat = new Bushchat(appArg.toArray(new String[appArg.size()]));
			bushchat.validate();

			System.out.println("Validation Complete.....");
		} finally {
			Files.deleteIfExists(Paths.get(inpZIP.getAbsolutePath()));
			FileUtils.delete(inputPath);
		}

		return new File(prepareResponse(outputName));
	}

	private void checkInsidePackage(String inputPath, URI source) throws URISyntaxException {
		// Normalizing both paths resolves ".." segments: with base /tmp/123, the source "../other"
		// gives /tmp/other, which does not start with the base and is refused.
		Path base = Paths.get(inputPath).toAbsolutePath().normalize();
		Path target = Paths.get(inputPath + File.separator + source.toString()).toAbsolutePath().normalize();
		if (!target.startsWith(base))
			throw new URISyntaxException("should be inside package-->", source.toString());
	}

	private File createInputZip(byte[] input, final String outputName) {
		// The temp directory value is joined to the name with no separator added.
		File targetFile = new File(Config.getTempdir() + outputName + ".zip");
		FileUtils.convertBytesToFile(input, targetFile);
		return targetFile;
	}

	private String extractZip(File source, final String zipFolderName) throws IOException {
		// Extracts into a folder with the same name as the zip minus its extension, under the same
		// temp directory.
		String dest = Config.getTempdir() + zipFolderName;
		FileUtils.unzip(source.getAbsolutePath(), dest);
		return dest;
	}

	private String getOutputDirectoryPath(final String zipFolderName) {
		return Config.getOutputDir() + File.separatorChar + zipFolderName;
	}

	private String prepareResponse(final String outputFolderName)
			throws NoSuchPropertyException, Exception {
		String destination = getOutputDirectoryPath(outputFolderName);
		// Table HTML is produced before zipping so it lands inside the archive, which sits next to
		// the output folder as the folder name plus ".zip".
		this.prepareTableOutput(destination);
		FileUtils.zip(destination + ".zip", destination);

		return destination + ".zip";
	}

	private void prepareTableOutput(String destination) throws Exception {
		File file = new File(destination);

		List<String> pathNames = Collections.emptyList();
		if (file.isDirectory()) {
			List<String> ls = Arrays.asList(file.list());
			// Only a file named TABLEout.csv directly in the output folder triggers the
			// conversion; otherwise the folder is zipped unchanged.
			if (ls.contains("TABLEout.csv")) {
				pathNames = new ArrayList<>();
				File tablecsv = new File(
						destination + File.separatorChar + "TABLEout.csv");
				TableCSVToHTML.convertToHTML(tablecsv.getAbsolutePath());
			}
		}
	}

}
