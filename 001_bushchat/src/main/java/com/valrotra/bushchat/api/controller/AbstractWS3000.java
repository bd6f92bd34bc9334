/*
 * Empty subclass that only inherits the temp-file helpers.
 */
package com.valrotra.bushchat.api.controller;

public abstract class AbstractWS3000 extends AbstractWS {

}
