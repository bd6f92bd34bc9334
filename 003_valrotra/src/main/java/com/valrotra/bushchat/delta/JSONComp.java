package com.valrotra.bushchat.delta;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.valrotra.jCComponents.xml.QNameImpl;
import com.valrotra.verify.utils.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * This comparator ignores the language of facts in JSON formatted XBRL 2.1 documents.
 */
public class JSONComp implements JSONComparison {

    public static int failedAtDim = 0;
    public static int failedAtUnit = 0;
    public static int failedAtType = 0;
    public static int failedAtEntity = 0;
    public static int failedAtConcept = 0;
    public static int failedAtPeriod = 0;
    public static int failedAtValue = 0;
    boolean dimerror = true;

    private String comparedJsonFilePath;
	private boolean isFootnoteCompared=false;

    /**
     * Static as well: each constructor call replaces this set for all instances.
     */
    private static Set<JsonObject> compFailedJson;
    private boolean isFormattingReq;// this field checks if we want to format the result json which will be used for UI
                                                    // screen rendering.
	// following set of two private static variables are used to keep prefix map from each input json for later use while resolving QName  
	private static JsonObject prefixMap1Object=null;
	/**
	 * These maps are static, so every instance and both static lookup helpers share the maps of
	 * the most recent runComparator call.
	 */
	private static JsonObject prefixMap2Object=null;
	 private Map<String,Set<JsonObject>> footnote1Map=null;
	 private Map<String,Set<JsonObject>> footnote2Map=null;

	
    /**
     * Initializes the set of failed facts and the footnote maps.
     */
 
    public JSONComp(boolean isFormattingReq) {
        this(isFormattingReq,false);
    }
    
	public JSONComp(boolean isFormattingReq,boolean isFootnoteCompared) {
        // Resets the shared failed-fact set; a set obtained earlier from getFailedJsonFacts keeps
        // its contents, but this class no longer adds to it.
        compFailedJson = new HashSet<JsonObject>();
		
		 footnote1Map=new HashMap<String, Set<JsonObject>>();
		 footnote2Map=new HashMap<String, Set<JsonObject>>();
        this.isFormattingReq = isFormattingReq;
		this.isFootnoteCompared=isFootnoteCompared;
    }
    
	
	/**
     * This method will take two OIM json instances and will compares them one by one and, if formatting is required, stores differences to a temp file 
     * 
     * @param bushJson (Required)- The OIM JSON formatted instance file we want as expected.
     * @param resultJson (Required)- The OIM JSON result formatted instance file obtained after processing filings xbrl 2.1 document.
     */
@Override
    public void runComparator(File bushJson, File resultJson) throws Exception {

        FileReader j1 = null;
        FileReader j2 = null;
        try {

            // load Json documents from the given files
            j1 = new FileReader(resultJson.getPath());
            j2 = new FileReader(bushJson.getPath());
            
            JsonElement json1 = new JsonParser().parse(j1);
            JsonElement json2 = new JsonParser().parse(j2);

            JsonArray jArr1 = json1.getAsJsonArray();
            JsonArray jArr2 = json2.getAsJsonArray();
            // Each document is a top-level array: index 3 holds the facts object, 4 the footnotes
            // object and 5 the prefix map object.
            JsonObject fact1 = (JsonObject) jArr1.get(3);
            JsonObject fact2 = (JsonObject) jArr2.get(3);

            JsonArray fact1FactsArray = (JsonArray) fact1.get("facts");
            JsonArray fact2FactsArray = (JsonArray) fact2.get("facts");
		
            if (fact1FactsArray.size() != fact1FactsArray.size()) {
                throw new Exception("mismatch in number of facts");
            }
            
            JsonObject prefixMap1 = (JsonObject)jArr1.get(5);
			JsonObject prefixMap2 = (JsonObject)jArr2.get(5);
			
			// These must be set before compareFacts, because factsEqual and compareDimensions
			// resolve prefixes through the static lookup helpers.
			prefixMap1Object=(JsonObject)prefixMap1.get("prefixMap");
			prefixMap2Object=(JsonObject)prefixMap2.get("prefixMap");
			
			JsonObject footnote1Obj=(JsonObject)jArr1.get(4);
			JsonObject footnote2Obj=(JsonObject)jArr2.get(4);
			
			//populate map of footnote 
			footnote1Map=getFootnoteMap(footnote1Obj);
			footnote2Map=getFootnoteMap(footnote2Obj);
			
			
			Set<JsonObject> factsOfJson2 = new HashSet<JsonObject>();
            for (int i = 0; i < fact2FactsArray.size(); i++) {

                factsOfJson2.add((JsonObject) fact2FactsArray.get(i));

            }
            // Facts of side 2 go into a set so that matched facts can be removed and are not
            // paired with a second side-1 fact.
            compareFacts(fact1FactsArray, factsOfJson2, prefixMap1Object, prefixMap2Object);
            
            if (isFormattingReq) {
                formatJsonForRendering();
            }

        } // end try
        catch (Exception e) {
        	e.printStackTrace();
            throw new Exception(e.getMessage());

        } finally {
            if (j1 != null) j1.close();
            if (j2 != null) j2.close();
        }

    } // end of runComparator

