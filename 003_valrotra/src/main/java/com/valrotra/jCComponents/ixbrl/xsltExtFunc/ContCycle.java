/*
 * Detects cycles and dangling links in chains of elements joined by continuedAt attributes, for
 * stylesheets that call it once per element with a mode string. Every element must first pass
 * through "init" mode, which stores the element's key (its id, or line:column when the id is
 * empty) and its continuedAt target in a per-thread next map. Later calls in any other mode walk
 * the chain from an element, mark each reached key as visited, and record which walk start owns
 * each key. The per-thread cycle set and chain start map are read back through IrisXSLTTransform,
 * where IX18 compares chain starts.
 */
package com.valrotra.jCComponents.ixbrl.xsltExtFunc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

public class ContCycle extends ExtensionFunctionDefinition {

	private static final String M_Set = "mSet";
	private static final String C_Set = "cSet";
	private static final String CYC_Set = "cycSet";
	private static final String ATTR_ID = "id";
	private static final String ATTR_CONT_AT = "continuedAt";
	private static final String MODE_INIT = "init";
	private static final String MODE_VERIFY = "verify";
	
	/**
	 * Keys of the current walk in visiting order; keeping insertion order lets a found cycle be
	 * cut back to the key reached again.
	 */
	private final ThreadLocal<Set<String>> C_SET_TL= ThreadLocal.withInitial(LinkedHashSet::new);
	/**
	 * Keys walked by any verify call on this thread. A walk stops at a key already here, so each
	 * chain is followed once until clearMSet runs.
	 */
	private final ThreadLocal<Set<String>> M_SET_TL = ThreadLocal.withInitial(HashSet::new);
	
	/**
	 * Accumulates the keys of every cycle found on this thread.
	 */
	private final ThreadLocal<Set<String>> CYC_SET_TL = ThreadLocal.withInitial(HashSet::new);
	
	/**
	 * Maps each key to the first key of the walk that reached it. When a walk runs into a key
	 * owned by another start, all keys of that start are moved over to the current one.
	 */
	private final ThreadLocal<Map<String, String>> ELEMENT_CHAIN_START_MAP_TL = ThreadLocal.withInitial(HashMap::new);

	
	/**
	 * Filled only in init mode: maps a key to its continuedAt value, or to null when the element
	 * is not continued.
	 */
	private final ThreadLocal<Map<String, String>> ELEMENT_NEXT_MAP_TL = ThreadLocal.withInitial(HashMap::new);

	public Map<String, String> getChainStartMap(){
		return ELEMENT_CHAIN_START_MAP_TL.get();
	}
	
	
	public Set<String> getCycleSet(){
		return CYC_SET_TL.get();
	}
	
	void clearCSet() {
		C_SET_TL.get().clear();
	}

	void clearMSet() {
		M_SET_TL.get().clear();
	}
	void clearCycSet() {
		CYC_SET_TL.get().clear();
	}
	
	String cSetToString() {
		return C_SET_TL.get().stream().collect(Collectors.joining(","));
	}
	
	/**
	 * "mSet" and "cSet" select those two sets; any other name, including null, gives the cycle
	 * set.
	 */
	Set<String> getSetByName(String name){
		Set<String> s = null;
		if (M_Set.equals(name)) {
			s = M_SET_TL.get();
		}else if (C_Set.equals(name)) {
			s = C_SET_TL.get();
		}else {
			s = CYC_SET_TL.get();
		}
		return s;
	}
	
	private boolean isPresentInMSet(String s) {
		return M_SET_TL.get().contains(s);
	}
	
	private boolean isPresentInCSet(String s) {
		return C_SET_TL.get().contains(s);
	}
	
	private boolean addInMSet(String s) {
		return M_SET_TL.get().add(s);
	}
	
