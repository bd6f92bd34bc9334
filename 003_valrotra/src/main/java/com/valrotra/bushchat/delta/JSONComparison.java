package com.valrotra.bushchat.delta;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.Set;

/**
 * Compares two OIM JSON instances and reports the facts that differ.
 */
public interface JSONComparison {

	void runComparator(File bushJson, File resultJson) throws Exception;

	String getComparedJsonFilePath();

	Set<JsonObject> getFailedJsonFacts();

}