    /**
     * Groups footnote objects by their factRef, so each fact id maps to all of its footnotes. An
     * id with no footnotes has no key, and checkForFootnote reads the null lookup as "no
     * footnotes".
     */
    private Map<String,Set<JsonObject>> getFootnoteMap(JsonObject footnoteObj) {
    	Map<String,Set<JsonObject>> temp=new HashMap<String, Set<JsonObject>>();
    	JsonArray footnoteArray=(JsonArray)footnoteObj.get("footnotes");
    	if(!footnoteArray.isJsonNull() && footnoteArray.size()>0) {
    		for (int i=0;i< footnoteArray.size();i++) {
    			JsonObject fobj=(JsonObject)footnoteArray.get(i);
    			String factRef=fobj.get("factRef").getAsString();
    			if(temp.containsKey(factRef)) {
    				temp.get(factRef).add(fobj);
    			}else {
    				Set<JsonObject> set=new HashSet<JsonObject>();
    				set.add(fobj);
    				temp.put(factRef, set);
    			}
    		}
    	}
    	return temp;
	}

	/**
     * Writes the failed facts to a temp JSON file in the format required by the UI.
     */
    private void formatJsonForRendering() throws Exception {
        BufferedWriter bw = null;
        try {

            // The temp file is deleted straight away, and the append-mode writer below recreates
            // it empty under the same unique name.
            File inputFile = File.createTempFile("OIM", ".json");
            Files.deleteIfExists(inputFile.toPath());
            bw = new BufferedWriter(new FileWriter(inputFile, true));
            bw.write("[");
            // With no failed facts the file holds just "[]". Otherwise the entry order follows
            // HashSet iteration, not the order of the input documents.
            if (!compFailedJson.isEmpty()) {
                Iterator<JsonObject> failedJsonIter = compFailedJson.iterator();

                while (failedJsonIter.hasNext()) {
                    JsonObject fact = failedJsonIter.next();
                    // This array will consist of { aspect, value and footnote }
                    JsonArray factJsonArray = new JsonArray();

                    // building aspect section
                    JsonObject aspectjsonObject = new JsonObject();
                    aspectjsonObject.add("aspect",getAspectArrayOfFact(fact));
                    factJsonArray.add(aspectjsonObject);

                    // populate value section
                    JsonObject valueJsonObject = new JsonObject();
                    // addProperty with a null string stores JSON null, so a missing or null value
                    // renders as null rather than being left out.
                    valueJsonObject.addProperty("value",((fact.get("oim:value") != null && !(fact.get("oim:value") instanceof JsonNull))? fact.get("oim:value").getAsString() : null));
                    valueJsonObject.addProperty("old_value",(fact.get("oim:old_value") != null && !(fact.get("oim:old_value") instanceof JsonNull))? fact.get("oim:old_value").getAsString() : null);
                    factJsonArray.add(valueJsonObject);
                    //add footnote changes
    				if(isFootnoteCompared && 
    						((fact.get("footnote_value")!=null && !(fact.get("footnote_value") instanceof JsonNull)) 
    								|| (fact.get("footnote_old_value")!=null && !(fact.get("footnote_old_value") instanceof JsonNull)))) {
    					
    					JsonObject footnoteJsonObject = new JsonObject(); //the main footnote obj
    					JsonObject footnoteObj = new JsonObject(); //the footnote array obj 									
    					footnoteObj.add("value",fact.get("footnote_value"));
    					footnoteObj.add("old_value",fact.get("footnote_old_value"));
    					footnoteJsonObject.add("footnote", footnoteObj);
    					factJsonArray.add(footnoteJsonObject);
    					
    				}

                    // writes the failed fact entry into the temp json file
                    bw.write(factJsonArray.toString());
                    if (failedJsonIter.hasNext()) bw.write(",");// comma is added to separate one fact from the other.
                    bw.flush();
                }
            } // end collection is not empty.
            bw.write("]");
            bw.flush();
            // store new file absolute path in comparedJsonFilePath. Caller
            // will use this file
            // in the next step of the bushchat
            comparedJsonFilePath = inputFile.getAbsolutePath();
        } catch (Exception e) {

            throw new Exception(e.getMessage());
        } finally {
            if (bw != null) bw.close();
        }

    }

    private JsonArray getAspectArrayOfFact(JsonObject factJsonObject) {
        JsonArray aspectArray = new JsonArray();
        JsonObject aspectObject = new JsonObject();
        if (factJsonObject.get("oim:concept") != null)
            aspectObject.addProperty("concept", factJsonObject.get("oim:concept").getAsString());
        if (factJsonObject.get("oim:period") != null)
            aspectObject.addProperty("period", factJsonObject.get("oim:period").getAsString());
        if (factJsonObject.get("oim:entity") != null)
            aspectObject.addProperty("entity", getQNameWithoutLocalName(factJsonObject.get("oim:entity").getAsString()));
        if (factJsonObject.get("oim:unit") != null)
            aspectObject.addProperty("unit", getUnitAspect(factJsonObject.get("oim:unit").getAsJsonArray()));
        populateDimensionAspect(factJsonObject, aspectObject);
        aspectArray.add(aspectObject);
        return aspectArray;
    }

