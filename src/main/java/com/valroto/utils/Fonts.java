package com.valroto.utils;

/**
 * Font files shipped as resources, for Utils.getFont.
 */
public class Fonts {

	public static final String OPEN_SANS = "OpenSans-Light.ttf";

	public static final String GLYPHICON = "glyph.ttf";

}
