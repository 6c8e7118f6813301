// Stand-in for Cling 1.0 StateVariableValue (org.teleal.cling.model.state.StateVariableValue): one evented value.
package org.teleal.cling.model.state;

public class StateVariableValue {

	private final String name;
	private final Object value;

	public StateVariableValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value == null ? "" : value.toString();
	}
}