    private String getUnitAspect(JsonArray unitArray) {
        StringBuilder sb = new StringBuilder();
        sb.append("<xbrli:unit>");
        // The unit array is [numerators, denominators]. A non-empty denominator gives the divide
        // form; for example [["iso4217:USD"],["xbrli:shares"]] becomes a unitNumerator of USD over
        // a unitDenominator of shares. Otherwise the numerator measures are written one after
        // another.
        if (unitArray.get(1).getAsJsonArray().size() > 0) {

            JsonArray numeratorArray = unitArray.get(0).getAsJsonArray();
            Iterator<JsonElement> numIterator = numeratorArray.iterator();
            sb.append("<xbrli:divide>").append("\n").append("<xbrli:unitNumerator>").append("\n");
            while (numIterator.hasNext()) {
                sb.append("<xbrli:measure>").append(numIterator.next().getAsString()).append("</xbrli:measure>").append("\n");
            }
            sb.append("</xbrli:unitNumerator>").append("\n");

            JsonArray denominatorArray = unitArray.get(1).getAsJsonArray();
            Iterator<JsonElement> denIterator = denominatorArray.iterator();
            sb.append("<xbrli:unitDenominator>").append("\n");
            while (denIterator.hasNext()) {
                sb.append("<xbrli:measure>").append(denIterator.next().getAsString()).append("</xbrli:measure>").append("\n");
            }
            sb.append("</xbrli:unitDenominator>").append("\n");
            sb.append("</xbrli:divide>").append("\n");
        } else {
            JsonArray measureArray = unitArray.get(0).getAsJsonArray();
            Iterator<JsonElement> measureIterator = measureArray.iterator();
            while (measureIterator.hasNext()) {
                sb.append("<xbrli:measure>").append(measureIterator.next().getAsString()).append("</xbrli:measure>");
            }
        }
        sb.append("</xbrli:unit>");
        return sb.toString();

    }

    private void populateDimensionAspect(JsonObject factJsonObject, JsonObject aspectObject) {
        Set<JsonObject> dimJsonObj = new HashSet<JsonObject>();
        for (Map.Entry<String, JsonElement> entry : factJsonObject.entrySet()) {
            // Any key found in this quoted list is a core or bookkeeping member; every other key
            // is treated as a dimension whose value must be readable as a string.
            if (!"\"oim:concept\",\"oim:id\",\"oim:type\",\"oim:unit\",\"oim:tupleParent\",\"oim:language\",\"oim:value\",\"oim:period\",\"oim:entity\",\"oim:old_value\",\"footnote_value\",\"footnote_old_value\"".contains(entry.getKey())){
                JsonObject dimObj = new JsonObject();
                dimObj.addProperty("dim", getQNameAsString(entry.getKey()));
                dimObj.addProperty("mem", getQNameAsString(entry.getValue().getAsString()));
                dimJsonObj.add(dimObj);
            }
        }

        if (!dimJsonObj.isEmpty()) {
            JsonArray array = new JsonArray();
            for (JsonObject dim : dimJsonObj) {
                array.add(dim);
            }
            aspectObject.add("dimension", array);
        }
    }

    private String getQNameAsString(String pattern) {
        if (pattern.contains(":") && pattern.split(":").length == 2) {
            String[] arr = pattern.split(":");
            // Only "prefix:local" with exactly one colon is resolved. Anything else, such as
            // "a:b:c", is returned unchanged.
            QNameImpl qname = new QNameImpl(getURIFromPrefixMap1(arr[0]), arr[1], arr[0]);// prefixmap is used from first of the two json
            return qname.toString();
        }
        return pattern;
    }

    private String getQNameWithoutLocalName(String pattern) {
        if (pattern.contains(":") && pattern.split(":").length == 2) {
            String[] arr = pattern.split(":");
            QNameImpl qname = new QNameImpl(getURIFromPrefixMap1(arr[0]), arr[1], null);//prefixmap is used from first of the two json
            return qname.toString();
        }
        return pattern;
    }

	private static String getURIFromPrefixMap1(String prefix) {
		// A prefix missing from the document's map resolves to null, except "xbrli", which falls
		// back to the XBRL instance namespace.
		if(prefixMap1Object.get(prefix)!=null) {//c,u,etc
			return prefixMap1Object.get(prefix).getAsString();
		}else if(prefix.equals("xbrli")) {
			return "http://www.xbrl.org/2003/instance";
		}
		return null;
	}
	
	private static String getURIFromPrefixMap2(String prefix) {
		if(prefixMap2Object.get(prefix)!=null) {//c,u,etc
			return prefixMap2Object.get(prefix).getAsString();
		}else if(prefix.equals("xbrli")) {
			return "http://www.xbrl.org/2003/instance";
		}
		return null;
	}
    /**
     * @return the path of the formatted json file used by the UI
     */
    @Override
    public String getComparedJsonFilePath() {
        return comparedJsonFilePath;//we return the file path here. The formatted json file used by UI.
    }

    /**
     * Returns the failed Json fact objects.
     *
     * @return comapared failed fact JsonObjects. (facts that failed match in both the JSON)
     */
    @Override
    public Set<JsonObject> getFailedJsonFacts() {
        return compFailedJson;
    }

