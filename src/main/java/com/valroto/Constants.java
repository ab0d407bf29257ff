/*
 * Holds the application title and version shown in the main window's title.
 */
package com.valroto;

public class Constants {

	public static final String TITLE = "SkyFox";
	
	public static final String VERSION = "4.0";
	
}
