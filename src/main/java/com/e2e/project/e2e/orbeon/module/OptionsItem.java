/*
 * Public holder of three strings: value, lable and dropdown.
 */
package com.e2e.project.e2e.orbeon.module;

public class OptionsItem { 

	public String value;
	public String lable;
	public String dropdown;

}