    private void compareFacts(JsonArray factsArrayOfJson1, Set<JsonObject> setOffactsInJson2, JsonObject prefix1, JsonObject prefix2) throws Exception {
        Set<JsonObject> setOfFactsInJson1 = new HashSet<JsonObject>();
        for (int i = 0; i < factsArrayOfJson1.size(); i++) {

            JsonObject factJson1 = (JsonObject) factsArrayOfJson1.get(i);
            setOfFactsInJson1.add(factJson1);
            try {
                setOffactsInJson2 = compareWithFactsInSet(factJson1, setOffactsInJson2, prefix1, prefix2);
            } catch (Exception ex) {

                throw new Exception(ex.getMessage());
            }

        }// for loop ends , till here all new facts should be added to compFailedJson set.
        // Side-2 facts never consumed are checked against every side-1 fact by aspects alone; only
        // those with no aspect match at all are reported as removed.
        for (JsonObject factJson2 : setOffactsInJson2) {
            try {
                checkRemovedFactsInSet(factJson2, setOfFactsInJson1, prefix2, prefix1);
            } catch (Exception ex) {

                throw new Exception(ex.getMessage());
            }
        }
    }

    private Set<JsonObject> compareWithFactsInSet(JsonObject factJson1, Set<JsonObject> setOfFactsInJson2, JsonObject prefix1, JsonObject prefix2) throws Exception {
        boolean isAspectEqual = false;// by default facts should be considered as not matched.
        boolean isValueEqual = false;

        for (Iterator<JsonObject> iter = setOfFactsInJson2.iterator(); iter.hasNext();) {
            JsonObject factJson2 = iter.next();
            if (factsEqual(factJson1, factJson2, prefix1, prefix2)) {
                isAspectEqual = true;
                if (valueEqual(factJson1, factJson2)) {
                    isValueEqual=true;
                }
				
				boolean isFootnoteEqual=true;
				if(isFootnoteCompared) {
					isFootnoteEqual=checkForFootnote(factJson1,factJson2);
				}
				
				if(isValueEqual && isFootnoteEqual) { // value and footnotes both are equal
					// Removing from the set being iterated is only allowed because the loop breaks
					// straight after; calling next() again would throw
					// ConcurrentModificationException.
					setOfFactsInJson2.remove(factJson2);// as matching element found, removed it from set2.
				
					// Removed from compFailedJson before old_value is dropped, for the same hash
					// reason; a fact reported earlier for a footnote change is withdrawn once a
					// later candidate matches on both value and footnotes.
					if(factJson1.has("oim:old_value")) {
						compFailedJson.remove(factJson1);
						factJson1.remove("oim:old_value");//value and footnotes both are equal but still old_value exist and is because of footnote changes happen before 
					}
					break;
				}
				else {// this else block is where either of value or footnote changed 
					// JsonObject's hashCode depends on its members, so the fact must leave the set
					// before old_value is added below; removing it after the change would miss the
					// stored entry and leave a stale copy.
					if(compFailedJson.contains(factJson1)){//if fact is already added in compfailedJsonSet and new change occur for same fact then removed it first and then add again so that we can make sure that in UI we show the latest value/footnote change 
						compFailedJson.remove(factJson1);
					}
					if(!isValueEqual) {//either of value or value+footnote are not equal
						factJson1.add("oim:old_value", factJson2.get("oim:value"));
					}else if(!isFootnoteEqual) {
						// Value equal but footnotes differ: value and old_value are both stored as
						// JSON null, so the rendered entry carries only the footnote change.
						factJson1.add("oim:old_value", null);
						factJson1.add("oim:value", null);						
					}
				
					compFailedJson.add(factJson1);//this will add if either value or footnote has changed
					
					// Only a value match consumes the side-2 fact. On a value mismatch the fact
					// stays in the set and the loop tries further candidates with the same
					// aspects; each one overwrites old_value, so the last mismatch wins. A side-2
					// fact left here still has an aspect match, so checkRemovedFactsInSet will not
					// report it as removed.
					if(isValueEqual) {
						// Same rule as above: remove, then break at once.
						setOfFactsInJson2.remove(factJson2);// as matching element found, removed it from set2.
						break;
					}
				}//end else
			
			}
		}         // end for

        // No side-2 fact shares all aspects, so this is a new fact: old_value is JSON null and its
        // footnotes are recorded with no old side.
        if (!isAspectEqual) {
			checkForFootnote(factJson1,null);//added footnote check in case fact1 does not have corresponding fact2 
            factJson1.add("oim:old_value", null);
            compFailedJson.add(factJson1);// this section of code will add all new elements that are not present in set2.
            
        }
        return setOfFactsInJson2;// the facts which are remaining for processing.
    }

