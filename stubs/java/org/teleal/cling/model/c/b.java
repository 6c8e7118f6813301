// Stand-in for Cling 1.0 StateVariableValue (org.teleal.cling.model.state.StateVariableValue, obfuscated "c.b"): one evented value.
package org.teleal.cling.model.c;

public class b {

	private final String name;
	private final Object value;

	public b(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/** getValue() */
	public Object b() {
		return value;
	}

	@Override
	public String toString() {
		return value == null ? "" : value.toString();
	}
}
