/*
 * Plain holder of an int length, a separator string and an int nodp, with no logic.
 */
package com.e2e.project.e2e.orbeon.module;

public class OrbeonFormLimit 
{
	public int length;
	public String separator;
	public int nodp;
}
