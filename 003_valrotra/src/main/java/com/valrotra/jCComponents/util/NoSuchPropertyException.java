package com.valrotra.jCComponents.util;

/**
 * Thrown when a required setting is missing.
 */
public class NoSuchPropertyException extends Exception {

	private static final long serialVersionUID = 1L;

}
