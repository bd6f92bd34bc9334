/*
 * Declares one validate overload per request model; each runs a validation and returns the zip of
 * its output.
 */
package com.valrotra.bushchat.api.service;

import com.valrotra.bushchat.api.model.WS1001;
import com.valrotra.bushchat.api.model.WS1002;
import com.valrotra.bushchat.api.model.WS1003;

import java.io.File;

public interface WS1000 {

	File validate(WS1001 ws1001) throws Exception;

	File validate(WS1002 ws1002) throws Exception;

	File validate(WS1003 ws1003) throws Exception;

}
