package com.valrotra.oim.jsonToXml.except;

/**
 * Thrown when a URI alias map breaks one of its rules.
 */
public class InvalidURIMapException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidURIMapException(String message) {
		super(message);
	}

}