	/**
	 * 
	 * @param factJson1
	 * @param factJson2
	 * @return - true if both facts have no footnote or the same footnotes; otherwise the differing footnotes
	 * 				are stored in footnote_value and footnote_old_value and false is returned   
	 */
	private boolean checkForFootnote(JsonObject factJson1, JsonObject factJson2) {
		if(factJson1!=null && factJson2!=null) {
			// Returns true only when neither fact has footnotes, or when their footnote texts
			// match both ways. Otherwise it writes footnote_value and footnote_old_value onto the
			// fact and returns false. With one argument null it always returns false, and callers
			// ignore the result there.
			if(footnote1Map.get(factJson1.get("oim:id").getAsString())==null 
					&& footnote2Map.get(factJson2.get("oim:id").getAsString())==null) {
				return true;
			}else if(footnote1Map.get(factJson1.get("oim:id").getAsString())!=null 
					&& footnote2Map.get(factJson2.get("oim:id").getAsString())!=null) {//if both value is not null then identify the difference 
				
				if(footnote1Map.get(factJson1.get("oim:id").getAsString())!=null 
						&& footnote2Map.get(factJson2.get("oim:id").getAsString())!=null) {
					
				Set<JsonObject> fact1Footnote=footnote1Map.get(factJson1.get("oim:id").getAsString());
				Set<JsonObject> fact2Footnote=footnote2Map.get(factJson2.get("oim:id").getAsString());
				
				Set<JsonObject> unMatchedFact1Footnote=getUnmatchedFootnote(fact1Footnote,fact2Footnote);
				Set<JsonObject> unMatchedFact2Footnote=getUnmatchedFootnote(fact2Footnote,fact1Footnote);
				if(unMatchedFact1Footnote.isEmpty() && unMatchedFact2Footnote.isEmpty()) {
					return true;
				}else {
					factJson1.add("footnote_value", getFootnoteArray(unMatchedFact1Footnote));
					factJson1.add("footnote_old_value", getFootnoteArray(unMatchedFact2Footnote));								
				
				}//end else, it indicates footnote found different
				
				}//end if				
			}else {// only one of the facts has footnotes
				factJson1.add("footnote_value", getFootnoteArray(footnote1Map.get(factJson1.get("oim:id").getAsString())));
				factJson1.add("footnote_old_value", getFootnoteArray(footnote2Map.get(factJson2.get("oim:id").getAsString())));
			}//end else
						
		}else if(factJson1!=null && factJson2==null) {//new fact added to the document							
			factJson1.add("footnote_value", getFootnoteArray(footnote1Map.get(factJson1.get("oim:id").getAsString())));
			factJson1.add("footnote_old_value", null);
		}else if(factJson2!=null && factJson1==null) {//fact removed from the document
			factJson2.add("footnote_value", null);
			factJson2.add("footnote_old_value", getFootnoteArray(footnote2Map.get(factJson2.get("oim:id").getAsString())));
		}
		
		return false;
	}

	private Set<JsonObject> getUnmatchedFootnote(Set<JsonObject> fact1Footnote, Set<JsonObject> fact2Footnote) {
		Set<JsonObject> footnoteSet=new HashSet<JsonObject>(fact1Footnote);
		// Footnotes are matched by their "footnote" text, not by object identity. For example,
		// texts {A,B} against {B,C} leave {A}.
		for(JsonObject obj:fact1Footnote) {
			for(JsonObject obj2:fact2Footnote) {
				if(obj.get("footnote").getAsString().equals(obj2.get("footnote").getAsString())) {
					footnoteSet.remove(obj);
				}
			}
		}
		return footnoteSet;
	}

	private JsonArray getFootnoteArray(Set<JsonObject> jsonObjs) {
		JsonArray array=null;
		// Returns null for a null or empty set, which JsonObject.add stores as JSON null.
		if(jsonObjs!=null && !jsonObjs.isEmpty()) {
			array=new JsonArray();
			for(JsonObject obj:jsonObjs) {
				array.add(new JsonPrimitive(obj.get("footnote").getAsString()));
			}
		}
		
		return array;
	}
	/**
     * Checks whether a fact of the second OIM doc has no fact with the same aspects in the first one. Such a fact is
     * marked as removed, with its value moved to old_value.
     * @param factJson2 
     * @param setOfFactsInJson1
     * @param prefix2
     * @param prefix1
     * @throws Exception 
     */
    private void checkRemovedFactsInSet(JsonObject factJson2, Set<JsonObject> setOfFactsInJson1, JsonObject prefix2, JsonObject prefix1) throws Exception {
        boolean isAspectEqual = false;
        for (Iterator<JsonObject> iter = setOfFactsInJson1.iterator(); iter.hasNext();) {
            JsonObject factJson1 = iter.next();
            if (factsEqual(factJson1, factJson2, prefix1, prefix2)) {
                isAspectEqual = true;
            }
        }

        if (!isAspectEqual) {
        	//the removal/addition of facts should have footnote changes captured.
        	checkForFootnote(null,factJson2);        	
        	// A removed fact keeps its value only as old_value; with oim:value gone, the rendered
        	// value is null.
        	factJson2.add("oim:old_value", factJson2.get("oim:value"));
            factJson2.remove("oim:value");
            compFailedJson.add(factJson2);
        }
    }

    private boolean factsEqual(JsonObject factJson1, JsonObject factJson2, JsonObject prefix1, JsonObject prefix2) throws Exception {
        // compare each aspects of the facts.. if any matches with elements in set 2, consider a match and return true.
        if (!factJson1.get("oim:concept").getAsString().equals(factJson2.get("oim:concept").getAsString())) {
            //this implies that concept is different, hence objects are not same.
        	return false;
        }
        // entities are equal only if namespace and localname are equal.
        String schemeJson1 = factJson1.get("oim:entity").getAsString();
        String schemeJson2 = factJson2.get("oim:entity").getAsString();
        //we need to consider and compare value of prefix within oim:entity
        //  " oim:entity": "ISIN:IRL0000037W6"
        if (!getURIFromPrefixMap1(getNs(schemeJson1)).equals(getURIFromPrefixMap2(getNs(schemeJson2)))) {
        	return false;
        }

        if (!(getLocalName(schemeJson1).equals(getLocalName(schemeJson2)))) {
        	return false;
        }

   
        if (!periodEqual(factJson1.get("oim:period").getAsString(),factJson2.get("oim:period").getAsString())) {
        	return false;

        }

        // types must be equal
        if (!factJson1.get("oim:type").getAsString().equals(factJson2.get("oim:type").getAsString())) {
        	return false;
        }
        
        // Units are compared only when both facts carry one.
        if(factJson1.get("oim:unit")!=null && factJson2.get("oim:unit")!=null) {
        //unit is equal if they resolve to the same convertable name.
	        if (!unitsEqual(factJson1.get("oim:unit"),factJson2.get("oim:unit"), prefix1, prefix2)) {// check all numerator and denominator have same elements
	        	return false;
	        }
        }
        //compare both fact have same no. of dims then and then compare one by one  
        if(!compareDimensions(factJson1,factJson2) ) {
			return false;        	
        }

        return true;
    }


