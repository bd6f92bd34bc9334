/*
 * Reads settings from the bushchat-api resource bundle, loaded once at class initialisation; each
 * getter looks up one key, and getNoOfThreads parses its value as an int.
 */
package com.valrotra.bushchat.api.utils;

import java.util.ResourceBundle;

public class Config {
	public static final ResourceBundle props = java.util.ResourceBundle.getBundle("bushchat-api");

	public static String getTempdir() {
		return props.getString("tempdir");
	}

	public static String getOutputDir() {
		return props.getString("output_directory");
	}

	public static int getNoOfThreads() {
		return Integer.valueOf(props.getString("consumer_token_threads"));
	}
}
