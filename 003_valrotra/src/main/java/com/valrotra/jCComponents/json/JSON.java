package com.valrotra.jCComponents.json;

import com.google.gson.Gson;

public class JSON {

	private static final Gson GSON = new Gson();

	/**
	 * The JSON text of the object, written as the given type.
	 */
	public static String toJSON(Object object, Class<?> type) {
		return GSON.toJson(object, type);
	}

}
