/*
 * Holds one workflow entry as a key and value string pair.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

/**
 * 工作流数据类
 */
public class WorkflowContent {

	/** 条目名称 */
	public String key;
	
	public String value;
}
