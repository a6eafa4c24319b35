package com.brimeren.data;

/**
 * One attribute of a parsed document element: its name and its value.
 */
public class ComponentAttribute {
	/**
	 * Plain strings; nothing here trims or checks them.
	 */
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
