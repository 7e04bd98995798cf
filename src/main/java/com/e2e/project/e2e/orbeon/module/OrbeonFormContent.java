/*
 * Plain holder with public fields. toString prints id unquoted and prints content and type in
 * single quotes.
 */
package com.e2e.project.e2e.orbeon.module;

/**
 * One queued submission row: its _id, the stored content and, for messages and jobs, its type.
 */
public class OrbeonFormContent {
	public int id;
	public String content;
	public String type;

	@Override
	public String toString() {
		return "OrbeonFormContent{" +
				"id=" + id +
				", content='" + content + '\'' +
				", type='" + type + '\'' +
				'}';
	}
}