    /**
     *
     * @param factJson1
     * @param factJson2
     * @return true if the values are equal as strings or, for numeric types, as numbers
     */
    private boolean valueEqual(JsonObject factJson1, JsonObject factJson2) throws ParseException {
        // A nil fact's value is JSON null, which equals only another JSON null.
        if (factJson1.get("oim:value").isJsonNull() || factJson2.get("oim:value").isJsonNull()) {
            return factJson1.get("oim:value").equals(factJson2.get("oim:value"));
        }
        String value1 = factJson1.get("oim:value").getAsString();
        String value2 = factJson2.get("oim:value").getAsString();

        //compare the string s1 and s2, 
        if (value1.equals(value2)) {
            return true;
        }

        //if not equal then check whether they are in numeric format.

        JsonElement typeElement = factJson1.get("oim:type");//we assume that type of this aspect is same as likely to be the case (otherwise it will fail in type check anyway).
        // The type is expected as "{namespace}localName". Only the local name is looked up in the
        // numeric item types; a type in any other form is compared as a string.
        String typeQnStr[] = typeElement.getAsString().split("}");
        if(typeQnStr.length>1){
            QNameImpl type = new QNameImpl(typeQnStr[0], typeQnStr[1], null);
            if(Constants.NUMERIC_ITEM_TYPES.contains(type.getLocalpart())){
                // Parsing uses the default locale's NumberFormat, which returns a Long where the
                // text is integral; for example "1000" and "1000.0" both parse to 1000 and compare
                // equal.
                Number v1 = NumberFormat.getInstance().parse(value1);
                Number v2 = NumberFormat.getInstance().parse(value2);
                if (v1.equals(v2)) {
                    return true;
                }
            }
        }
        return false;
    }


    private boolean periodEqual(String period1,String period2) throws ParseException {
        if ("forever".equals(period1)) {
            if (!"forever".equals(period2)) return false;
        } else if (period1.contains("/")) {//check period is duration type
            if (!period2.contains("/")) return false;//duration types have to match
            else {
                // A duration is "start/end". Start dates drop their time part, while end dates go
                // through the midnight rule below.
                String[] startEndDatePeriod1 = period1.split("/");
                String[] startEndDatePeriod2 = period2.split("/");
                if (!dateEqual(startEndDatePeriod1[0],startEndDatePeriod2[0], false)) return false;
                if (!dateEqual(startEndDatePeriod1[1],startEndDatePeriod2[1],true)) return false;
            }
        } else {//check period is instant type
            if (!dateEqual(period1,period2, true)) return false;
        }
        return true;
    }

    private boolean dateEqual(String period1, String period2, boolean isvalidForConvertToDate) throws ParseException {
        if (period1.contains("T")) {
            period1 = isvalidForConvertToDate ? convertToDateOnly(period1):period1.split("T")[0];
        }
        if (period2.contains("T")) {
            period2 = isvalidForConvertToDate ? convertToDateOnly(period2) : period2.split("T")[0];
        }

        return period1.equals(period2);

    }

