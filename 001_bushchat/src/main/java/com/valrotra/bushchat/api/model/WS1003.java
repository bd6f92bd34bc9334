/*
 * Holds a multi-source validation request like WS1002, plus two optional policy files as bytes.
 * WS1000S writes a non-null parameterPolicy to ParameterLabelPolicy.txt and passes it with -gp,
 * and writes a non-null formulaLabelPolicySource to FormulaLabelPolicy.txt and passes it with
 * -flps. A null value leaves the flag out.
 */
package com.valrotra.bushchat.api.model;

import java.net.URI;

public class WS1003 {

	private byte[] input;
	private URI[] relativeSource;
	private String arguments;
	private byte[] parameterPolicy;
	private byte[] formulaLabelPolicySource;

	public byte[] getFormulaLabelPolicySource() {
		return formulaLabelPolicySource;
	}

	public void setFormulaLabelPolicySource(byte[] formulaLabelPolicySource) {
		this.formulaLabelPolicySource = formulaLabelPolicySource;
	}

	public byte[] getInput() {
		return input;
	}

	public byte[] getParameterPolicy() {
		return parameterPolicy;
	}

	public void setParameterPolicy(byte[] parameter) {
		this.parameterPolicy = parameter;
	}

	public void setInput(byte[] input) {
		this.input = input;
	}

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
}
