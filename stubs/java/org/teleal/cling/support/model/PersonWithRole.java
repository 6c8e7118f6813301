// Stand-in for Cling 1.0 PersonWithRole (org.teleal.cling.support.model.PersonWithRole): an artist and their role.
package org.teleal.cling.support.model;

public class PersonWithRole {

	private final String name;
	private final String role;

	public PersonWithRole(String name, String role) {
		this.name = name;
		this.role = role;
	}

	public String getName() {
		return name;
	}

	public String getRole() {
		return role;
	}

	@Override
	public String toString() {
		return name;
	}
}