    //special treatment for dateTimes with time = 00:00:00
    private String convertToDateOnly(String period) throws ParseException {
        String[] periodSplit = period.split("T");
        // Only a time of exactly "00:00:00" rolls back a day; for example "2020-01-01T00:00:00"
        // becomes "2019-12-31" and so matches an end date of "2019-12-31". Any other time just
        // keeps the date part.
        if("00:00:00".equals(periodSplit[1])){
            Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(periodSplit[0]);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // midnight is treated as the end of the previous day
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date1);
            cal2.add(Calendar.DATE, -1);
            date1 = cal2.getTime();
            return formatter.format(date1);
        }
        else {
            return periodSplit[0];
        }
    }

    private boolean typeEqual(JsonElement typeJson1,JsonElement typeJson2) {
        String lhsQnStr[] = typeJson1.getAsString().split(":");
        String rhsQnStr[] = typeJson2.getAsString().split(":");
        QNameImpl lhs = new QNameImpl(getURIFromPrefixMap1(lhsQnStr[0]), lhsQnStr[1], lhsQnStr[0]);
        QNameImpl rhs = new QNameImpl(getURIFromPrefixMap2(rhsQnStr[0]), rhsQnStr[1], rhsQnStr[0]);

        if(!lhs.equals(rhs)){
            return false;
        }

        return true;
    }

    private boolean compareDimensions(JsonObject factJson1, JsonObject factJson2) throws Exception {
    	Gson gson=new Gson();
    	Map<String, String> map1=new HashMap<String, String>();
    	map1=gson.fromJson(factJson1,map1.getClass());
    	Map<String, String> map1Dims=new HashMap<String, String>();
    	for (Map.Entry<String, String> entry : map1.entrySet()) {
    		if(!"\"oim:concept\",\"oim:id\",\"oim:type\",\"oim:unit\",\"oim:tupleParent\",\"oim:language\",\"oim:value\",\"oim:period\",\"oim:entity\",\"oim:old_value\",\"footnote_value\",\"footnote_old_value\"".contains(entry.getKey())){
    			map1Dims.put(entry.getKey(), entry.getValue());
    		}
        }
        Map<String, String> map2=new HashMap<String, String>();
    	map2=gson.fromJson(factJson2,map2.getClass());
    	Map<String, String> map2Dims=new HashMap<String, String>();
    	for (Map.Entry<String, String> entry : map2.entrySet()) {
    		if(!"\"oim:concept\",\"oim:id\",\"oim:type\",\"oim:unit\",\"oim:tupleParent\",\"oim:language\",\"oim:value\",\"oim:period\",\"oim:entity\",\"oim:old_value\",\"footnote_value\",\"footnote_old_value\"".contains(entry.getKey())){
    			map2Dims.put(entry.getKey(), entry.getValue());
    		}
        }

        
        // Two facts without dimensions match here. Otherwise they need the same number of
        // dimensions, and every dimension of fact 1 must appear in fact 2 with an equal member.
        if(map1Dims.size()==0 && map2Dims.size()==0) {
			return true;//both fact has no dim so return as true and dont go for mem compare.
        }
        if(map1Dims.size()!=map2Dims.size()) {
        	return false;
        }
        //Map values can be :
        // 1. explicit dimensions. ( Value will be qname in this case)
        // 2. Typed dimensions. ( Value may or may not be xml)

        //on explicit dimension we make QName instance.
        Map<QNameImpl, QNameImpl> map1DimWithNsURIExplicit = new HashMap<>();
        //on typed dimensions , we prepare xml instance with the respective prefixmap
        Map<QNameImpl, String> map1DimWithNsURITyped = new HashMap<>();
        for(Map.Entry<String, String> entry: map1Dims.entrySet()){
            // A value that looks like XML is a typed dimension; any other value is an explicit
            // member QName. Both the key and the member resolve through each document's own prefix
            // map, so the comparison is by namespace URI, not by prefix.
            if(!isXml(entry.getValue()) ) {
                String[] lhs = entry.getKey().split(":");
                String[] rhs = entry.getValue().split(":");
                QNameImpl qnamelhs = new QNameImpl(getURIFromPrefixMap1(lhs[0]), lhs[1], lhs[0]);
                QNameImpl qnamerhs = new QNameImpl(getURIFromPrefixMap1(rhs[0]), rhs[1], rhs[0]);
                map1DimWithNsURIExplicit.put(qnamelhs, qnamerhs);
            }
            else {
                //this is typed dimension. first resolve the key as QName.
                String[] lhs = entry.getKey().split(":");
                QNameImpl qnamelhs = new QNameImpl(getURIFromPrefixMap1(lhs[0]), lhs[1], lhs[0]);
                String ns = getNs(entry.getKey());
                String prefixURI = getURIFromPrefixMap1(ns);
                // The typed value is wrapped in a root element that declares only the dimension
                // key's prefix, so XmlEqual can resolve it. For example, key "d:Dim" with value
                // "<d:v>5</d:v>" becomes a root binding d to its URI around that value.
                map1DimWithNsURITyped.put(qnamelhs, "<root xmlns:"+ns+"=\""+prefixURI+"\">"+entry.getValue()+"</root>");
            }
        }

        Map<QNameImpl, QNameImpl> map2DimWithNsURIExplicit = new HashMap<>();
        Map<QNameImpl,String> map2DimWithNsURITyped = new HashMap<>();
        for(Map.Entry<String, String> entry: map2Dims.entrySet()){
            if(!isXml(entry.getValue())) {
                String[] lhs = entry.getKey().split(":");
                String[] rhs = entry.getValue().split(":");
                QNameImpl qnamelhs = new QNameImpl(getURIFromPrefixMap2(lhs[0]), lhs[1], lhs[0]);
                QNameImpl qnamerhs = new QNameImpl(getURIFromPrefixMap2(rhs[0]), rhs[1], rhs[0]);
                map2DimWithNsURIExplicit.put(qnamelhs,qnamerhs);
            }
            else{
                //this is typed dimension. first resolve the key as QName.
                String[] lhs = entry.getKey().split(":");
                QNameImpl qnamelhs = new QNameImpl(getURIFromPrefixMap2(lhs[0]), lhs[1], lhs[0]);
                String ns = getNs(entry.getKey());
                String prefixURI = getURIFromPrefixMap2(ns);
                map2DimWithNsURITyped.put(qnamelhs, "<root xmlns:"+ns+"=\""+prefixURI+"\">"+entry.getValue()+"</root>");
            }
        }

        //compare both arrays members against each other
        //for explicit dims.
        for(Map.Entry<QNameImpl,QNameImpl> ed1: map1DimWithNsURIExplicit.entrySet()){
            if(map2DimWithNsURIExplicit.containsKey(ed1.getKey())){
                //compare value
                QNameImpl lhsED = ed1.getValue();
                QNameImpl rhsED = map2DimWithNsURIExplicit.get(ed1.getKey());
                if(!lhsED.equals(rhsED)){
                    return false;
                }
            }
            else{
                return false;
            }

        }

        //for typed dims.
        for(Map.Entry<QNameImpl,String> td1: map1DimWithNsURITyped.entrySet()){
            if(map2DimWithNsURITyped.containsKey(td1.getKey())){
                XmlEqual x = new XmlEqual();
                if(!x.isXmlEqual(td1.getValue(),map2DimWithNsURITyped.get(td1.getKey()))){
                	// Of the static failedAt counters, only failedAtDim is incremented in this
                	// class, and only on typed-dimension mismatches.
                	failedAtDim++;
                    return false;
                }
            }
            else{
            	failedAtDim++;
                return false;
            }

        }

        return true;
    }


    private String getNsURI(String ns, JsonObject prefixmap) {
        return prefixmap.get(ns).getAsString();
    }


    public String getNs(String qName){
        // Splits at the last colon; for example "a:b:c" gives namespace "a:b" and local name "c".
        // A string without a colon makes substring throw here, while getLocalName returns it
        // whole.
        return qName.substring(0,qName.lastIndexOf(':'));
    }

    public String getLocalName(String qName){
        return qName.substring(qName.lastIndexOf(':') + 1, qName.length());
    }

    private boolean isXml(String s){

        final String REGEX = "<[^>]+/>|<[^>]+>[^<]*</[^>]+>";

        if(s==null || s.isEmpty()){
            return false;
        }

        Pattern p = Pattern.compile(REGEX);
        Matcher m = p.matcher(s); // get a matcher object
        // lookingAt anchors the match at the start only. For example "<t:x>5</t:x>" and "<t:x/>"
        // count as XML, while "t:x" does not.
        return m.lookingAt();
    }

    private boolean unitsEqual(JsonElement unitJson1, JsonElement unitJson2, JsonObject prefix1, JsonObject prefix2) {

        JsonArray unitJson1ArrNumerator = (JsonArray)unitJson1.getAsJsonArray().get(0);
        JsonArray unitJson1ArrDenominator = (JsonArray)unitJson1.getAsJsonArray().get(1);
        JsonArray unitJson2ArrNumerator = (JsonArray)unitJson2.getAsJsonArray().get(0);
        JsonArray unitJson2ArrDenominator = (JsonArray)unitJson2.getAsJsonArray().get(1);

        //compare json1 Numerator (length) and Denominator(length) with json2 Numerator (length) and Denominator(length)
        if(unitJson1ArrNumerator.size() != unitJson2ArrNumerator.size()){
            return false;
        }


        if(unitJson1ArrDenominator.size() != unitJson2ArrDenominator.size()){
            return false;
        }

        //compare the Numerator & Denominator of both JsonElements

        List<QNameImpl> numeratorJson1 = resolveQname(unitJson1ArrNumerator, prefix1);
        List<QNameImpl> numeratorJson2 = resolveQname(unitJson2ArrNumerator, prefix2);
        List<QNameImpl> denominatorJson1 = resolveQname(unitJson1ArrDenominator, prefix1);
        List<QNameImpl> denominatorJson2 = resolveQname(unitJson2ArrDenominator, prefix2);

        //first compare numerator from json1 with numerator in json2
        for(int i=0;i<numeratorJson1.size();i++){
            if(!numeratorJson2.contains(numeratorJson1.get(i))){
                return false;
            }
        }

        for(int i=0;i<denominatorJson1.size();i++){
            if(!denominatorJson2.contains(denominatorJson1.get(i))){
                return false;
            }
        }

        return true;
    }

    private List<QNameImpl> resolveQname(JsonArray arr, JsonObject prefix) {
        // The immutable empty list is kept only when the array is empty, so the loop below never
        // adds to it.
        List<QNameImpl> qlist = Collections.emptyList();
        if(arr.size()>0){
            qlist = new ArrayList<>(arr.size());
        }

        for(int i=0;i<arr.size();i++){
            String qNameString = arr.get(i).getAsString();
            String[] qnameArr = qNameString.split(":");
            if(qnameArr.length>1){//if namespace is not null.
                // As in the other lookups, an unlisted "xbrli" prefix means the XBRL instance namespace.
                String nsURI = prefix.get(qnameArr[0]) != null ? prefix.get(qnameArr[0]).getAsString()
                        : "xbrli".equals(qnameArr[0]) ? "http://www.xbrl.org/2003/instance" : null;
                qlist.add(new QNameImpl(nsURI,qnameArr[1],null));
            }else{
                // A measure without a prefix is placed in the XBRL instance namespace.
                qlist.add(new QNameImpl("http://www.xbrl.org/2003/instance",qnameArr[0],null));
            }
        }
        return qlist;
    }
    
    
    public static void main(String[] args) throws Exception {
        // Both flags are on, so the temp file is written and footnotes are compared. The first
        // file is side 2 and supplies the old values.
        JSONComp jsonCmp = new JSONComp(true,true);// constructor param called isformattingrequired. should be true for
                                             // rendering on client screen
        jsonCmp.runComparator(new File("C:\\Users\\someuser\\Downloads\\old_OIM.json"), new File("C:\\Users\\someuser\\Downloads\\new_OIM.json"));
        System.out.println(jsonCmp.getComparedJsonFilePath());// get the filepath of formatted json

    }

}
