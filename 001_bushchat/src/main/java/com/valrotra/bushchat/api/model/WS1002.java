/*
 * Holds a multi-source validation request: the uploaded zip bytes, several source URIs that
 * WS1000S requires each to be relative to the extracted package, and the raw argument string.
 */
package com.valrotra.bushchat.api.model;

import java.net.URI;

public class WS1002 {

	private byte[] input;
	private URI[] relativeSource;
	private String arguments;

	public byte[] getInput() {
		return input;
	}

	public void setInput(byte[] input) {
		this.input = input;
	}

	public URI[] getRelativeSource() {
		return relativeSource;
	}

	public void setRelativeSource(URI[] relativeSource) {
		this.relativeSource = relativeSource;
	}

	public String getArguments() {
		return arguments;
	}

	public void setArguments(String arguments) {
		this.arguments = arguments;
	}
}
