/*
 * Splits a console-style argument string into tokens: a double-quoted run, which may hold spaces
 * and backslash-escaped characters, stays one token, and its quotes are then removed.
 */
package com.valrotra.bushchat.api.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	private static final Pattern CONSOLE_ARGUMENT_PATTERN = Pattern
	        .compile("(\\\"(?:\\\\?.)*?\\\")|(\\S+)");

	public static List<String> split(Pattern p, String input) {
		List<String> lst = new ArrayList<String>(10);
		Matcher m = p.matcher(input);
		while (m.find()) {
			String s = m.group(0);
			if (s != null) {
				lst.add(s);
			}
		}
		// An empty result is an immutable empty list; otherwise the list is mutable, which
		// getConsoleArguments needs for its set calls.
		return lst.isEmpty() ? Collections.<String> emptyList() : lst;
	}

	public static List<String> getConsoleArguments(String arguments) {
		List<String> ls = split(CONSOLE_ARGUMENT_PATTERN, arguments);
		for (int i = 0; i < ls.size(); i++) {
			// strip the quotes from quoted arguments, keeping any text before them
			String s[] = ls.get(i).split("\\\"");
			// The token "a b" with its quotes splits into "" and "a b", giving a b; a token with
			// more quoted parts yields more pieces and is left unchanged.
			if (s.length == 2) {
				ls.set(i, s[0] + s[1]);
			}
		}
		return ls;
	}

}
