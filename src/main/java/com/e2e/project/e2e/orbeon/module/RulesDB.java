/*
 * Holds rule data as three separate lists: Config entries, SurveyFormRules entries, and list. Each
 * element of list maps a string key to a list of string-to-string maps, for example [{"k": [{"a":
 * "b"}]}]. All three are null until set.
 */
package com.e2e.project.e2e.orbeon.module;

import java.util.List;
import java.util.Map;

public class RulesDB {
	private List<Config> allConfig;
	private List<SurveyFormRules> allFormRule;
	private List<Map<String,List<Map<String,String>>>> list;
	
	public List<Config> getAllConfig() {
		return allConfig;
	}
	public void setAllConfig(List<Config> allConfig) {
		this.allConfig = allConfig;
	}
	public List<SurveyFormRules> getAllFormRule() {
		return allFormRule;
	}
	public void setAllFormRule(List<SurveyFormRules> allFormRule) {
		this.allFormRule = allFormRule;
	}
	public List<Map<String, List<Map<String, String>>>> getList() {
		return list;
	}
	public void setList(List<Map<String, List<Map<String, String>>>> list) {
		this.list = list;
	}
	
	
}
