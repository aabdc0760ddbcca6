// Stand-in for the Baidu map SDK's RouteStep: one step of a route line and what to do on it.
package com.baidu.mapapi.search.core;

public class RouteStep {
	private final String instructions;

	protected RouteStep(String instructions) {
		this.instructions = instructions;
	}

	public String getInstructions() {
		return instructions;
	}
}