	private boolean addInCSet(String s) {
		return C_SET_TL.get().add(s);
	}
	@Override
	public StructuredQName getFunctionQName() {
		return new StructuredQName("irisbsl", "http://irisbusiness.com/", "contCycle");
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_NODE, SequenceType.SINGLE_STRING };
	}

	@Override
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public ExtensionFunctionCall makeCallExpression() {
		return new ExtensionFunctionCall() {

			private boolean isContinued(NodeInfo ceNodeInfo) {
				String continuedAt = ceNodeInfo.getAttributeValue("",ATTR_CONT_AT);
				return continuedAt != null && !continuedAt.isEmpty();
			}
			
			private String getAttrContinuedAt(NodeInfo nInfo) {
				return nInfo.getAttributeValue("",ATTR_CONT_AT);
			}

			private String getAttrId(NodeInfo nInfo) {
				return nInfo.getAttributeValue("",ATTR_ID);
			}
			
			private String getLineColumn(NodeInfo nInfo) {
				return nInfo.getLineNumber() + ":" + nInfo.getColumnNumber();
			}
			
			@Override
			public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {

				NodeInfo ceNodeInfo = (NodeInfo) arguments[0].head();
				String mode = arguments[1].materialize().getStringValue();
				
				if (MODE_INIT.equals(mode)) {
					// The key is derived the same way as in verify mode so that lookups match. A
					// later init call for the same key replaces the earlier target.
					ELEMENT_NEXT_MAP_TL.get().put(getAttrId(ceNodeInfo) != null &&
							!getAttrId(ceNodeInfo).isEmpty() ? getAttrId(ceNodeInfo) : getLineColumn(ceNodeInfo),
							isContinued(ceNodeInfo) ? getAttrContinuedAt(ceNodeInfo) : null);
					return new StringValue("initialised");
				} else {
					String missingNext = null;
					
					String ceId = getAttrId(ceNodeInfo) != null && !getAttrId(ceNodeInfo).isEmpty() ? getAttrId(ceNodeInfo): getLineColumn(ceNodeInfo);
					 String firstCeId = ceId;
					
					// Only the current walk is reset; visited keys and chain starts carry over
					// from earlier calls on this thread.
					clearCSet();
					// Stops at a chain end (null target) or at a key that an earlier walk already
					// covered. Either way the call returns the empty string unless a cycle or
					// missing target is found first.
					while(ELEMENT_NEXT_MAP_TL.get().get(ceId) != null && !isPresentInMSet(ceId)) {
						ELEMENT_CHAIN_START_MAP_TL.get().put(ceId, firstCeId);
						addInMSet(ceId);
						addInCSet(ceId);
	
						if(ELEMENT_NEXT_MAP_TL.get().get(ceId) == null) {
							continue;
						}
						
						String attrContAt  = ELEMENT_NEXT_MAP_TL.get().get(ceId);
						// put returns the start the target had before, if it had one.
						String reachedStart = ELEMENT_CHAIN_START_MAP_TL.get().put(attrContAt, firstCeId);
						// An id reached before from another start joins that whole chain to this one.
						if (reachedStart != null && !reachedStart.equals(firstCeId)) {
							ELEMENT_CHAIN_START_MAP_TL.get().replaceAll((id, start) -> reachedStart.equals(start) ? firstCeId : start);
						}
	
						// Example: after init A→B, B→C, C→B, verify A adds A, B and C to the
						// current set and then finds B already there. It drops A, adds B and C to
						// the cycle set and returns "B,C".
						if(isPresentInCSet(attrContAt)) {
							//We found cycle; the ids walked before the one reached again only lead into it
							for (Iterator<String> it = C_SET_TL.get().iterator(); !it.next().equals(attrContAt);) {
								it.remove();
							}
							CYC_SET_TL.get().addAll(C_SET_TL.get());
							addInCSet(attrContAt);
							return new StringValue(cSetToString());
						}
						
						IrisXSLTTransform.getXPathCompiler();
						
						if (!ELEMENT_NEXT_MAP_TL.get().containsKey(attrContAt))
						{
							//ix20 not found so return
							missingNext = attrContAt;
							break;
						}
						ceId = attrContAt;
					}
					addInCSet(ceId);
					if(missingNext == null) {
						return new StringValue("");
					}
					
					// The missing target is appended with no separator, so A→X with X never
					// initialised yields "ix:20X".
					return new StringValue("ix:20"+missingNext);
				}
			}

		};
	}

}
