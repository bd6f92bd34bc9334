/*
 * Base class for validators that keeps a prefix map supplied at construction and a per-instance
 * set of property names recorded as visited. Subclasses share both. The static validateURIMap
 * walks an alias-to-URI map entry by entry and throws on the first empty alias or on a URI already
 * seen under another alias.
 */
package com.valrotra.oim.jsonToXml.validator;

import com.google.gson.stream.JsonToken;
import com.valrotra.oim.jsonToXml.except.InvalidURIMapException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractValidator implements OIMJSONValidator {
	  /**
	   * Starts null; nothing in this class assigns it.
	   */
	  protected Set<String> requiredPropertiesSet = null;
	  protected final Map<String,String> prefixMap;
	  /**
	   * Filled through addToVisitedPropertyNames; repeated names are stored once.
	   */
	  protected Set<String> visitedPropertyNames = new HashSet<>();
	  

	  
	  public AbstractValidator(Map<String,String> prefixMap){  
	    this.prefixMap = prefixMap;

	  }  
	  
	  protected void addToVisitedPropertyNames(String propertyName){
	    visitedPropertyNames.add(propertyName);
	  }

	  protected boolean isSQName(String propertyName) {
		    // True only for exactly two pieces: "ns:name" gives 2, "name" gives 1, "a:b:c" gives
		    // 3, and "ns:" gives 1 because split drops trailing empty strings.
		    return propertyName.split(":").length == 2;
		  }

	  
	  public static void validateMemberType(JsonToken nextToken, JsonToken expectedToken) {
	    if (!nextToken.equals(expectedToken)) {
	    }
	  }
	  
	  public static void validateURIMap(Map<String,String> uriMap) throws InvalidURIMapException {
		    // Which offending entry gets reported depends on the map's own iteration order.
		    Set<String> visitedURIs = new HashSet<>();
		    Set<String> visitedURIAliases = new HashSet<>();
		    for (Map.Entry<String, String> entry : uriMap.entrySet()) {
		      if("".equals(entry.getKey())){
		        throw new InvalidURIMapException(entry.getKey() + " The empty string MUST NOT be used as a URI alias");
		      }

		      // Set.add returns false for a URI already present, so {a→u, b→u} fails on whichever
		      // entry comes second.
		      if (!visitedURIs.add(entry.getValue())) {
		      /*
		       * If it is true the map already contains the entry So we can stop
		       * looping.
		       */
		        throw new InvalidURIMapException(entry.getValue() + " A URI MUST NOT be bound to more than one URI alias within the map");
		     
		      }
		      if (!visitedURIAliases.add(entry.getKey())) {
		      /*
		       * If it is true the map already contains the entry So we can stop
		       * looping.
		       */
		        throw new InvalidURIMapException(entry.getKey() + " A URI alias MUST NOT be bound to more than one URI alias within the map");
		      }
		    }
		  }


}
