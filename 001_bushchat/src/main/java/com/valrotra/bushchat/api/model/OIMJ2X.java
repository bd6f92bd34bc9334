/*
 * Holds a relative source URI and an input file as a mutable pair with plain getters and setters;
 * neither value is checked, so either may be null.
 */
package com.valrotra.bushchat.api.model;

import java.io.File;
import java.net.URI;

public class OIMJ2X {
	private URI relativeSource;
	private File inputFile;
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
