// Stand-in for Cling 1.0 ActionInvocation (org.teleal.cling.model.action.ActionInvocation): an action with its input values and, once run, its output values or failure.
package org.teleal.cling.model.action;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Action;

public class ActionInvocation {

	private final Action action;
	private final Map<String, String> input = new LinkedHashMap<String, String>();
	private final Map<String, String> output = new LinkedHashMap<String, String>();
	private ActionException failure;

	public ActionInvocation(Action action) {
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	/** Sets an input argument; the value is sent as its toString(). */
	public void setInput(String name, Object value) {
		input.put(name, value == null ? "" : value.toString());
	}

	public Map<String, String> getInput() {
		return Collections.unmodifiableMap(input);
	}

	/** One output argument, or null. */
	public String getOutput(String name) {
		return output.get(name);
	}

	/** All output arguments by name, in the order the device sent them. */
	public Map<String, String> getOutputMap() {
		return Collections.unmodifiableMap(output);
	}

	public void setOutput(String name, String value) {
		output.put(name, value);
	}

	public ActionException getFailure() {
		return failure;
	}

	public void setFailure(ActionException failure) {
		this.failure = failure;
	}

	@Override
	public String toString() {
		return "(ActionInvocation) " + action;
	}
}
