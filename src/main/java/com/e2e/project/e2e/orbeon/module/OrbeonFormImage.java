/*
 * Plain holder of an integer id plus uuid, formId, type and filepath strings, with no behaviour.
 */
package com.e2e.project.e2e.orbeon.module;

public class OrbeonFormImage {
	public int id;
	public String uuid,formId,type,filepath;
}
