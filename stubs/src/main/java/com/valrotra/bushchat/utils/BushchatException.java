package com.valrotra.bushchat.utils;

/**
 * Stand-in for the validation engine's exception (the engine belongs to the larger program and is
 * not rebuilt here).
 */
public class BushchatException extends Exception {

	private static final long serialVersionUID = 1L;

	public BushchatException(String message) {
		super(message);
	}

}
