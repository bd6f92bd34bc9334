package com.valrotra.verify.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Constants {

	/**
	 * Local names of the XBRL 2.1 numeric item types (namespace http://www.xbrl.org/2003/instance)
	 * whose values are single numbers. fractionItemType is left out: its value is a numerator and
	 * a denominator.
	 */
	public static final Set<String> NUMERIC_ITEM_TYPES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"decimalItemType", "floatItemType", "doubleItemType", "monetaryItemType", "sharesItemType",
			"pureItemType", "integerItemType", "nonPositiveIntegerItemType", "negativeIntegerItemType",
			"longItemType", "intItemType", "shortItemType", "byteItemType", "nonNegativeIntegerItemType",
			"unsignedLongItemType", "unsignedIntItemType", "unsignedShortItemType", "unsignedByteItemType",
			"positiveIntegerItemType")));

}
