package com.sysavio.watchpoint.studio.ui.util;

/**
 * A name with its value, such as a node definition constant.
 */
public class NameValuePair {

	private String name;

	private String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
