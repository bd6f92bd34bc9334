/*
 * Holds a relative source URI and an input file with plain accessors; either field stays null
 * until it is set.
 */
package com.valrotra.bushchat.api.model;

import java.io.File;
import java.net.URI;

public class OIMJ2X2 {

	private URI relativeSource;
	private File inputFile;

	/**
	 * Goes through setInputFile instead of assigning the field, so both setter names write the
	 * same inputFile field.
	 */
	public void setInput(File inputFile) {
		this.setInputFile(inputFile);
	}

	public URI getRelativeSource() {
		return relativeSource;
	}

	public void setRelativeSource(URI relativeSource) {
		this.relativeSource = relativeSource;
	}

	public File getInputFile() {
		return inputFile;
	}

	public void setInputFile(File inputFile) {
		this.inputFile = inputFile;
	}

}
