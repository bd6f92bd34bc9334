/*
 * Empty subclass that adds nothing to the temp-file helpers.
 */
package com.valrotra.bushchat.api.controller;

public abstract class AbstractWS1000 extends AbstractWS {



}
