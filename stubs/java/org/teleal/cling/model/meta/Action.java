// Stand-in for Cling 1.0 Action (org.teleal.cling.model.meta.Action): an action of a service's SCPD with its argument names.
package org.teleal.cling.model.meta;

import java.util.List;

public class Action {

	private final String name;
	private final List<String> inputArguments;
	private final List<String> outputArguments;
	Service service;

	public Action(String name, List<String> inputArguments, List<String> outputArguments) {
		this.name = name;
		this.inputArguments = inputArguments;
		this.outputArguments = outputArguments;
	}

	public String getName() {
		return name;
	}

	public Service getService() {
		return service;
	}

	/** Input argument names in SCPD order. */
	public List<String> getInputArguments() {
		return inputArguments;
	}

	public List<String> getOutputArguments() {
		return outputArguments;
	}

	@Override
	public String toString() {
		return "(Action) " + name;
	}
}
