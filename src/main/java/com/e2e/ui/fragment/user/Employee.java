/*
 * Read-only employee record: nothing here assigns name or email, so both stay null until something
 * outside fills them.
 */
package com.e2e.ui.fragment.user;

/**
 * An employee as returned by the employee service: {"name":"…","email":"…"}.
 */
public class Employee {

	private String name;

	private String email;

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}
}
