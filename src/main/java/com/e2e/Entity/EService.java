/*
 * Holds one grid entry as id, type, label and image, with plain accessors. compareTo throws a
 * NullPointerException when this entry's label is null; a null label on the other entry is passed
 * to String.compareTo.
 */
package com.e2e.Entity;

/**
 * One entry of the e-services grid: a form (type 1) or a job ticket type (type 2).
 */
public class EService implements Comparable<EService> {

	private String id;

	private int type;

	private String label;

	private String img;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * Ordered by label.
	 */
	@Override
	public int compareTo(EService another) {
		return label.compareTo(another.label);
	}
}
