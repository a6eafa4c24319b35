package com.brimeren.data;

import java.util.List;

/**
 * One element of a parsed document: its name, its own text, its attributes and its child
 * elements in document order. The lists stay null when the element has none.
 */
public class DocumentComponent {
	private String name;
	private String value;
	private List<ComponentAttribute> attributes;
	private List<DocumentComponent> composite;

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

	/**
	 * Getters return the stored lists themselves, so changing a list through them changes this
	 * element.
	 */
	public List<ComponentAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<ComponentAttribute> attributes) {
		this.attributes = attributes;
	}

	public List<DocumentComponent> getComposite() {
		return composite;
	}

	public void setComposite(List<DocumentComponent> composite) {
		this.composite = composite;
	}
}
