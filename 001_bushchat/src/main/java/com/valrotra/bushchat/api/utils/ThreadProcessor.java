/*
 * Holds process-wide state for background work: a fixed thread pool sized by
 * Config.getNoOfThreads, plus two concurrent maps keyed by request id that hold a status string
 * and an output file. readVariable must run first, since until then the pool is null and the maps
 * are immutable empty maps. clearVar stops the pool from taking new tasks and empties both maps.
 */
package com.valrotra.bushchat.api.utils;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class ThreadProcessor {
	public final static Logger LOGGER = Logger.getLogger(ThreadProcessor.class);
	public static ExecutorService es = null;
	public static Map<String, String> requestIdStatusMap = Collections.EMPTY_MAP;
	public static Map<String, File> requestIdOutputFile = Collections.EMPTY_MAP;

	public static void readVariable() {
		es = Executors.newFixedThreadPool(Config.getNoOfThreads());
		requestIdOutputFile = new ConcurrentHashMap<String, File>();
		requestIdStatusMap = new ConcurrentHashMap<String, String>();
	}

	public static void clearVar() {
		es.shutdown();
		requestIdOutputFile.clear();
		requestIdStatusMap.clear();

	}
}
