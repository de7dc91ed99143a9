/*
 * Fixed set of seven data kinds, from integers and strings to URLs.
 */
package com.sysavio.watchpoint.studio.ui.properties;

public enum DataType {
	INT, STRING, BOOLEAN, DATE, FILE, DURATION, URL;
}
