/*
 * Public holder of column and row counts and an OptionsItem list.
 */
package com.e2e.project.e2e.orbeon.module;

import java.util.List;

public class Options { 
	public int column;
	public int row;
	public List<OptionsItem> list;
}
