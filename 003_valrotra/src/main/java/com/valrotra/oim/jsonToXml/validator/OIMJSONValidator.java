package com.valrotra.oim.jsonToXml.validator;

/**
 * A validator of OIM JSON documents.
 */
public interface OIMJSONValidator {

}
