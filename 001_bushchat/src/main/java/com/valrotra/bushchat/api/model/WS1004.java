/*
 * Carries the inputs of one validation run: source URIs, an argument string, four raw byte
 * payloads and an input file. Each is set and read through plain accessors with no checks, so any
 * of them may be null.
 */
package com.valrotra.bushchat.api.model;

import java.io.File;
import java.net.URI;

public class WS1004 {
	/**
	 * sources of the validation, relative to the extracted zip package
	 */
	private URI[] relativeSource;
	private String arguments;
	/**
	 * The byte array fields keep the very array a setter receives, so later changes the caller
	 * makes to that array show up here and for every getter caller.
	 */
	private byte[] parameterPolicy;
	private byte[] formulaLabelPolicySource;
	private byte[] renderingTemplate;
	private byte[] labelPropSrc;
	private File inputFile;

	/**
	 * Returns the stored array itself, so writing into its elements changes this object's sources.
	 */
	public URI[] getRelativeSource() {
		return relativeSource;
	}

	public void setRelativeSource(URI[] relativeSource) {
		this.relativeSource = relativeSource;
	}

	public String getArguments() {
		return arguments;
	}

	public void setArguments(String arguments) {
		this.arguments = arguments;
	}

	public byte[] getParameterPolicy() {
		return parameterPolicy;
	}

	public void setParameterPolicy(byte[] parameterPolicy) {
		this.parameterPolicy = parameterPolicy;
	}

	public byte[] getFormulaLabelPolicySource() {
		return formulaLabelPolicySource;
	}

	public void setFormulaLabelPolicySource(byte[] formulaLabelPolicySource) {
		this.formulaLabelPolicySource = formulaLabelPolicySource;
	}

	public byte[] getRenderingTemplate() {
		return renderingTemplate;
	}

	public void setRenderingTemplate(byte[] renderingTemplate) {
		this.renderingTemplate = renderingTemplate;
	}

	public byte[] getLabelPropSrc() {
		return labelPropSrc;
	}

	public void setLabelPropSrc(byte[] labelPropSrc) {
		this.labelPropSrc = labelPropSrc;
	}

	public File getInputFile() {
		return inputFile;
	}

	/**
	 * Stores the reference as given; passing null clears the input file.
	 */
	public void setInputFile(File inputFile) {
		this.inputFile = inputFile;
	}

}
